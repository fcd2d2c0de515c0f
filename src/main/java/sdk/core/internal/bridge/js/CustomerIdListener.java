/*
 * Implemented by the checkout screen; NbBridge and PaymentJsBridge call these on the main thread
 * as the page reports the id.
 */
package sdk.core.internal.bridge.js;

/** The net banking customer id flow of the checkout page. */
public interface CustomerIdListener {
    void onCustIDValueChange(String customerId);

    void navigateFromCustomerId(String customerId);

    void setCustomerId(String savedId, String fullUrl);
}
