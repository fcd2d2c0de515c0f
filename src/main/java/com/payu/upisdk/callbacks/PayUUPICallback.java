/*
 * Delivers the SDK's results and events to the host app as overridable no-op methods. Only the
 * PaymentOption form of isPaymentOptionAvailable has a body: it records an available option's name
 * in the shared UpiSdkConfig.SINGLETON list. A host that overrides that form must call super, or
 * the option is never added.
 */
package com.payu.upisdk.callbacks;

import android.app.AlertDialog;

import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.UpiSdkConfig;
import com.payu.upisdk.upi.IValidityCheck;

/**
 * What the SDK tells the host app. Each method has a default body, so a host overrides only what
 * it needs.
 */
public abstract class PayUUPICallback {

    public void onVpaEntered(String vpa, IValidityCheck iValidityCheck) {
    }

    public void onPaymentFailure(String payuResult, String merchantResponse) {
    }

    public void onPaymentSuccess(String payuResult, String merchantResponse) {
    }

    public void isPaymentOptionAvailable(boolean isAvailable, String paymentType) {
    }

    /** An option found available may then be paid with (Upi.makePayment checks this list). */
    public void isPaymentOptionAvailable(boolean isAvailable, PaymentOption paymentOption) {
        // A false answer neither adds to nor removes from the shared list.
        if (isAvailable) {
            UpiSdkConfig.SINGLETON.availablePaymentTypes.add(paymentOption.getPaymentName());
        }
    }

    public void onPaymentTerminate() {
    }

    public void onUpiErrorReceived(int code, String errormsg) {
    }

    public void onBackApprove() {
    }

    public void onBackDismiss() {
    }

    /** The back-press confirmation, before it is shown: the host may change it. */
    public void onBackButton(AlertDialog.Builder alertDialogBuilder) {
    }
}
