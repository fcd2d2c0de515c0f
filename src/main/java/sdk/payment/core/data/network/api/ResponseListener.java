/*
 * Called on the main thread with the whole body of a 2xx response, or an empty string when there
 * was none.
 */
package sdk.payment.core.data.network.api;

/** The body of a successful Cashfree request. */
public interface ResponseListener {
    void onResponse(String response);
}
