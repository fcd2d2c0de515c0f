/*
 * Cancels the payment when the UPI sheet closes, except while the activity is waiting on an app
 * the user picked.
 */
package sdk.payment.core.ui.upi;

import android.content.DialogInterface;

import com.cashfree.pg.ui.upi.CFUPIPaymentActivity;

/**
 * The UPI sheet closed without an app: the payment is cancelled, unless an app is open.
 */
public class DismissListener implements DialogInterface.OnDismissListener {
    final CFUPIPaymentActivity activity;

    public DismissListener(CFUPIPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // ItemClickListener sets waiting to true before it starts the app, and it also removes
        // this listener before dismissing the sheet, so a tap on an app never cancels here.
        if (!CFUPIPaymentActivity.isWaiting(activity)) {
            activity.cancelPayment();
        }
    }
}
