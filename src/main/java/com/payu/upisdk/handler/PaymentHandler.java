/*
 * Base type that PaymentHandlerFactory casts a module's class to after loading it by name, so
 * every module must provide both methods.
 */
package com.payu.upisdk.handler;

import android.app.Activity;

/** The entry of an optional payment module (Google Pay, PhonePe, Samsung Pay). */
public abstract class PaymentHandler {

    /** Asks the module whether it can pay here; it answers through the SDK's callback. */
    public abstract void start(Activity activity, String merchantKey, String txnId, String postUrl);

    public abstract void startPayment(Activity activity, String postData);
}
