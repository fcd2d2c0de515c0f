/*
 * Volley error callback for the fetch-options request: it logs the error message and reports
 * failure code 6 to its PaytmOrderImpl, with the text "null" in the message when no error object
 * is given.
 */
package app.pay.paytm;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import app.util.Logger;

public class FetchOptionsErrorListener implements Response.ErrorListener {


    public final PaytmOrderImpl payOrderImpl;

    public FetchOptionsErrorListener(PaytmOrderImpl payOrderImpl) {
        this.payOrderImpl = payOrderImpl;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        Logger.error(PaytmOrderImpl.LOG, "fetchOptionsRequest onErrorResponse:" + (error != null ? error.getMessage() : null));
        payOrderImpl.onError(6, "PayOrderImpl the fetchOptionsRequest fail, " + (error != null ? error.getMessage() : null));
    }
}
