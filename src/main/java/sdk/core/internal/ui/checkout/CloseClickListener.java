/*
 * Attached to the close button; a click goes straight to CFPaymentActivity.requestCancel with no
 * confirmation step here.
 */
package sdk.core.internal.ui.checkout;

import android.view.View;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

/** The checkout's close button cancels the payment. */
public class CloseClickListener implements View.OnClickListener {
    final CFPaymentActivity activity;

    public CloseClickListener(CFPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        CFPaymentActivity.requestCancel(activity);
    }
}
