/*
 * Bean with setters for the merchant's payment data and a Parcelable form for intents. The Parcel
 * constructor reads the fields in exactly the order writeToParcel writes them, so a new field must
 * go at the same position in both.
 */
package com.payu.upisdk.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.payu.upisdk.util.UpiConstant;

/**
 * One payment's settings, handed to the payment screen as the "upiConfig" extra. The custom
 * progress view stays in this process and is not parcelled.
 */
public class UpiConfig implements Parcelable {
    private String merchantKey;
    private String payuPostData;
    private String paymentType;
    private String transactionID;
    private String postUrl;
    private String webServiceUrl;
    /**
     * Boxed, so unset stays null and the getter substitutes the default.
     */
    private Integer merchantResponseTimeout;
    private Integer gmsProviderUpdatedStatus;
    private Boolean phonePeUserCacheEnabled;
    /**
     * A copy rebuilt from a parcel has this null.
     */
    private transient View progressDialogCustomView;

    public UpiConfig() {
    }

    protected UpiConfig(Parcel in) {
        merchantKey = in.readString();
        payuPostData = in.readString();
        paymentType = in.readString();
        transactionID = in.readString();
        postUrl = in.readString();
        webServiceUrl = in.readString();
        // readValue with a class loader restores either null or the boxed value that writeValue
        // wrote.
        merchantResponseTimeout = (Integer) in.readValue(Integer.class.getClassLoader());
        gmsProviderUpdatedStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        phonePeUserCacheEnabled = (Boolean) in.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings first, then the three boxed values. writeValue records a type tag, so nulls
        // survive the round trip.
        dest.writeString(merchantKey);
        dest.writeString(payuPostData);
        dest.writeString(paymentType);
        dest.writeString(transactionID);
        dest.writeString(postUrl);
        dest.writeString(webServiceUrl);
        dest.writeValue(merchantResponseTimeout);
        dest.writeValue(gmsProviderUpdatedStatus);
        dest.writeValue(phonePeUserCacheEnabled);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Required by Parcelable; a receiver that reads the "upiConfig" extra rebuilds the config
     * through it.
     */
    public static final Creator<UpiConfig> CREATOR = new Creator<UpiConfig>() {
        @Override
        public UpiConfig createFromParcel(Parcel in) {
            return new UpiConfig(in);
        }

        @Override
        public UpiConfig[] newArray(int size) {
            return new UpiConfig[size];
        }
    };

    public String getMerchantKey() {
        return merchantKey;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public String getPayuPostData() {
        return payuPostData;
    }

    public void setPayuPostData(String payuPostData) {
        this.payuPostData = payuPostData;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getPostUrl() {
        return postUrl;
    }

    public void setPostUrl(String postUrl) {
        this.postUrl = postUrl;
    }

    public String getWebServiceUrl() {
        return webServiceUrl;
    }

    public void setWebServiceUrl(String webServiceUrl) {
        this.webServiceUrl = webServiceUrl;
    }

    /** In milliseconds; unset, the SDK's own default. */
    public int getMerchantResponseTimeout() {
        // Unboxes with a fallback: null gives UpiConstant.MERCHANT_URL_LOADING_TIMEOUT, and 5000
        // gives 5000.
        return merchantResponseTimeout != null ? merchantResponseTimeout : UpiConstant.MERCHANT_URL_LOADING_TIMEOUT;
    }

    public void setMerchantResponseTimeout(Integer merchantResponseTimeout) {
        this.merchantResponseTimeout = merchantResponseTimeout;
    }

    public Integer getGmsProviderUpdatedStatus() {
        // Can return null, unlike the timeout getter.
        return gmsProviderUpdatedStatus;
    }

    public void setGmsProviderUpdatedStatus(Integer gmsProviderUpdatedStatus) {
        this.gmsProviderUpdatedStatus = gmsProviderUpdatedStatus;
    }

    public void setPhonePeUserCacheEnabled(Boolean phonePeUserCacheEnabled) {
        this.phonePeUserCacheEnabled = phonePeUserCacheEnabled;
    }

    public View getProgressDialogCustomView() {
        return progressDialogCustomView;
    }

    public void setProgressDialogCustomView(View progressDialogCustomView) {
        this.progressDialogCustomView = progressDialogCustomView;
    }
}
