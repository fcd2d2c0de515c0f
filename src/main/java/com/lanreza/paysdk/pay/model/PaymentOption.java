/*
 * Each constant carries a display name, and get maps a name back to its constant.
 */
package com.lanreza.paysdk.pay.model;

/**
 * The ways to pay. The channels switch on the ordinal: 2 is net banking, 3 is wallets.
 */
public enum PaymentOption {
    CARD("Card"),
    UPI("Upi"),
    NET_BANKING("Net Banking"),
    WALLETS("Wallets"),
    SimplePay("SimplePay"),
    WebPay("WebPay"),
    NULL("");

    public final String name;

    PaymentOption(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** The option with this display name, else NULL. */
    public static PaymentOption get(String name) {
        // An exact, case-sensitive match on the display name, in declaration order; a null or
        // unknown name returns NULL.
        for (PaymentOption option : values()) {
            if (option.name.equals(name)) {
                return option;
            }
        }
        return NULL;
    }
}
