/*
 * Copies every result entry into the result intent as string extras and sets RESULT_OK even for
 * failed or cancelled payments. It then finishes the activity, so the payment's outcome is carried
 * only in the extras.
 */
package sdk.core.internal.ui;

import android.app.Activity;
import android.content.Intent;

import java.util.Map;

/**
 * Ends a Cashfree screen with its result: type CashFreeResponse, txStatus, txMsg and the other
 * fields, to the screen that started the payment.
 */
public class ResponseHandler {

    public void handle(Activity activity, Map<String, String> result) {
        Intent data = new Intent().putExtra("type", "CashFreeResponse");
        for (Map.Entry<String, String> entry : result.entrySet()) {
            data.putExtra(entry.getKey(), entry.getValue());
        }
        activity.setResult(Activity.RESULT_OK, data);
        activity.finish();
    }
}
