/*
 * Gson model wrapping one PayOptionData object under the data key, plus the message.
 */
package com.lanreza.paysdk.pay.network.response;

import com.lanreza.paysdk.pay.model.PayOptionData;

/**
 * Answer of pay/get_pay_type_v2: the pay type and options for a merchant; cached as the history.
 */
public class PayOptionResponse extends OrderResponse {
    public String msg;
    /**
     * Null when the answer has no data key.
     */
    public PayOptionData data;

    public PayOptionData getData() {
        return data;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
