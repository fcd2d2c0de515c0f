/*
 * Entry point for starting a payment. A caller gets the shared launcher from getInstance and may
 * set orientation, exit confirmation or a UPI app package. It then calls a start method, and each
 * one funnels into startPayment. startPayment picks the screen for the payment mode, writes the
 * source, stage, the caller's params and the token into the registered PaymentSession, and
 * launches that screen for a result. checkGooglePayReady and getUpiAppPackages are standalone
 * queries a caller can run first to decide which start method to offer.
 */
package com.cashfree.pg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import com.cashfree.pg.ui.amazonpay.AmazonPayActivity;
import com.cashfree.pg.ui.gpay.GooglePayActivity;
import com.cashfree.pg.ui.gpay.PaymentCallback;
import com.cashfree.pg.ui.phonepe.CFPhonePayActivity;
import com.cashfree.pg.ui.upi.CFUPIPaymentActivity;
import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;
import com.google.android.apps.nbu.paisa.inapp.client.api.Wallet;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import sdk.payments.internal.data.session.model.PaymentSession;
import sdk.payments.internal.registry.SessionRegistry;
import sdk.payment.core.tracking.SdkState;
import sdk.payment.core.ui.BasePaymentActivity;
import sdk.payments.internal.ui.listener.GooglePayReadyListener;

public class PaymentLauncher {

    public HashMap<String, String> params;
    /**
     * An empty string means no UPI app was chosen; startPayment copies it into the session only in
     * UPI mode and only when it is non-empty.
     */
    public String upiClientPackage;
    public PaymentSession paymentData;

    /**
     * Same value that startPayment passes as the literal 9919 to startActivityForResult, so the
     * calling activity can match the result in its own onActivityResult.
     */
    public static int REQUEST_CODE = 9919;

    public PaymentLauncher() {
        this.params = new HashMap<>();
        this.upiClientPackage = "";
        this.paymentData = new PaymentSession();
        SessionRegistry.register(paymentData);
    }

    /**
     * Creates the launcher lazily in SdkState.instance, and later calls return that object, so
     * settings made before a start call stay in its session.
     */
    public static PaymentLauncher getInstance() {
        if (SdkState.instance == null) {
            synchronized (PaymentLauncher.class) {
                SdkState.instance = new PaymentLauncher();

            }
        }
        return SdkState.instance;
    }

    public void setOrientation(int orientation) {
        // Zero is stored as "0" and every other value as "1"; for example, 2 becomes "1".
        paymentData.store.values.put("orientation", String.valueOf(orientation == 0 ? 0 : 1));
    }

    public void startAmazonPay(Activity activity, Map<String, String> params, String token, String stage) {
        this.startPayment(activity, params, token, stage, SdkState.PaymentMode.AMAZON_PAY);
    }

    public void startUpiPayment(Activity activity, Map<String, String> params, String token, String stage) {
        this.startPayment(activity, params, token, stage, SdkState.PaymentMode.UPI);
    }


    /**
     * Builds {"apiVersion":2,"apiVersionMinor":0,"allowedPaymentMethods":[{"type":"UPI"}]} and
     * asks the Google Pay client whether it can pay; the answer arrives later through
     * GooglePayReadyListener, which wraps the caller's callback.
     */
    public void checkGooglePayReady(Context context, PaymentCallback paymentCallback) {

        JSONObject isReadyToPayRequest = new JSONObject();
        try {
            isReadyToPayRequest.put("apiVersion", 2);
            isReadyToPayRequest.put("apiVersionMinor", 0);

            JSONArray allowedPaymentMethodsArray = new JSONArray();

            JSONObject upiObject = new JSONObject();
            upiObject.put("type", "UPI");
            allowedPaymentMethodsArray.put(upiObject);

            isReadyToPayRequest.put("allowedPaymentMethods", allowedPaymentMethodsArray);
            Wallet.getPaymentsClient().isReadyToPay(
                    context,
                    isReadyToPayRequest.toString()
            ).addOnCompleteListener(new GooglePayReadyListener(paymentCallback));
        } catch (JSONException e) {
            // Errors while building the request reach the callback at once through onFailure, and
            // no readiness check is sent.
            e.printStackTrace();
            paymentCallback.onFailure();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            paymentCallback.onFailure();
        }
    }

    public void startGooglePay(Activity activity, Map<String, String> params, String token, String stage) {
        this.startPayment(activity, params, token, stage, SdkState.PaymentMode.GPAY);
    }

    public void setUpiClientPackage(String packageName) {
        upiClientPackage = packageName;
    }

    public void setConfirmOnExit(boolean confirm) {
        paymentData.store.values.put("confirmOnExit", String.valueOf(confirm));
    }

    /**
     * Mode-specific values, source and stage are written first. The required keys are checked
     * next, and the method returns after showing an error on the first missing one, so nothing is
     * launched; only after that are params and the token copied in.
     */
    private void startPayment(Activity activity, Map<String, String> params, String token, String stage,
                              SdkState.PaymentMode paymentMode) {
        Intent intent;

        // Any other mode, such as NORMAL, opens the web checkout screen.
        if (paymentMode == SdkState.PaymentMode.UPI) {
            intent = new Intent(activity, CFUPIPaymentActivity.class);
            if (!upiClientPackage.equals("")) {
                paymentData.store.values.put("upiClientPackage", String.valueOf(upiClientPackage));
            }
        } else if (paymentMode == SdkState.PaymentMode.AMAZON_PAY) {
            intent = new Intent(activity, AmazonPayActivity.class);
            paymentData.store.values.put("paymentCode", "amazonpay");
        } else if (paymentMode == SdkState.PaymentMode.GPAY) {
            intent = new Intent(activity, GooglePayActivity.class);
            paymentData.store.values.put("paymentMode", "gpay");
        } else if (paymentMode == SdkState.PaymentMode.PHONE_PAY) {
            intent = new Intent(activity, CFPhonePayActivity.class);
        } else {
            intent = new Intent(activity, CFPaymentActivity.class);
        }

        // Cross-platform wrappers report their own source; everything else counts as the native SDK
        List<String> wrappers = Arrays.asList("flutter-android", "react-native-android", "cordova-android", "xamarin-android");
        // For example, source "react-native-android" is stored as given, while "ios" or no source
        // at all is stored as "app-sdk".
        if (params.containsKey("source") && wrappers.contains(params.get("source"))) {
            paymentData.store.values.put("source", String.valueOf(params.get("source")));
        } else {
            paymentData.store.values.put("source", "app-sdk");
        }
        paymentData.store.values.put("stage", String.valueOf(stage));
        String[] requiredParams = {"appId", "orderId", "orderAmount", "customerEmail", "customerPhone"};

        // Keys are checked in array order, so with both orderId and customerEmail missing, the
        // error names only orderId.
        for (String key : requiredParams) {
            if (!params.containsKey(key)) {
                BasePaymentActivity.showError(activity, key + " not provided");
                return;
            }
        }

        // Every caller key is copied through put, optional ones and source included.
        for (String key : params.keySet()) {
            paymentData.put(key, (Object) params.get(key));
        }

        paymentData.store.values.put("tokenData", String.valueOf(token));

        // An empty token ends the flow on the calling activity itself. It is finished with
        // RESULT_OK and a FAILED CashFreeResponse, and a freshly cleared session is attached in
        // place of paymentData.
        if (token.isEmpty()) {
            Intent res = new Intent();
            res.putExtra("type", "CashFreeResponse");
            res.putExtra("txStatus", SdkState.TransactionStatus.FAILED.name());
            res.putExtra("txMsg", "Please provide a valid token");
            activity.setResult(Activity.RESULT_OK, res);
            PaymentSession emptySession = new PaymentSession();
            emptySession.clear();
            emptySession.attach(activity);
            activity.finish();
            return;
        }

        // The session is attached and device details are stored before the screen starts, so the
        // launched activity can read them.
        paymentData.attach(activity);
        collectDeviceInfo(activity);
        activity.startActivityForResult(intent, 9919);

    }

    /**
     * No active network records NOT CONNECTED, a mobile network records Mobile, and any other
     * network type records Wifi; the app package name and ANDROID_ID are added as strings.
     */
    public void collectDeviceInfo(Context context) {
        if (paymentData != null) {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork == null) {
                paymentData.store.values.put("network_type", "NOT CONNECTED");
            } else {
                paymentData.store.values.put("network_type", activeNetwork.getType()
                        == ConnectivityManager.TYPE_MOBILE ? "Mobile" : "Wifi");
            }
            paymentData.store.values.put("package",
                    String.valueOf(context.getApplicationContext().getPackageName()));
            paymentData.store.values.put("android_id",
                    String.valueOf(Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID)));
        }
    }

    public String[] getUpiAppPackages(Context context) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("upi://pay"));
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> appsList = pm.queryIntentActivities(intent, 0);
        String[] appPackages = new String[appsList.size()];
        int i = 0;
        for (ResolveInfo resolveInfo : appsList) {
            appPackages[i] = resolveInfo.activityInfo.packageName;
            i++;
        }
        return appPackages;
    }

    /**
     * Runs the normal web checkout, then stores both colours in the session as strings; a null
     * colour becomes "null" through String.valueOf.
     */
    public void startColoredPayment(Activity activity, Map<String, String> params, String token, String stage, String color1, String color2) {
        startPayment(activity, params, token, stage, SdkState.PaymentMode.NORMAL);
        this.paymentData.store.values.put("color1", String.valueOf(color1));
        this.paymentData.store.values.put("color2", String.valueOf(color2));
    }

    /**
     * Works as startColoredPayment does, and also stores hideOrderId as "true" or "false".
     */
    public void startColoredPaymentHidingOrderId(Activity activity, Map<String, String> params, String token, String stage, String color1, String color2, boolean hideOrderId) {
        startPayment(activity, params, token, stage, SdkState.PaymentMode.NORMAL);
        this.paymentData.store.values.put("color1", String.valueOf(color1));
        this.paymentData.store.values.put("color2", String.valueOf(color2));
        this.paymentData.store.values.put("hideOrderId", String.valueOf(hideOrderId));
    }

}
