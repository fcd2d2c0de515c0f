/*
 * Gson model of an order reply for the Paytm flow. It extends OrderResponse with the parameters
 * that flow uses: merchant id, order id, amount, customer id, mobile number, channel, industry
 * type, website, callback URL, checksum and token, plus a message. The JSON keys are upper-case
 * names such as "TXN_AMOUNT", mapped to readable field names through @SerializedName. Every value
 * is kept as a string, and an absent key leaves its field null.
 */
package com.lanreza.paysdk.inpay.paytm.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanreza.paysdk.pay.network.response.OrderResponse;

public class OrderPaytmResponse extends OrderResponse {
    @SerializedName("CALLBACK_URL")
    public String callbackUrl;
    @SerializedName("CHANNEL_ID")
    public String channelId;
    /**
     * The checksum is held as an opaque string; nothing in this class checks or recomputes it.
     */
    @SerializedName("CHECKSUMHASH")
    public String checkSum;
    @SerializedName("INDUSTRY_TYPE_ID")
    public String industryTypeId;
    @SerializedName("MID")
    public String mid;
    public String mMid;
    @SerializedName("MOBILE_NO")
    public String mobileNo;
    @SerializedName("msg")
    public String msg;
    @SerializedName("ORDER_ID")
    public String orderId;
    /**
     * The field name differs from its key here: TXN_AMOUNT fills payAmount, and likewise CUST_ID
     * fills uid.
     */
    @SerializedName("TXN_AMOUNT")
    public String payAmount;
    @SerializedName("TOKEN")
    public String token;
    @SerializedName("CUST_ID")
    public String uid;
    @SerializedName("WEBSITE")
    public String webSite;

    public String getCallbackUrl() {
        return this.callbackUrl;
    }

    public String getChannelId() {
        return this.channelId;
    }

    public String getCheckSum() {
        return this.checkSum;
    }

    public String getIndustryTypeId() {
        return this.industryTypeId;
    }

    public String getMid() {
        return this.mid;
    }

    public String getMobileNo() {
        return this.mobileNo;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getPayAmount() {
        return this.payAmount;
    }

    public String getToken() {
        return this.token;
    }

    public String getUid() {
        return this.uid;
    }

    public String getWebSite() {
        return this.webSite;
    }

    public String getmMid() {
        return this.mMid;
    }

    public void setCallbackUrl(String str) {
        this.callbackUrl = str;
    }

    public void setChannelId(String str) {
        this.channelId = str;
    }

    public void setCheckSum(String str) {
        this.checkSum = str;
    }

    public void setIndustryTypeId(String str) {
        this.industryTypeId = str;
    }

    public void setMid(String str) {
        this.mid = str;
    }

    public void setMobileNo(String str) {
        this.mobileNo = str;
    }

    public void setMsg(String str) {
        this.msg = str;
    }

    public void setOrderId(String str) {
        this.orderId = str;
    }

    public void setPayAmount(String str) {
        this.payAmount = str;
    }

    public void setToken(String str) {
        this.token = str;
    }

    public void setUid(String str) {
        this.uid = str;
    }

    public void setWebSite(String str) {
        this.webSite = str;
    }

    public void setmMid(String str) {
        this.mMid = str;
    }
}
