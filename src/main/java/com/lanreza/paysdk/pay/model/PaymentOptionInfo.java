/*
 * A value key: two instances with the same option and code are equal, so PayOrder can look up its
 * map with newly built keys.
 */
package com.lanreza.paysdk.pay.model;

import java.util.Objects;

/**
 * An option and its code ("all" for any code): the key of an order's per-option pay types.
 */
public class PaymentOptionInfo {
    public final PaymentOption option;
    public final String code;

    public PaymentOptionInfo(PaymentOption option, String code) {
        this.option = option;
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PaymentOptionInfo)) {
            return false;
        }
        PaymentOptionInfo other = (PaymentOptionInfo) o;
        // Options compare by identity, as enum constants do. Objects.equals lets a null code match
        // another null.
        return option == other.option && Objects.equals(code, other.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(option, code);
    }
}
