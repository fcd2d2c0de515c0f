/*
 * Posts the given params as a form to the environment's host plus api/v2/upi/select through the
 * shared executor. The listeners are called on the main thread, and any environment other than
 * "PROD" targets the test host.
 */
package sdk.payment.core.data.network.api;

import java.util.Map;

import sdk.core.internal.data.network.rest.RestClientFactoryImpl;

/**
 * Tells Cashfree which UPI app the user pays with (api/v2/upi/select).
 */
public class UpiAppRequester {

    public void submit(String environment, Map<String, String> params, ResponseListener listener, ErrorListener errorListener) {
        RestClientFactoryImpl factory = new RestClientFactoryImpl();
        factory.getRequestExecutor().post(factory.getBaseUrl(environment) + "api/v2/upi/select", params, listener, errorListener);
    }
}
