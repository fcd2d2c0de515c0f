/*
 * Gson model of an order reply for the Cashfree flow. On top of the fields inherited from
 * OrderResponse, it carries the app id, customer name, email and phone, the order id and amount, a
 * token, a notify URL and a message. Each field is bound to the JSON key of the same name through
 * @SerializedName. Every value stays a string, including the amount, so no number parsing happens
 * during deserialisation, and a missing key leaves its field null. The getters and setters only
 * read and write the public fields, so callers may use either.
 */
package com.lanreza.paysdk.inpay.cashfree.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanreza.paysdk.pay.network.response.OrderResponse;

public class OrderCashfreeResponse extends OrderResponse {
    @SerializedName("appId")
    public String appId;
    @SerializedName("customerEmail")
    public String customerEmail;
    @SerializedName("customerName")
    public String customerName;
    @SerializedName("customerPhone")
    public String customerPhone;
    @SerializedName("msg")
    public String msg;
    @SerializedName("notifyUrl")
    public String notifyUrl;
    /**
     * The amount is kept as text, so a value like "10.00" is stored and returned exactly as
     * received, with no rounding or reformatting.
     */
    @SerializedName("orderAmount")
    public String orderAmount;
    @SerializedName("orderId")
    public String orderId;
    @SerializedName("token")
    public String token;

    public String getAppId() {
        return this.appId;
    }

    public String getCustomerEmail() {
        return this.customerEmail;
    }

    public String getCustomerName() {
        return this.customerName;
    }

    public String getCustomerPhone() {
        return this.customerPhone;
    }

    public String getMsg() {
        return this.msg;
    }

    public String getNotifyUrl() {
        return this.notifyUrl;
    }

    public String getOrderAmount() {
        return this.orderAmount;
    }

    public String getOrderId() {
        return this.orderId;
    }

    public String getToken() {
        return this.token;
    }

    public void setAppId(String str) {
        this.appId = str;
    }

    public void setCustomerEmail(String str) {
        this.customerEmail = str;
    }

    public void setCustomerName(String str) {
        this.customerName = str;
    }

    public void setCustomerPhone(String str) {
        this.customerPhone = str;
    }

    public void setMsg(String str) {
        this.msg = str;
    }

    public void setNotifyUrl(String str) {
        this.notifyUrl = str;
    }

    public void setOrderAmount(String str) {
        this.orderAmount = str;
    }

    public void setOrderId(String str) {
        this.orderId = str;
    }

    public void setToken(String str) {
        this.token = str;
    }
}
