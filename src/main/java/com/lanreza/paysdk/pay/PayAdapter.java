/*
 * Holds one country's pay channels keyed by pay type and routes requests to them. A subclass fills
 * providers in registerChannels; init calls it and then initialises every channel. Lookups by pay
 * type and isOptionSupported therefore only find channels once init has run. Adapters count as
 * equal when their country codes are.
 */
package com.lanreza.paysdk.pay;

import android.app.Activity;
import android.app.Application;

import c.a.a.h.pay.PayCallback;
import impl.BasePayOrder;

import com.lanreza.paysdk.pay.model.PaymentOption;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The pay channels of one country, by pay type.
 */
public abstract class PayAdapter {

    /**
     * LinkedHashMap keeps registration order, the order init and isOptionSupported go through; a
     * second channel put under the same pay type replaces the first.
     */
    public final Map<String, PayChannel> providers = new LinkedHashMap<>();

    /** Puts the country's channels into providers. */
    public abstract void registerChannels();

    public abstract String getCountryCode();

    public void init(Application application) {
        registerChannels();
        for (PayChannel channel : providers.values()) {
            channel.init(application);
        }
    }

    /** The adapter's name: its country code. */
    public String getName() {
        return getCountryCode();
    }

    /** Integrated once its channels are registered. */
    public boolean isIntegrated() {
        return !providers.isEmpty();
    }

    /** Whether the country's payments need the user's phone number. */
    public boolean isSupported() {
        return true;
    }

    public boolean canHandle(String payType) {
        return providers.containsKey(payType);
    }

    public PayChannel findChannel(String payType) {
        return providers.get(payType);
    }

    public BasePayOrder createPayOrder(Activity activity, PayCallback callback, String payType) {
        PayChannel channel = providers.get(payType);
        // Null when no channel is registered for the pay type.
        return channel == null ? null : channel.createPayOrder(activity, callback);
    }

    public boolean isOptionSupported(PaymentOption option, String code) {
        for (PayChannel channel : providers.values()) {
            if (channel.supportsOptionCode(option, code)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        // getCountryCode must not return null, since this and hashCode both call methods on it.
        return o instanceof PayAdapter && ((PayAdapter) o).getCountryCode().equals(getCountryCode());
    }

    @Override
    public int hashCode() {
        return getCountryCode().hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getCountryCode() + ")";
    }
}
