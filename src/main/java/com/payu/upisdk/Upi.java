/*
 * A process-wide singleton that routes payment requests. makePayment validates the callback and
 * payload and stores the payload in UpiSdkConfig. It lets a "bankcode" in the post data override
 * the payload's type, then either launches through UpiIntentLauncher or reports an error through
 * the callback. checkForPaymentAvailability stores the option and callback in UpiSdkConfig. For
 * TEZ, PHONEPE and SAMSUNGPAY it starts a handler from PaymentHandlerFactory when the option is
 * available, and otherwise reports it unavailable; the three UPI options are reported available at
 * once. makePayment refuses types other than INTENT, upi and Tez unless they appear in
 * UpiSdkConfig.SINGLETON.availablePaymentTypes.
 */
package com.payu.upisdk;

import android.app.Activity;
import android.os.Build;
import android.widget.Toast;

import com.payu.upisdk.factory.PaymentHandlerFactory;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.handler.PaymentHandler;
import com.payu.upisdk.handler.SamsungPayHandler;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.upiintent.UpiIntentLauncher;
import com.payu.upisdk.util.UpiConstant;
import com.payu.upisdk.util.UpiUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class Upi {


	/**
	 * volatile makes a thread that sees a non-null instance outside the lock also see it fully
	 * constructed.
	 */
	private volatile static Upi instance;
	public static String cbVersion;
	public static boolean isRecreating = false;


	private Upi() {
	}

	/**
	 * The lock is taken only while instance is null. The second null check inside it stops two
	 * racing threads from each creating an instance.
	 */
	public static Upi getInstance() {
		if (instance == null) {
			synchronized (Upi.class) {
				if (instance == null) {
					instance = new Upi();
				}
				return instance;
			}
		} else {
			return instance;
		}
	}

	public void makePayment(PayUUPICallback payUCallback, Activity activity, UpiConfig upiPayload) {
		UpiIntentLauncher launcher = new UpiIntentLauncher();
		// A null callback or payload throws IllegalStateException. A null merchant key is instead
		// reported through the callback with NOT_PROVIDED_COMPLETE_INFO, and nothing is stored or
		// launched.
		if (payUCallback == null) {
			throw new IllegalStateException("PayUUPICallback must not be null");
		} else {
			if (upiPayload == null) {
				throw new IllegalStateException("Merchant info is null");
			}

			if (upiPayload.getMerchantKey() == null) {
				payUCallback.onUpiErrorReceived(UpiConstant.NOT_PROVIDED_COMPLETE_INFO, activity.getString(R.string.please_provide_merchant_key_in_manifest));
			} else {

				// The config holds the same payload object, so the type override below is visible
				// through UpiSdkConfig too.
				UpiSdkConfig.SINGLETON.config = upiPayload;
				// A "bankcode" post-data parameter replaces whatever payment type was set on the
				// payload; without one the payload's type stands.
				HashMap<String, String> postDataMap = UpiUtils.parseQueryParams(upiPayload.getPayuPostData());
				String paymentType = postDataMap.get("bankcode");
				if (paymentType != null) {
					upiPayload.setPaymentType(paymentType);
				}

				// If the post data has no bankcode and the payload's type is null, this comparison
				// throws NullPointerException.
				if (upiPayload.getPaymentType().equalsIgnoreCase("INTENT") ||
						upiPayload.getPaymentType().equalsIgnoreCase("upi")) {

					// Only on API 19 exactly: a GMS provider status of -1 blocks the intent and
					// collect flows with WEB_NOT_SUPPORTED.
					if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && upiPayload.getGmsProviderUpdatedStatus() == -1) {
						payUCallback.onUpiErrorReceived(UpiConstant.WEB_NOT_SUPPORTED, activity.getString(R.string.please_enabled_gms_provider));
						return;
					}
					launcher.launch(payUCallback, activity, upiPayload);
				} else if (!upiPayload.getPaymentType().equalsIgnoreCase(PaymentOption.TEZ.getPaymentName())
						&& !UpiSdkConfig.SINGLETON.availablePaymentTypes.contains(upiPayload.getPaymentType())) {

					// The caller gets both a toast and a CHECK_PAYMENT_NOT_CALLED error, and
					// nothing is launched.
					Toast.makeText(activity, "Forget to call checkForPaymentAvailability for " + upiPayload.getPaymentType(), Toast.LENGTH_SHORT).show();
					payUCallback.onUpiErrorReceived(UpiConstant.CHECK_PAYMENT_NOT_CALLED,
							"Forget to call checkForPaymentAvailability for " + upiPayload.getPaymentType());
				} else {
					// Reached for Tez, whatever its case, and for types already recorded as
					// available.
					launcher.launch(payUCallback, activity, upiPayload);
				}

			}

		}
	}

	public void checkForPaymentAvailability(Activity mActivity, PaymentOption paymentName, PayUUPICallback payUUPICallback, String mKey, String txnId, String postUrl) {
		UpiIntentLauncher launcher = new UpiIntentLauncher();
		// The weak reference is read only to load error strings. It stays non-null during this
		// call because mActivity is still held as a parameter.
		launcher.activityReference = new WeakReference<>(mActivity);
		launcher.txnId = txnId;
		UpiUtils.configureServiceUrls(mActivity);
		if (paymentName != null) {
			// A null option leaves whatever option an earlier call stored.
			UpiSdkConfig.SINGLETON.paymentOption = paymentName;
		}
		// Without a transaction id the callback is not stored, and the merchant-key message is
		// reported instead.
		if(txnId!=null) {
			UpiSdkConfig.SINGLETON.callback = payUUPICallback;
			// Switching on a null paymentName throws NullPointerException.
			switch (paymentName) {
				case TEZ:
					if (UpiUtils.isPaymentOptionAvailable(paymentName)) {
						PaymentHandler paymentHandler = new PaymentHandlerFactory(paymentName).create();
						paymentHandler.start(mActivity, mKey, txnId, postUrl);
					} else {
						payUUPICallback.onUpiErrorReceived(UpiConstant.DEVICE_NOT_SUPPORTED_OR_MODULE_NOT_IMPORTED, launcher.activityReference.get().getString(R.string.payu_gpay_module_is_not_imported));
						// An unavailable module produces two calls in this order: the error first,
						// then availability false.
						payUUPICallback.isPaymentOptionAvailable(false, paymentName);
					}
					break;
				case PHONEPE:
					if (UpiUtils.isPaymentOptionAvailable(paymentName)) {
						PaymentHandler paymentHandlerPPINTENT = new PaymentHandlerFactory(paymentName).create();
						paymentHandlerPPINTENT.start(mActivity, mKey, txnId, postUrl);
					} else {
						payUUPICallback.onUpiErrorReceived(UpiConstant.DEVICE_NOT_SUPPORTED_OR_MODULE_NOT_IMPORTED, launcher.activityReference.get().getString(R.string.payu_phonepe_module_is_not_imported));
						payUUPICallback.isPaymentOptionAvailable(false, paymentName);
					}
					break;
				case SAMSUNGPAY:
					if (UpiUtils.isPaymentOptionAvailable(paymentName)) {
						SamsungPayHandler samsungPayHandler = (SamsungPayHandler) new PaymentHandlerFactory(paymentName).create();
						// Only the Samsung Pay handler is kept in the shared config; the Google
						// Pay and PhonePe handlers are referenced only within this call.
						UpiSdkConfig.SINGLETON.samsungPayHandler = samsungPayHandler;
						samsungPayHandler.start(mActivity, mKey, txnId, postUrl);
					} else {
						payUUPICallback.onUpiErrorReceived(UpiConstant.DEVICE_NOT_SUPPORTED_OR_MODULE_NOT_IMPORTED, launcher.activityReference.get().getString(R.string.payu_samsung_module_is_not_imported));
						payUUPICallback.isPaymentOptionAvailable(false, paymentName);

					}
					break;
				case UPI_COLLECT:
				case UPI_COLLECT_GENERIC:
				case UPI_INTENT:
					// These options need no separate module or handler, so they are reported
					// available without any check.
					payUUPICallback.isPaymentOptionAvailable(true, paymentName);
					break;
			}
		}else{
			payUUPICallback.onUpiErrorReceived(UpiConstant.NOT_PROVIDED_COMPLETE_INFO, mActivity.getString(R.string.please_provide_merchant_key_in_manifest));
		}

	}

}
