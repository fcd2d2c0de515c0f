/*
 * Ends the payment when the UPI sheet is cancelled, after marking the activity as no longer
 * waiting on an app.
 */
package sdk.payment.core.ui.upi;

import android.content.DialogInterface;

import com.cashfree.pg.ui.upi.CFUPIPaymentActivity;

/**
 * The user cancelled the UPI sheet: the payment is cancelled.
 */
public class CancelListener implements DialogInterface.OnCancelListener {
    final CFUPIPaymentActivity activity;

    public CancelListener(CFUPIPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // The waiting flag is cleared first, so no app is treated as still open when the payment
        // is cancelled.
        CFUPIPaymentActivity.changeWaiting(activity, false);
        activity.cancelPayment();
    }
}
