/*
 * run is called on a pool thread of RequestExecutor and uses that executor's shared RestClient. It
 * reposts either the body or the error message through the executor's main-thread Handler, so
 * exactly one of the two listeners is called.
 */
package sdk.core.internal.data.network;

import sdk.payment.core.data.network.api.ErrorListener;
import sdk.payment.core.data.network.api.ResponseListener;

/**
 * A GET of a Cashfree url; the answer goes to the listeners on the main thread.
 */
public class RequestTask implements Runnable {
    final RequestExecutor executor;
    final String url;
    final ResponseListener listener;
    final ErrorListener errorListener;

    public RequestTask(RequestExecutor executor, String url, ResponseListener listener, ErrorListener errorListener) {
        this.executor = executor;
        this.url = url;
        this.listener = listener;
        this.errorListener = errorListener;
    }

    @Override
    public void run() {
        try {
            String body = executor.restClient.get(url);
            executor.main.post(() -> listener.onResponse(body));
        } catch (Exception e) {
            // Any exception lands here, including the IOException that RestClient raises for a
            // non-success HTTP status.
            executor.main.post(() -> errorListener.onError(String.valueOf(e.getMessage())));
        }
    }
}
