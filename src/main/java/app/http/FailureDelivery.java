/*
 * Reports a transport failure to the listener as onError, with the HttpRequest as identifier; the
 * exception is null when execute failed before the call was enqueued. Listener exceptions are
 * logged and printed but never rethrown.
 */
package app.http;

import app.util.Logger;

import java.io.IOException;

public class FailureDelivery implements Runnable {

    public final HttpRequest owner;
    public final IOException exception;


    public FailureDelivery(HttpRequest owner, IOException exception) {
        this.owner = owner;
        this.exception = exception;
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
            Logger.error(HttpRequest.logger, "network onFailure exception=" + ex.getMessage());
            ex.printStackTrace();
        }
    }
}
