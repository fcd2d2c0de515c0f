/*
 * Plain holder filled by setters; SocketHandler reads the reference id, the push URL and two
 * timing strings. The timings stay strings and are parsed only when SocketHandler uses them.
 */
package com.payu.socketverification.socket;

/** What the verification needs of the initiate answer: the payment and its push service. */
public class SocketPaymentResponse {
    /**
     * Sent as referenceId in every status ask.
     */
    private String referenceId;
    private String txnId;
    private String upiPushDisabled;
    /**
     * SocketHandler uses 3 seconds when this is null or not a whole number.
     */
    private String upiServicePollInterval;
    /**
     * SocketHandler uses 300 seconds when this is null or not a whole number.
     */
    private String sdkUpiPushExpiry;
    private String sdkUpiVerificationInterval;
    /**
     * When null or empty, createSocket stops with error 1003.
     */
    private String pushServiceUrl;

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public void setUpiPushDisabled(String upiPushDisabled) {
        this.upiPushDisabled = upiPushDisabled;
    }

    /** Seconds between two asks. */
    public String getUpiServicePollInterval() {
        return upiServicePollInterval;
    }

    public void setUpiServicePollInterval(String upiServicePollInterval) {
        this.upiServicePollInterval = upiServicePollInterval;
    }

    /** Seconds the push service is waited for. */
    public String getSdkUpiPushExpiry() {
        return sdkUpiPushExpiry;
    }

    public void setSdkUpiPushExpiry(String sdkUpiPushExpiry) {
        this.sdkUpiPushExpiry = sdkUpiPushExpiry;
    }

    public void setSdkUpiVerificationInterval(String sdkUpiVerificationInterval) {
        this.sdkUpiVerificationInterval = sdkUpiVerificationInterval;
    }

    public String getPushServiceUrl() {
        return pushServiceUrl;
    }

    public void setPushServiceUrl(String pushServiceUrl) {
        this.pushServiceUrl = pushServiceUrl;
    }
}
