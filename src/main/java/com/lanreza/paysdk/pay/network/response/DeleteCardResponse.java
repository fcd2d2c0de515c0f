/*
 * Gson model adding only the message to OrderResponse's status.
 */
package com.lanreza.paysdk.pay.network.response;

/**
 * Answer of pay/del_bank_card.
 */
public class DeleteCardResponse extends OrderResponse {
    public String msg;

    @Override
    public String getMsg() {
        return msg;
    }
}
