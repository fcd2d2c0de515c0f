/*
 * Lets callers build request urls from a stage name and reach the shared request executor.
 */
package sdk.core.internal.data.network.rest;

import sdk.core.internal.data.network.RequestExecutor;

/**
 * Cashfree's servers by stage ("TEST" or "PROD") and the executor of their requests.
 */
public interface RestClientFactory {
    String getBaseUrl(String stage);

    RequestExecutor getRequestExecutor();
}
