/*
 * Delivers a parsed result to the listener's onSuccess, with the HttpRequest as identifier; data
 * may be null when parsing produced nothing. cached is true only when the Response has a cache
 * response. If the listener throws, the error is logged and printed, and it is rethrown when
 * PayService reports debug mode.
 */
package app.http;

import app.util.Logger;

import com.lanreza.paysdk.PayService;

import okhttp3.Response;

public class SuccessDelivery implements Runnable {

    public final HttpRequest owner;
    public final Object data;
    public final Response response;


    public SuccessDelivery(HttpRequest owner, Object obj, Response response) {
        this.owner = owner;
        this.data = obj;
        this.response = response;
    }


    @Override
    public void run() {
        ResponseListener listener = owner.listener;

        if (listener == null) {
            return;
        }

        boolean cached = false;

        try {
            if (response.cacheResponse() != null) {
                cached = true;
            }

            listener.onSuccess(data, owner, cached);

        } catch (Exception ex) {
            Logger.error(HttpRequest.logger, "network response exception=" + ex.getMessage());
            ex.printStackTrace();
            if (PayService.getInstance().isDebug()) {
                throw ex;
            }
        }
    }
}
