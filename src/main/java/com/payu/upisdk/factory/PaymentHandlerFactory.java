/*
 * Creates an optional module's PaymentHandler by reflection on demand, so the SDK needs no
 * compile-time link to that module.
 */
package com.payu.upisdk.factory;

import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.handler.PaymentHandler;

/** Loads the handler of an optional module by the class name its option gives. */
public class PaymentHandlerFactory {
    private final PaymentOption paymentOption;

    public PaymentHandlerFactory(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public PaymentHandler create() {
        try {
            // The class needs an accessible no-argument constructor; a missing class or
            // constructor surfaces as IllegalStateException.
            return (PaymentHandler) Class.forName(paymentOption.getClassName()).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Please import " + paymentOption.getPackageName(), e);
        }
    }
}
