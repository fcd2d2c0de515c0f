/*
 * Signals a non-2xx reply by calling onError with both the exception and the identifier null, so
 * the listener cannot tell which request failed.
 */
package app.http;

public class NullResultDelivery implements Runnable {

    public final HttpRequest owner;


    public NullResultDelivery(HttpRequest owner) {
        this.owner = owner;
    }


    @Override
    public void run() {
        ResponseListener listener = owner.listener;

        if (listener == null) {
            return;
        }

        listener.onError(null, null);
    }
}
