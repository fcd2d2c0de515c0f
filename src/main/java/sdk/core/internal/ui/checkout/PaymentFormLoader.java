/*
 * The success counterpart of PaymentFormErrorHandler: a non-empty body marks the action template
 * available, an empty or null one marks it unavailable, and either way the form loads with the
 * stored params.
 */
package sdk.core.internal.ui.checkout;

import com.cashfree.pg.ui.web_checkout.CFWebView;

import java.util.HashMap;

import sdk.payment.core.data.network.api.ResponseListener;

/** The checkout's helper script arrived: the action panels can be used; the form loads. */
public class PaymentFormLoader implements ResponseListener {
    final CFWebView view;
    final HashMap<String, String> params;

    public PaymentFormLoader(CFWebView view, HashMap<String, String> params) {
        this.view = view;
        this.params = params;
    }

    @Override
    public void onResponse(String response) {
        CFWebView.setActionTemplateAvailable(view, response != null && !response.isEmpty());
        CFWebView.loadPaymentForm(view, params);
    }
}
