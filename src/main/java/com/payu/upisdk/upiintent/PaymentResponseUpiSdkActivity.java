/*
 * Runs one UPI payment attempt from start to final callback. onCreate reads a UpiConfig from the
 * intent and branches on its payment type. The collect types load a WebView that holds a
 * UpiWebBridge. The "intent" type lists the installed UPI apps and posts an initiate request whose
 * result arrives in onStatusResponse. That method merges the server's app list with the installed
 * apps and shows a picker; the chosen package goes to responseHandler.launchApp. onActivityResult
 * (request 101) then either opens a socket verification or passes the app's status to
 * responseHandler.handleResult. Outcomes reach the app through SINGLETON.callback. onDestroy
 * reports termination unless Upi.isRecreating was set, and the static activityRef lets dialog and
 * WebView callbacks reach the live instance.
 */
package com.payu.upisdk.upiintent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.payu.payuanalytics.analytics.PayUAnalytics;
import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;
import com.payu.socketverification.interfaces.PayUSocketEventListener;
import com.payu.socketverification.socket.SocketHandler;
import com.payu.socketverification.socket.SocketPaymentResponse;
import com.payu.socketverification.widgets.PayUProgressDialog;
import com.payu.upisdk.PackageListDialogFragment;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.Upi;
import com.payu.upisdk.R;
import com.payu.upisdk.UpiSdkConfig;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.handler.PhonePePaymentHandler;
import com.payu.upisdk.handler.TezPaymentHandler;
import com.payu.upisdk.listener.UpiResponseListener;
import com.payu.upisdk.factory.PaymentHandlerFactory;
import com.payu.upisdk.upi.UpiWebBridge;
import com.payu.upisdk.util.PayuLogger;
import com.payu.upisdk.util.UpiConstant;
import com.payu.upisdk.util.UpiUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.http.HostOverride;

import static com.payu.upisdk.UpiSdkConfig.SINGLETON;

/**
 * The type Payment response upi sdk activity.
 */
public class PaymentResponseUpiSdkActivity extends FragmentActivity implements PayUSocketEventListener, UpiResponseListener {
    /**
     * The Response handler.
     */
    UpiIntentLauncher responseHandler;
    /**
     * The Payment option.
     */
    private PaymentOption paymentOption;
    /**
     * Static referance of the activity
     */
    static WeakReference<PaymentResponseUpiSdkActivity> activityRef;
    /**
     * Post data
     */
    private String postData;
    /**
     * Return url
     */
    private static String returnUrl;
    /**
     * List to upi app.
     */
    ArrayList<UpiApp> filteredAppList, upiAppList;
    /**
     * The Web view.
     */
    private WebView webView;
    /**
     * Payment type
     */
    private String paymentType;
    /**
     * Flag for payuCollect
     */
    private boolean isCollectFlow;
    /**
     * Analytics
     */
    private PayUAnalytics analytics;
    /**
     * PayU Progress Dialog.
     */
    private PayUProgressDialog progressDialog;
    /**
     * the status Response.
     */
    private StatusResponse statusResponse;
    /**
     * The Socket payment response.
     */
    private SocketPaymentResponse socketResponse;
    /**
     * Upi config
     */
    private UpiConfig upiConfig;
    /**
     * Upi custom loader view
     */
    public static View dialogView;

    /**
     * Does nothing beyond super when the intent has no extras or no "upiConfig" parcelable; no
     * content view is set in that case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        /** Reads the upi config from the intent and starts the payment for its payment type.
         */
        if (getIntent() != null && getIntent().getExtras() != null) {
            // Every later step in this method depends on this parcelable; without it the activity
            // starts no payment.
            upiConfig = getIntent().getExtras().getParcelable("upiConfig");
            if (upiConfig != null) {
                postData= upiConfig.getPayuPostData();
                String key = upiConfig.getMerchantKey();
                String responseTimeOut = upiConfig.getMerchantResponseTimeout() + "";
                paymentType = upiConfig.getPaymentType();
                // Copies the global custom loader view into the config so that onSocketCreated can
                // later hand it to the socket verification.
                upiConfig.setProgressDialogCustomView(SINGLETON.progressDialogCustomView);

                // The opaque theme applies only to the two WebView collect types, and it must be
                // set before setContentView inflates the layout.
                if ("upi".equalsIgnoreCase(paymentType) || "upi_generic".equalsIgnoreCase(paymentType)) {
                    setTheme(R.style.upi_sdk_opaque_screen);
                }
                setContentView(R.layout.activity_payment_response);
                analytics = PayUAnalytics.getInstance(getApplicationContext(), "local_cache_analytics");

                // Static but weak, so showProgressDialog, the WebView client and the back dialog
                // can reach this instance without the static field keeping a destroyed activity
                // alive.
                activityRef = new WeakReference<>(PaymentResponseUpiSdkActivity.this);

                isCollectFlow = false;

                webView = findViewById(R.id.wvCollect);

                // paymentType must be non-null; toLowerCase is called on it here and in the switch
                // below.
                analytics.log(UpiUtils.buildEventPayload(getApplicationContext(), "payment_option", paymentType.toLowerCase(), upiConfig.getMerchantKey(), upiConfig.getTransactionID()));
                // Matching is case-insensitive: "TEZ" and "tez" take the same branch.
                switch (paymentType.toLowerCase()) {
                    case "tez":

                        paymentOption = PaymentOption.TEZ;
                        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Payment Started for TEZ >>> " +
                                paymentOption.getPackageName());
                        // When the module is not available, the app is told through
                        // onUpiErrorReceived and the activity stays open; SINGLETON.callback must
                        // be set, because it is dereferenced without a check.
                        if (UpiUtils.isPaymentOptionAvailable(paymentOption)) {
                            new TezPaymentHandler().makePayment(this, upiConfig);
                        } else {
                            //error with not imported module
                            UpiSdkConfig.SINGLETON.callback.onUpiErrorReceived(UpiConstant.DEVICE_NOT_SUPPORTED_OR_MODULE_NOT_IMPORTED, activityRef.get().getString(R.string.payu_gpay_module_is_not_imported));
                        }


                        break;
                    case "ppintent":
                        paymentOption = PaymentOption.PHONEPE;
                        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Payment Started for PhonePe >>> " + paymentOption.getPackageName());
                        // Unlike "tez", this branch starts the handler without an availability
                        // check.
                        new PhonePePaymentHandler().makePayment(this, upiConfig);
                        break;
                    case "upi":
                        isCollectFlow = true;
                        paymentOption = PaymentOption.UPI_COLLECT;
                        // The WebView must be set up before postDataToWebView, which does nothing
                        // while webView is null.
                        setupWebView();
                        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Payment Started for UpiCollect >>> " + paymentOption.getPackageName());
                        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "PostDataUpiSdk " + postData);
                        showProgressDialog();
                        // Posts the merchant post data from the config to the global post URL; the
                        // loader stays visible until the first page finishes.
                        postDataToWebView(UpiSdkConfig.SINGLETON.config.getPostUrl(), postData);
                        break;
                    case "upi_generic":
                        // Marks the next onDestroy as a recreation, so it skips onPaymentTerminate
                        // once and clears the flag.
                        Upi.isRecreating = true;
                        setupWebView();
                        showProgressDialog();

                        isCollectFlow = true;
                        // payment option
                        paymentOption = PaymentOption.UPI_COLLECT_GENERIC;
                        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Payment Started for UpiCollect >>> " + paymentOption.getPackageName());
                        // Both "postdata_collect" and "returnUrl" extras are required; if either
                        // is missing nothing is loaded and the loader shown above stays up.
                        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getStringExtra("postdata_collect") != null && getIntent().getStringExtra("returnUrl") != null) {
                            String postDataCollect = getIntent().getExtras().getString("postdata_collect");
                            // returnUrl is static, so the value survives this instance and is
                            // shared with later ones.
                            returnUrl = getIntent().getStringExtra("returnUrl");
                            postDataToWebView(returnUrl, postDataCollect);
                        }

                        break;
                    case "intent":
                        paymentOption = PaymentOption.UPI_INTENT;
                        // Created first because it is the listener for the network task below and
                        // the target of later launchApp and handleResult calls.
                        responseHandler = new UpiIntentLauncher(this, postData);
                        collectUpiApps();
                        responseHandler.prepare();
                        // Posts the payment data to initiate the intent flow
                        PayUNetworkAsyncTaskData taskData = new PayUNetworkAsyncTaskData();
                        taskData.setHttpMethod("POST");
                        // Appends the s2s flag to the post data; for example "a=1" becomes
                        // "a=1&txn_s2s_flow=2".
                        taskData.setPostData(String.valueOf(responseHandler.postData.concat("&txn_s2s_flow=2")));
                        taskData.setContentType("application/x-www-form-urlencoded");
                        taskData.setUrl(UpiSdkConfig.SINGLETON.config.getPostUrl());
                        // THREAD_POOL_EXECUTOR runs the request in parallel instead of on
                        // AsyncTask's default serial executor; the result goes to responseHandler,
                        // tagged "initiate".
                        new PayUNetworkAsyncTask(responseHandler, "initiate")
                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskData);
                        break;
                    case "sampay":
                        paymentOption = PaymentOption.SAMSUNGPAY;
                        // This type is handled entirely by the handler that PaymentHandlerFactory
                        // creates for the option.
                        new PaymentHandlerFactory(paymentOption).create().startPayment(this, postData);
                        break;
                    // Any other payment type starts no flow.
                    default:
                }
                // Publishes the chosen option globally, so code outside this activity can see
                // which flow is running.
                SINGLETON.paymentOption = paymentOption;
                // Logs the option's lowercased analytics key as the event key, with that key plus
                // "_launched" as the value.
                analytics.log(UpiUtils.buildEventPayload(getApplicationContext(), paymentOption.getAnalyticsKey().toLowerCase(), paymentOption.getAnalyticsKey().toLowerCase() + "_launched", upiConfig.getMerchantKey(), upiConfig.getTransactionID()));
            }
        }
    }


    /**
     * Initializes web view
     */
    private void setupWebView() {
        if (webView != null) {
            // JavaScript must be on for the loaded page to reach the bridge.
            webView.getSettings().setJavaScriptEnabled(true);
            // The page reaches the bridge through the global name "PayU", for example by calling
            // PayU.onPayuSuccess(response).
            webView.addJavascriptInterface(new UpiWebBridge(PaymentResponseUpiSdkActivity.this, analytics, upiConfig), "PayU");
            // Kept hidden until postDataToWebView makes it visible.
            webView.setVisibility(View.GONE);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Only defers to the default behaviour.
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // Every finished page, including redirects, dismisses the loader if it is
                    // still showing and the activity is not finishing.
                    if (progressDialog != null && progressDialog.isShowing() && !activityRef.get().isFinishing()) {
                        progressDialog.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Displays progress dialog
     */
    private void showProgressDialog() {

        // Created once and reused on later calls; it is bound to the instance held in activityRef.
        if (progressDialog == null) {
            progressDialog = new PayUProgressDialog(activityRef.get(), SINGLETON.progressDialogCustomView);
        }
        progressDialog.setCancelable(false);
        // The default PayU look is applied only when no custom loader view is configured.
        if (SINGLETON.progressDialogCustomView == null) {
            progressDialog.setPayUDialogSettings(activityRef.get());
        }
        progressDialog.show();
    }

    /**
     * Only request code 101 is handled here; any other request code reaches super and nothing
     * else.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 101) {
            PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Result code " + resultCode + " Dataa  " + data);
            // statusResponse must already have been set by onStatusResponse, because it is
            // dereferenced before the result is checked.
            PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Is UpiDisabled ... " + statusResponse.pushServiceConfig.getUpiPushDisabled());
            // Only RESULT_OK with data goes on to verification; any other outcome is treated as a
            // cancel.
            if (resultCode == RESULT_OK && data != null) {
                String result = data.getStringExtra("Status");
                analytics.log(UpiUtils.buildEventPayload(getApplicationContext(), paymentOption.getAnalyticsKey().toLowerCase() + "_payment_app_response", result,
                        upiConfig.getMerchantKey(), upiConfig.getTransactionID()));

                // "push_enabled" is logged whichever verification path is taken next.
                analytics.log(UpiUtils.buildEventPayload(getApplicationContext(), "upi_socket", "push_enabled", upiConfig.getMerchantKey(), upiConfig.getTransactionID()));
                // Only the exact string "0" selects socket verification; null or any other value
                // falls through to HTTP verification.
                if (statusResponse.pushServiceConfig.getUpiPushDisabled() != null && statusResponse.pushServiceConfig.getUpiPushDisabled().equals("0")) {
                    analytics.log(UpiUtils.buildEventPayload(getApplicationContext(), "verify_type", "socket", upiConfig.getMerchantKey(), upiConfig.getTransactionID()));

                    // Copies the reference id, the transaction id and the server's push settings
                    // into the socket request.
                    socketResponse = new SocketPaymentResponse();
                    socketResponse.setReferenceId(statusResponse.referenceId);
                    socketResponse.setTxnId(statusResponse.txnId);
                    socketResponse.setUpiPushDisabled(statusResponse.pushServiceConfig.getUpiPushDisabled());
                    socketResponse.setUpiServicePollInterval(statusResponse.pushServiceConfig.getUpiServicePollInterval());
                    socketResponse.setSdkUpiPushExpiry(statusResponse.pushServiceConfig.getSdkUpiPushExpiry());
                    socketResponse.setSdkUpiVerificationInterval(statusResponse.pushServiceConfig.getSdkUpiVerificationInterval());
                    socketResponse.setPushServiceUrl(statusResponse.pushServiceConfig.getPushServiceUrl());

                    // This activity is passed as both listeners, so onSocketCreated,
                    // getSocketResult, errorReceived and transactionCancelled all return here.
                    SocketHandler.getInstance().createSocket(socketResponse, this, this);
                } else {
                    analytics.log(UpiUtils.buildEventPayload(getApplicationContext(), "long_polling_from", "verify_using_http", upiConfig.getMerchantKey(), upiConfig.getTransactionID()));
                    // The UPI app's own "Status" extra is passed on unchanged.
                    responseHandler.handleResult(result, null);
                }

                PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Return " + result);
            } else {
                PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Cancel return");
                // Cancel is reported with no message.
                responseHandler.handleResult("cancel", null);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "OnDestroy ");
        // Clears the static loader view so it does not outlive this activity.
        dialogView = null;
        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Is recreating " + Upi.isRecreating);
        // onPaymentTerminate is skipped only for the destroy right after a recreation marked in
        // Upi.isRecreating, and that flag is consumed here.
        if (!Upi.isRecreating) {
            if (SINGLETON.callback != null) {
                SINGLETON.callback.onPaymentTerminate();
            }
        } else {
            Upi.isRecreating = false;
        }

    }

    /**
     * Post data to web view for PayU collect flow
     *
     * @param url      the url
     * @param postData the post data
     */
    private void postDataToWebView(String url, String postData) {

        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "URL web " + url);
        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Postdata web " + postData);
        // Does nothing when the layout has no WebView.
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            // getBytes() with no charset uses the platform default, which on Android is UTF-8.
            webView.postUrl(HostOverride.apply(url), postData.getBytes());
        }
    }

    @Override
    public final void onStatusResponse(StatusResponse upiStatusResponse) {
        // Stored even when null, so onActivityResult reads whatever the latest status was.
        statusResponse = upiStatusResponse;
        if (upiStatusResponse != null) {
            // Merchant info counts as present only when name, return URL, VPA and reference id are
            // all non-empty.
            boolean merchantInfo = !TextUtils.isEmpty(this.statusResponse.merchantName) &&
                    !TextUtils.isEmpty(this.statusResponse.returnUrl) &&
                    !TextUtils.isEmpty(this.statusResponse.merchantVpa) &&
                    !TextUtils.isEmpty(this.statusResponse.referenceId);
            if (merchantInfo) {
                // For "tez" the fixed package name is launched directly; any option other than TEZ
                // or UPI_INTENT does nothing here.
                if (paymentOption == PaymentOption.TEZ) {
                    responseHandler.launchApp("com.google.android.apps.nbu.paisa.user");
                } else if (paymentOption == PaymentOption.UPI_INTENT) {
                    returnUrl = upiStatusResponse.returnUrl;
                    filteredAppList = new ArrayList<>();
                    if (upiStatusResponse.appList != null && upiStatusResponse.appList.size() > 0) {
                        // Builds the picker order: for each server app, in server order, the
                        // matching installed apps are moved out of upiAppList with the server info
                        // copied in. For example, installed [A, B, C] and server [C, A] give [C,
                        // A] here, and B is appended below. Matching uses UpiApp.equals.
                        for (UpiApp serverApp : upiStatusResponse.appList) {
                            Iterator<UpiApp> iterator = upiAppList.iterator();
                            while (iterator.hasNext()) {
                                UpiApp installedApp = iterator.next();
                                if (installedApp.equals(serverApp)) {
                                    installedApp.serverInfo = serverApp.serverInfo;
                                    filteredAppList.add(installedApp);
                                    // Removing through the iterator avoids
                                    // ConcurrentModificationException; after the loop upiAppList
                                    // holds only the installed apps the server did not list.
                                    iterator.remove();
                                }
                            }
                        }
                    }

                    // filteredAppList is always non-null here; the leftover installed apps go
                    // after the server-ordered ones.
                    if (filteredAppList != null && upiAppList != null) {
                        filteredAppList.addAll(upiAppList);
                    }

                    PackageListDialogFragment bottomSheetDialog = PackageListDialogFragment.newInstance(filteredAppList, upiStatusResponse, upiConfig);

                    bottomSheetDialog.setStyle(DialogFragment.STYLE_NORMAL, R.style.UpiSdkFullScreenDialogStyle);
                    // The retained fragment survives configuration changes, so the picker is not
                    // rebuilt on rotation.
                    bottomSheetDialog.setRetainInstance(true);

                    bottomSheetDialog.show(getSupportFragmentManager(), "packageList");
                }
            } else if (upiStatusResponse.isUpiAvailable == 0) {
                String errorMessageBase64 = upiStatusResponse.errorMessage;
                if (!TextUtils.isEmpty(errorMessageBase64)) {
                    //The listing error is reported as a payment failure
                    String message = UpiUtils.base64Decode(upiStatusResponse.errorMessage);
                    // A null decode result falls back to the generic merchant-info error.
                    if (message != null) {
                        if (SINGLETON.callback != null) {
                            SINGLETON.callback.onPaymentFailure(message, null);
                        }
                        // Finishes whether or not a callback is registered.
                        finish();
                    } else { //For Base 64 decoding failure, the generic merchant info error is reported
                        reportMerchantInfoMissing();
                    }
                } else {
                    reportMerchantInfoMissing();
                }
            } else {
                reportMerchantInfoMissing();
            }
        } else {
            // A null status response is reported the same way as missing merchant info.
            reportMerchantInfoMissing();
        }


    }

    @Override
    public final void onAppSelected(String packageName) {
        if (upiConfig != null) {
            // Logs the chosen package under the option's key plus "_payment_app", only when a
            // config is present.
            analytics.log(UpiUtils.buildEventPayload(getApplicationContext(), paymentOption.getAnalyticsKey().toLowerCase() + "_payment_app", packageName, upiConfig.getMerchantKey(), upiConfig.getTransactionID()));
        }

        // Launches the app even when upiConfig is null.
        responseHandler.launchApp(packageName);
    }

    private void collectUpiApps() {
        upiAppList = new ArrayList<>();
        Intent intent = new Intent();
        intent.setData(Uri.parse("upi://pay?"));
        // MATCH_DEFAULT_ONLY limits the results to activities declaring the default category.
        List<ResolveInfo> activityList = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo info : activityList) {
            try {
                // A package that cannot be resolved is printed and skipped, so the list holds only
                // apps whose name and icon could be read.
                PackageInfo packageInfo = getPackageManager().getPackageInfo(info.activityInfo.packageName, 0);
                Drawable icon = getPackageManager().getApplicationIcon(packageInfo.applicationInfo);
                String name = getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
                upiAppList.add(new UpiApp(name, icon, packageInfo.packageName));
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Pay u socket interface method implementation
     *
     * @param paymentId        the payment id
     * @param pushData         the push data
     * @param status           the transaction status
     * @param isSocketTimedOut whether the socket timed out
     */
    @Override
    public void getSocketResult(String paymentId, String pushData, String status, boolean isSocketTimedOut) {
        // Only the exact status "success" is reported as success; every other status goes to
        // onPaymentFailure.
        if (status.equals("success")) {
            if (SINGLETON.callback != null) {
                analytics.log(UpiUtils.buildEventPayload(getApplicationContext(), "trxn_status_upi_sdk", "success_transaction", upiConfig.getMerchantKey(), upiConfig.getTransactionID()));
                // The push data is passed as the first argument and the second is always null.
                SINGLETON.callback.onPaymentSuccess(pushData, null);
            } else {
                PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Upi callback class should not be null onPaymentSuccess");
            }

        } else {
            if (SINGLETON.callback != null) {
                analytics.log(UpiUtils.buildEventPayload(getApplicationContext(), "trxn_status_upi_sdk", "failure_transaction", upiConfig.getMerchantKey(), upiConfig.getTransactionID()));
                SINGLETON.callback.onPaymentFailure(pushData, null);
            } else {
                PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Upi callback class should not be null onPaymentFailure");
            }

        }
        // Finishes in every case, whether or not a callback is registered.
        finish();
    }

    /**
     * Pay u socket interface method implementation
     *
     * @param errorCode    the error code
     * @param errorMessage the error message
     */
    @Override
    public void errorReceived(int errorCode, String errorMessage) {
        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Error Received " + errorMessage);
        // Error 1003 is turned into a cancel through a freshly created UpiIntentLauncher, which
        // replaces the current responseHandler.
        if (errorCode == 1003) {
            responseHandler = new UpiIntentLauncher(this, postData);
            responseHandler.handleResult("cancel", null);
        } else {
            if (SINGLETON.callback != null) {
                // Every other socket error is passed to the app unchanged, and the activity is not
                // finished here.
                SINGLETON.callback.onUpiErrorReceived(errorCode, errorMessage);
            } else {
                PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "Upi callback class should not be null onPaymentSuccess");
            }

        }
    }

    @Override
    public void transactionCancelled() {
        // Reported as a back-press cancel.
        onCancelled(true);
    }

    @Override
    public void onSocketCreated() {
        // Socket events can start only after the socket exists, so this waits for the creation
        // callback; it passes the merchant key, the transaction id and the custom loader view.
        SocketHandler.getInstance().startSocketEvents(upiConfig.getMerchantKey(), upiConfig.getTransactionID(), this,upiConfig.getProgressDialogCustomView());
    }

    @Override
    public final void onCancelled(boolean isBackPressed) {
        // true means a user cancel, reported as "cancel"; false means no usable app and collect
        // disabled, reported as "fail" with a message.
        if (isBackPressed) {
            if (upiConfig != null) {
                analytics.log(UpiUtils.buildEventPayload(getApplicationContext(), paymentOption.getAnalyticsKey().toLowerCase(), "back_button_cancel", upiConfig.getMerchantKey(), upiConfig.getTransactionID()));
            }
            responseHandler.handleResult("cancel", null);
        } else {
            if (upiConfig != null) {
                analytics.log(UpiUtils.buildEventPayload(getApplicationContext(), paymentOption.getAnalyticsKey().toLowerCase(), "No Upi apps present and collect disabled.", upiConfig.getMerchantKey(), upiConfig.getTransactionID()));
            }
            responseHandler.handleResult("fail", "No Upi apps present and collect disabled.");
        }
    }

    /**
     * Reports that the merchant info is missing back to the app
     */
    private void reportMerchantInfoMissing() {
        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + " Err 1002");
        if (SINGLETON.callback != null) {
            // Always reports code 1002, when a callback is registered, and then finishes.
            SINGLETON.callback.onUpiErrorReceived(1002, "MERCHANT_INFO_NOT_PRESENT");
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back only shows a confirmation; Ok finishes the
        // activity and Cancel keeps the payment running.
        AlertDialog.Builder alertDialogBuilder = UpiUtils.buildConfirmDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "getPayUUpiSdkCallback " +
                            " used when doing through Upi Sdk  " + SINGLETON.callback);

                    if (SINGLETON.callback != null) {
                        SINGLETON.callback.onBackApprove();
                    }

                    // Finishes through activityRef because "this" inside the listener is the
                    // listener, not the activity.
                    PaymentResponseUpiSdkActivity.activityRef.get().finish();
                } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                    dialog.dismiss();
                    // SINGLETON.callback must be set, because it is dereferenced here and at
                    // onBackButton without a check.
                    SINGLETON.callback.onBackDismiss();
                }
            }
        }, "Ok", "Cancel",
                getString(R.string.do_you_really_want_to_cancel_the_transaction));
        // The app receives the builder before create(), so it can change the dialog before it is
        // shown.
        SINGLETON.callback.onBackButton(alertDialogBuilder);
        alertDialogBuilder.create().show();
    }
}
