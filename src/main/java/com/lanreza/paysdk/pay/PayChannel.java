/*
 * The contract each gateway implements: PayAdapter's init calls init on it, and the adapter asks
 * it about options and codes and has it create orders. The default methods answer true, null or
 * false, so a channel overrides them only for the bank lists, channel names or pan card needs it
 * has.
 */
package com.lanreza.paysdk.pay;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import app.common.PayOptionListener;
import c.a.a.h.pay.PayCallback;
import impl.BasePayOrder;

import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;

/**
 * One payment gateway (a pay type such as "cashfree_WAP"): what it supports, its order and its
 * screen.
 */
public interface PayChannel {

    /** The pay type this channel serves. */
    String getId();

    void init(Application application);

    default boolean isEnabled() {
        return true;
    }

    /** Whether the gateway's SDK classes are present. */
    boolean isSdkAvailable();

    boolean supportsOption(PaymentOption option);

    /**
     * Asks about one code within an option; PayAdapter.isOptionSupported asks each channel in turn
     * and stops at the first yes.
     */
    boolean supportsOptionCode(PaymentOption option, String code);

    BasePayOrder createPayOrder(Activity activity, PayCallback callback);

    /** Opens the channel's screen for the order; its result comes back with requestCode. */
    void startPay(Activity activity, PayOrder order, String userSource, String token, int requestCode);

    String[] getUpiPackages(Context context);

    void checkAvailability(Context context, PaymentOption option, String code, PayOptionListener listener);

    /** The name of the channel's net banking list, asked of the server. */
    String getNetbankingChannelName();

    default String getAllBanksAssetPath() {
        return null;
    }

    default String getPopularBanksAssetPath() {
        return null;
    }

    default String getSubChannelName() {
        return null;
    }

    default String getExtraChannelName() {
        return null;
    }

    default boolean isPanCardRequired() {
        return false;
    }
}
