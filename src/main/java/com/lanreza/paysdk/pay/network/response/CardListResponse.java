/*
 * Gson model of the saved-card list answer, with the status from OrderResponse.
 */
package com.lanreza.paysdk.pay.network.response;

import com.google.gson.annotations.SerializedName;
import com.lanreza.paysdk.pay.model.Card;

import java.util.List;

/**
 * Answer of pay/get_bank_card_list: the saved cards of a phone number.
 */
public class CardListResponse extends OrderResponse {
    /**
     * Read by its field name; null when the answer has no msg.
     */
    public String msg;
    /**
     * Null, not empty, when the JSON has no card_list key.
     */
    @SerializedName("card_list")
    public List<Card> cardList;

    public List<Card> getCardList() {
        return cardList;
    }

    @Override
    public String getMsg() {
        return msg;
    }
}
