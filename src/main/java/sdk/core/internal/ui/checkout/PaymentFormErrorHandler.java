/*
 * Error listener for the helper-script request: whatever the error text, it marks the action
 * template unavailable and still loads the payment form with the same params, so a failed fetch
 * does not block checkout.
 */
package sdk.core.internal.ui.checkout;

import com.cashfree.pg.ui.web_checkout.CFWebView;

import java.util.HashMap;

import sdk.payment.core.data.network.api.ErrorListener;

/** No helper script: the form loads without the action panels. */
public class PaymentFormErrorHandler implements ErrorListener {
    final CFWebView view;
    final HashMap<String, String> params;

    public PaymentFormErrorHandler(CFWebView view, HashMap<String, String> params) {
        this.view = view;
        this.params = params;
    }

    @Override
    public void onError(String error) {
        CFWebView.setActionTemplateAvailable(view, false);
        CFWebView.loadPaymentForm(view, params);
    }
}
