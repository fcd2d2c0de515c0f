/*
 * Writes verbose or error messages to the Android log under tag PAYU, only when that tag is
 * loggable at that level.
 */
package com.payu.upisdk.util;

import android.util.Log;

public final class PayuLogger {
    public static synchronized void logVerbose(final String msg) {
        if (Log.isLoggable("PAYU", Log.VERBOSE)) {
            Log.v("PAYU", msg);
        }
    }

    public static synchronized void logError(final String msg) {
        if (Log.isLoggable("PAYU", Log.ERROR)) {
            Log.e("PAYU", String.valueOf(msg));
        }
    }
}
