/*
 * Handles the reply to the Volley pay-options fetch. A reply with a body is stored in the shared
 * PaytmMethodCache and control goes back to PaytmOrderImpl.onPayOptionFetched with the original
 * task; any other reply is reported as an order error.
 */
package app.pay.paytm;

import app.util.Logger;

import com.android.volley.Response;
import com.lanreza.paysdk.inpay.paytm.network.response.CJPayMethodResponse;

import impl.PayTask;

public class FetchOptionsListener implements Response.Listener {
    public final PaytmOrderImpl orderImpl;
    public final PayTask callback;

    @Override
    public void onResponse(Object response) {
        Logger.debug(PaytmOrderImpl.LOG, "fetchOptionsRequest onResponse");
        PaytmOrderImpl impl = this.orderImpl;
        CJPayMethodResponse methodResponse = (CJPayMethodResponse) response;
        PayTask task = callback;
        if (methodResponse != null && methodResponse.getBody() != null) {
            // This static cache is shared across orders, and PaytmOrderImpl.detach resets it to
            // null.
            PaytmMethodCache.paytmMethod = methodResponse;
            impl.onPayOptionFetched(task);
        } else {
            impl.onError(6, "PayOrderImpl the afterFetchPayOption fail");
            Logger.error(PaytmOrderImpl.LOG, "PayOrderImpl the afterFetchPayOption fail");
        }
    }

    public FetchOptionsListener(PaytmOrderImpl orderImpl, PayTask callback) {
        this.orderImpl = orderImpl;
        this.callback = callback;
    }
}
