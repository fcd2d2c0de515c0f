/*
 * Only the exact string "PROD" selects the production host; any other stage, null included, gets
 * the test host. Every instance returns the same shared executor.
 */
package sdk.core.internal.data.network.rest;

import sdk.core.internal.data.network.RequestExecutor;

public class RestClientFactoryImpl implements RestClientFactory {

    @Override
    public String getBaseUrl(String stage) {
        return "PROD".equals(stage) ? "https://api.cashfree.com/" : "https://test.cashfree.com/";
    }

    @Override
    public RequestExecutor getRequestExecutor() {
        return RequestExecutor.instance;
    }
}
