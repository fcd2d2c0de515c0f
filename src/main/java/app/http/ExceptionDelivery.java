/*
 * Hands an exception raised while handling a successful HTTP reply to the request's listener as
 * onError, with the HttpRequest as identifier. If the listener itself throws, the error is logged,
 * and it is rethrown when PayService reports debug mode.
 */
package app.http;

import app.util.Logger;

import com.lanreza.paysdk.PayService;

public class ExceptionDelivery implements Runnable {

    public final HttpRequest owner;
    public final Exception exception;


    public ExceptionDelivery(HttpRequest owner, Exception ex) {
        this.owner = owner;
        this.exception = ex;
    }


    @Override
    public void run() {
        ResponseListener listener = owner.listener;

        if (listener == null) {
            return;
        }

        try {
            listener.onError(exception, owner);
        } catch (Exception ex) {
            Logger.error(HttpRequest.logger, "network response exception=" + ex.getMessage());
            if (PayService.getInstance().isDebug()) {
                throw ex;
            }
        }
    }
}
