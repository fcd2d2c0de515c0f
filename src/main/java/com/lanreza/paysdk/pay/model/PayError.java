/*
 * An immutable pair of error code and message; notifyPayError sends them back as the errCode and
 * errMsg extras.
 */
package com.lanreza.paysdk.pay.model;

/**
 * A payment error: its code (5 server, 6 order or SDK state, 7 bad result data, 8 order or token
 * refused, ...) and message.
 */
public class PayError {
    public final int code;
    public final String msg;

    public PayError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
