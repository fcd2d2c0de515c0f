/*
 * Writes one debug line per event under the CFEventLogger tag: the event name, the source, and the
 * data map when there is one.
 */
package sdk.core.internal.data.logging;

import android.util.Log;

import java.util.Map;

import sdk.payment.core.tracking.SdkState;

/**
 * Logs the Cashfree screens' events.
 */
public class EventLogger {

    public void log(SdkState.Event event, String source, Map<String, String> data) {
        Log.d("CFEventLogger", event + " " + source + (data == null ? "" : " " + data));
    }
}
