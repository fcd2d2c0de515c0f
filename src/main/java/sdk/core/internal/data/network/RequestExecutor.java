/*
 * A single shared instance owns a cached thread pool and one RestClient. get hands a RequestTask
 * to the pool and post runs an inline task; both then post the body or the error message back to
 * the main looper, so listeners may touch views.
 */
package sdk.core.internal.data.network;

import android.os.Handler;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import sdk.core.internal.data.network.rest.RestClient;
import sdk.payment.core.data.network.api.ErrorListener;
import sdk.payment.core.data.network.api.ResponseListener;

/**
 * Runs Cashfree's requests in the background and answers on the main thread.
 */
public class RequestExecutor {
    public static final RequestExecutor instance = new RequestExecutor();

    public final ExecutorService executorService = Executors.newCachedThreadPool();
    public final RestClient restClient = new RestClient();
    final Handler main = new Handler(Looper.getMainLooper());

    public void get(String url, ResponseListener listener, ErrorListener errorListener) {
        executorService.execute(new RequestTask(this, url, listener, errorListener));
    }

    public void post(final String url, final Map<String, String> form, final ResponseListener listener, final ErrorListener errorListener) {
        executorService.execute(() -> {
            try {
                String body = restClient.post(url, form);
                main.post(() -> listener.onResponse(body));
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null", so the error
                // listener never receives null.
                main.post(() -> errorListener.onError(String.valueOf(e.getMessage())));
            }
        });
    }
}
