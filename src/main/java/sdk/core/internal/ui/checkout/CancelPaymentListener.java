/*
 * A dialog button's click listener: the click goes to CFPaymentActivity.requestCancel with the
 * stored activity, and the dialog and button arguments are ignored.
 */
package sdk.core.internal.ui.checkout;

import android.content.DialogInterface;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

/** "Yes" in the cancel dialog cancels the payment. */
public class CancelPaymentListener implements DialogInterface.OnClickListener {
    final CFPaymentActivity activity;

    public CancelPaymentListener(CFPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CFPaymentActivity.requestCancel(activity);
    }
}
