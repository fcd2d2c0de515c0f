/*
 * Base of the Gson answer models: this class reads the status and classifies it, and subclasses
 * supply the message.
 */
package com.lanreza.paysdk.pay.network.response;

import com.google.gson.annotations.SerializedName;

/**
 * The envelope of the SDK backend's answers: status 1 is success, 8 an order the server refuses
 * (bad or expired token); any other status is a server error described by the message.
 */
public abstract class OrderResponse {
    public static final int ORDER_ERROR = 8;

    @SerializedName("status")
    public int status;

    public boolean isSuc() {
        return status == 1;
    }

    public boolean isOrderError() {
        return status == ORDER_ERROR;
    }

    /**
     * Overrides the parsed status.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public abstract String getMsg();
}
