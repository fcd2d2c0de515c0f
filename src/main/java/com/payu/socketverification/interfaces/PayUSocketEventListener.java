package com.payu.socketverification.interfaces;

/** Hears the payment verification. */
public interface PayUSocketEventListener {

    /**
     * From SocketHandler, paymentId is the txnId, pushData is the raw body or null, and status is
     * the parsed status.
     */
    void getSocketResult(String paymentId, String pushData, String status, boolean isSocketTimedOut);

    /**
     * Gets 1003 when there is no push service URL.
     */
    void errorReceived(int errorCode, String errorMessage);

    void transactionCancelled();

    void onSocketCreated();
}
