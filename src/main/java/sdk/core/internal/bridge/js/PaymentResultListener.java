/*
 * Receives the page's result flattened to string keys and values, or null when PaymentJsBridge
 * could not parse the page's JSON.
 */
package sdk.core.internal.bridge.js;

import java.util.Map;

/** The checkout page's result (txStatus, txMsg, ...). */
public interface PaymentResultListener {
    void onPaymentResult(Map<String, String> result);
}
