/*
 * Declares the same events as PayUUPICallback, but with no defaults, so an implementer must answer
 * every one. It has no PaymentOption form of isPaymentOptionAvailable, so availability arrives
 * only as a payment type string.
 */
package com.payu.upisdk.callbacks;

import android.app.AlertDialog;

import com.payu.upisdk.upi.IValidityCheck;

/** The callbacks as an interface, for a listener reached through UpiWrapper's proxy. */
public interface PayUUPICallbackInterface {

    void onVpaEntered(String vpa, IValidityCheck iValidityCheck);

    void onPaymentFailure(String payuResult, String merchantResponse);

    void onPaymentSuccess(String payuResult, String merchantResponse);

    void isPaymentOptionAvailable(boolean isAvailable, String paymentType);

    void onPaymentTerminate();

    void onUpiErrorReceived(int code, String errormsg);

    void onBackApprove();

    void onBackDismiss();

    void onBackButton(AlertDialog.Builder alertDialogBuilder);
}
