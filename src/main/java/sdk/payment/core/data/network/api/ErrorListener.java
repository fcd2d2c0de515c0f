/*
 * Called on the main thread with the exception's message, or the text "null" when it had none.
 */
package sdk.payment.core.data.network.api;

/** The error of a failed Cashfree request. */
public interface ErrorListener {
    void onError(String error);
}
