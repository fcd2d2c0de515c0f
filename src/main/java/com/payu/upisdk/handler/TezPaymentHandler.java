/*
 * Passes the config's post data to the module handler for PaymentOption.TEZ, which is created by
 * reflection on every call. If that module is absent, makePayment throws IllegalStateException.
 */
package com.payu.upisdk.handler;

import android.app.Activity;

import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.factory.PaymentHandlerFactory;

/** Pays through the Google Pay module. */
public class TezPaymentHandler {

    public void makePayment(Activity activity, UpiConfig upiConfig) {
        new PaymentHandlerFactory(PaymentOption.TEZ).create().startPayment(activity, upiConfig.getPayuPostData());
    }
}
