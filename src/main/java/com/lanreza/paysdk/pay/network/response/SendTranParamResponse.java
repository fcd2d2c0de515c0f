/*
 * Gson model with only a message beyond the status envelope; callers read the status through
 * isSuc.
 */
package com.lanreza.paysdk.pay.network.response;

/**
 * Answer of pay/send_tran_param, the upload of a transaction's result.
 */
public class SendTranParamResponse extends OrderResponse {
    public String msg;

    @Override
    public String getMsg() {
        return msg;
    }
}
