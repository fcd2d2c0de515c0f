/*
 * Enum singleton of public mutable fields that any SDK class can read or replace; nothing here
 * resets them between payments.
 */
package com.payu.upisdk;

import android.view.View;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.handler.SamsungPayHandler;
import com.payu.upisdk.upi.IValidityCheck;

import java.util.Collection;
import java.util.HashSet;

/**
 * The SDK's one shared state: the current payment's config and callback, and what
 * checkForPaymentAvailability found available.
 */
public enum UpiSdkConfig {
    SINGLETON;

    public UpiConfig config;
    /**
     * A set, so a type reported twice is kept once.
     */
    public Collection<String> availablePaymentTypes = new HashSet<>();
    public PaymentOption paymentOption;
    public PayUUPICallback callback;
    public SamsungPayHandler samsungPayHandler;
    /** The VPA check of the app chooser that is open, if any. */
    public IValidityCheck vpaVerifier;
    public View progressDialogCustomView;
}
