/*
 * Plain fields read from the server's list; option is a string, not a PaymentOption constant.
 */
package com.lanreza.paysdk.pay.model;

/**
 * One entry of the server's option list: the option ("card", "upi", "net_banking", "wallets",
 * "simplepay"), the pay type that serves it and its code.
 */
public class PayOption {
    public String option;
    public String payType;
    public String code;

    public String getOption() {
        return option;
    }

    public String getPayType() {
        return payType;
    }

    public String getCode() {
        return code;
    }
}
