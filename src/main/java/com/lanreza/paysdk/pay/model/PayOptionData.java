/*
 * payType can be replaced through setPayType. payOptionList stays null when no list was sent,
 * since nothing initialises it.
 */
package com.lanreza.paysdk.pay.model;

import java.util.List;

/**
 * The pay type the server chose for an order and the options it serves.
 */
public class PayOptionData {
    public String payType;
    public List<PayOption> payOptionList;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public List<PayOption> getPayOptionList() {
        return payOptionList;
    }
}
