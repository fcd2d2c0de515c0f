/*
 * Two-method callback carrying the outcome of the Google Pay readiness check.
 */
package com.cashfree.pg.ui.gpay;

public interface PaymentCallback {

    void onSuccess();

    void onFailure();
}
