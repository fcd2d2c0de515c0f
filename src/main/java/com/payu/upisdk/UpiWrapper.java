/*
 * An adapter that drives Upi with plain string arguments and forwards every callback event to a
 * caller-supplied InvocationHandler through a dynamic proxy of PayUUPICallbackInterface.
 * makePayment builds a UpiConfig from raw post data, taking txnid and key from it, and hands it
 * with the internal callback to Upi.makePayment. checkForPaymentAvailability maps a type code to a
 * PaymentOption and either reports it unavailable or delegates to Upi. The anonymous
 * PayUUPICallback in the callback field serves both paths and is also stored in
 * UpiSdkConfig.SINGLETON.callback. Its overrides end by calling the proxy, so the handler sees
 * each event.
 */
package com.payu.upisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.callbacks.PayUUPICallbackInterface;
import com.payu.upisdk.upi.IValidityCheck;
import com.payu.upisdk.util.PayuLogger;
import com.payu.upisdk.util.UpiUtils;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.HashMap;

public class UpiWrapper {
    private PayUUPICallbackInterface listener;
    private Upi upi;

    public UpiWrapper(InvocationHandler invocationHandler) {
        // Each call on listener reaches invocationHandler.invoke with the interface Method and its
        // arguments; for these void methods any value the handler returns is ignored.
        listener = (PayUUPICallbackInterface) Proxy.newProxyInstance(PayUUPICallbackInterface.class.getClassLoader(), new Class[]{PayUUPICallbackInterface.class}, invocationHandler);
        // Shares the process-wide Upi instance, so the payload and callback stored in UpiSdkConfig
        // are shared across wrappers.
        upi = Upi.getInstance();
    }

    /**
     * Builds a UpiConfig from raw post data.
     */
    public void makePayment(Activity activity,
                            String postData,
                            Boolean isPhonepeSdkCacheEnabled,
                            String bankcode,
                            Integer merchantResponseTimeout,
                            Integer gmsProviderUpdatedStatus,
                            View progress,
                            String serviceURL) {

        UpiConfig upiConfig = new UpiConfig();
        upiConfig.setMerchantResponseTimeout(merchantResponseTimeout);
        upiConfig.setPayuPostData(postData);
        // Upi.makePayment replaces this with the "bankcode" parsed from postData, when it has one.
        upiConfig.setPaymentType(bankcode);
        upiConfig.setPostUrl(serviceURL);
        upiConfig.setGmsProviderUpdatedStatus(gmsProviderUpdatedStatus);
        upiConfig.setPhonePeUserCacheEnabled(isPhonepeSdkCacheEnabled);
        HashMap<String, String> map = UpiUtils.parseQueryParams(postData);
        // If the parsed post data lacks "key", the merchant key is null, and Upi.makePayment
        // answers with NOT_PROVIDED_COMPLETE_INFO instead of launching.
        upiConfig.setTransactionID(map.get("txnid"));
        upiConfig.setMerchantKey(map.get("key"));
        upiConfig.setProgressDialogCustomView(progress);// setting loader
        // Upi receives the internal callback, not the proxy, so every result passes through the
        // overrides below.
        upi.makePayment(callback, activity, upiConfig);
    }


    public void checkForPaymentAvailability(Context context, String key, String postURL, String paymentType, String txnid) {
        // A context that is not an Activity throws ClassCastException here.
        Activity activity = (Activity) context;
        PayuLogger.logVerbose("Class Name: " + upi.getClass().getCanonicalName() + "CheckPayment payment Type " + paymentType);
        // The weak reference is dereferenced at once, so this simply passes the activity.
        UpiUtils.configureServiceUrls(new WeakReference<>(activity).get());
        // The callback is stored before the type lookup, so it is set even for unknown types.
        UpiSdkConfig.SINGLETON.callback = callback;
        // Matching is exact and case-sensitive: "PPINTENT" gives PHONEPE, but "ppintent" or "Tez"
        // give null and are reported unavailable.
        PaymentOption paymentOption = getPaymentOption(paymentType);
        // A type that maps to no option is not available.
        if (paymentOption == null) {
            callback.isPaymentOptionAvailable(false, paymentType);
        } else {
            upi.checkForPaymentAvailability(activity, paymentOption, callback, key, txnid, postURL);
        }
    }

    private PaymentOption getPaymentOption(String paymentType) {
        PaymentOption paymentOption = null;
        // Switching on a null String throws NullPointerException.
        switch (paymentType) {

            case "INTENT":
                paymentOption = PaymentOption.UPI_INTENT;
                break;
            case "upi":
                paymentOption = PaymentOption.UPI_COLLECT;
                break;
            case "PPINTENT":
                paymentOption = PaymentOption.PHONEPE;
                break;
            case "TEZ":
                paymentOption = PaymentOption.TEZ;
                break;
            case "SAMPAY":
                paymentOption=PaymentOption.SAMSUNGPAY;
                break;
            case "COLLECT_GENERIC":
                paymentOption = PaymentOption.UPI_COLLECT_GENERIC;
                break;
        }
        return paymentOption;
    }


    public void verifyVpa(String vpa){
        // Does nothing when no verifier is registered in the shared config.
        if(UpiSdkConfig.SINGLETON.vpaVerifier!=null){
            UpiSdkConfig.SINGLETON.vpaVerifier.verifyVpa(vpa);
        }

    }

    /**
     * Shared by both entry points and stored in UpiSdkConfig, so results from any handler started
     * by Upi arrive here.
     */
    private PayUUPICallback callback = new PayUUPICallback() {

        @Override
        public void onVpaEntered(String vpa, IValidityCheck tempCallback) {
            PayuLogger.logVerbose("Class Name: " + getClass().getCanonicalName() + "onVpaEntered upisdk/Upiwrapper vpa " + vpa);
            listener.onVpaEntered(vpa, tempCallback);
        }

        @Override
        public void onPaymentFailure(String payuResult, String merchamtResponse) {
            super.onPaymentFailure(payuResult, merchamtResponse);
            PayuLogger.logVerbose("Class Name: " + getClass().getCanonicalName() + "onPaymentFailure  upisdk/upiwrapper payuResult " + payuResult +"  merchamtResponse  " + merchamtResponse);
            listener.onPaymentFailure(payuResult, merchamtResponse);
        }

        @Override
        public void onPaymentSuccess(String payuResult, String merchamtResponse) {
            super.onPaymentSuccess(payuResult, merchamtResponse);
            PayuLogger.logVerbose("Class Name: " + getClass().getCanonicalName() + "onPaymentSuccess  upisdk/upiwrapper payuResult " + payuResult +"  merchamtResponse  " + merchamtResponse);
            listener.onPaymentSuccess(payuResult, merchamtResponse);
        }

        @Override
        public void isPaymentOptionAvailable(boolean isAvailable, String paymentType) {
            // This overload skips the superclass and goes straight to the proxy. It is used for
            // types that map to no option.
            PayuLogger.logVerbose("Class Name: " + getClass().getCanonicalName() + "isPaymentOptionAvailable upisdk/upiwrapper isAvailable " + isAvailable + "  PaymentType " + paymentType);
            listener.isPaymentOptionAvailable(isAvailable, paymentType);

        }

        @Override
        public void isPaymentOptionAvailable(boolean isAvailable, PaymentOption paymentOption) {
            super.isPaymentOptionAvailable(isAvailable, paymentOption);
            // Converts the option to its payment code, so the proxy always receives a string. For
            // example, PHONEPE arrives as "PPINTENT".
            listener.isPaymentOptionAvailable(isAvailable, paymentOption.getPaymentName());
        }

        @Override
        public void onPaymentTerminate() {
            super.onPaymentTerminate();
            listener.onPaymentTerminate();
        }

        @Override
        public void onUpiErrorReceived(int code, String errormsg) {
            super.onUpiErrorReceived(code, errormsg);
            listener.onUpiErrorReceived(code, errormsg);
        }

        @Override
        public void onBackApprove() {
            super.onBackApprove();
            listener.onBackApprove();
        }

        @Override
        public void onBackDismiss() {
            super.onBackDismiss();
            listener.onBackDismiss();
        }

        @Override
        public void onBackButton(AlertDialog.Builder builder) {
            super.onBackButton(builder);
            listener.onBackButton(builder);
        }
    };


}
