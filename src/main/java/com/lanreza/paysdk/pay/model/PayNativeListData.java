/*
 * Rows sort by priority, lowest first, and are built through Builder or cloned with copy. Builder
 * sets iconDrawable but never iconUri.
 */
package com.lanreza.paysdk.pay.model;

import android.graphics.drawable.Drawable;

/**
 * A row of the cashier list. viewType 0 is a header; 3 a UPI app, 4 the UPI screen, 5 a wallet,
 * 6 the wallets screen, 7 a bank, 8 the net banking screen, 9 the cards screen.
 */
public class PayNativeListData implements Comparable<PayNativeListData> {
    public int viewType;
    public String data;
    public String code;
    public int priority;
    public int enable;
    public String iconUri;
    /**
     * Transient, so serialisers that honour it, such as Gson, skip the drawable and only iconUri
     * survives.
     */
    public transient Drawable iconDrawable;

    /**
     * A shallow copy: both rows share one Drawable, so changing its bounds or state shows in both.
     */
    public static PayNativeListData copy(PayNativeListData other) {
        PayNativeListData copy = new PayNativeListData();
        copy.viewType = other.viewType;
        copy.data = other.data;
        copy.code = other.code;
        copy.priority = other.priority;
        copy.enable = other.enable;
        copy.iconUri = other.iconUri;
        copy.iconDrawable = other.iconDrawable;
        return copy;
    }

    @Override
    public int compareTo(PayNativeListData other) {
        return Integer.compare(priority, other.priority);
    }

    public static class Builder {
        /**
         * build returns this same object every time, so builder calls made after build still
         * change the built row.
         */
        public final PayNativeListData item = new PayNativeListData();

        public Builder(int viewType, String data) {
            item.viewType = viewType;
            item.data = data;
        }

        public Builder code(String code) {
            item.code = code;
            return this;
        }

        public Builder priority(int priority) {
            item.priority = priority;
            return this;
        }

        public Builder enable(int enable) {
            item.enable = enable;
            return this;
        }

        public Builder icon(Drawable icon) {
            item.iconDrawable = icon;
            return this;
        }

        public PayNativeListData build() {
            return item;
        }
    }
}
