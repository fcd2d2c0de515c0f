/*
 * Gson model adding the phone number and the message to the status envelope.
 */
package com.lanreza.paysdk.pay.network.response;

/**
 * Answer of pay/get_phone: the phone number of a vdm user.
 */
public class OrderPhoneResponse extends OrderResponse {
    public String msg;
    /**
     * Null when the answer has no phone key.
     */
    public String phone;

    public String getPhone() {
        return phone;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
