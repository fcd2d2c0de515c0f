package com.payu.socketverification.interfaces;

/** Hears the answer of a PayUNetworkAsyncTask. */
public interface PayUNetworkAsyncTaskResponse {

    /** The body of the answer, or null when the request failed. */
    void onPayUNetworkAsyncTaskResponse(String tag, String response);
}
