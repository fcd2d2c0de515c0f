/*
 * Receives calls from script running in a WebView page and turns them into the final result of the
 * hosting Activity. The onPayuSuccess and onPayuFailure calls record the outcome in successFlag
 * and payuResponse and start a countdown. The onSuccess and onFailure calls record responseData
 * and finish at once. If neither arrives, the countdown's expiry finishes instead.
 * finishWithResult cancels the countdown, reports both strings to the global SINGLETON.callback as
 * success or failure, resets the config's payment type to "none" and finishes the Activity.
 * Methods annotated with @JavascriptInterface run on a WebView background thread, which is why
 * every step that touches the Activity is posted with runOnUiThread.
 */
package com.payu.upisdk.upi;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.payu.payuanalytics.analytics.PayUAnalytics;
import com.payu.upisdk.R;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.util.PayuLogger;
import com.payu.upisdk.util.UpiUtils;

import static com.payu.upisdk.UpiSdkConfig.SINGLETON;

public final class UpiWebBridge {
    /**
     * The Activity.
     */
    Activity activity;
    /**
     * Used only by logAnalytics, which swallows any exception it raises.
     */
    private PayUAnalytics analytics;
    /**
     * The Success flag.
     */
    Boolean successFlag = false;
    /**
     * The Response data.
     */
    String responseData;
    /**
     * The Payu response.
     */
    String payuResponse;
    /**
     * The Upi config.
     */
    UpiConfig upiConfig;
    /**
     * Count down timer
     */
    private CountDownTimer timeoutTimer;

    /**
     * Instantiates a new Upi web bridge.
     *
     * @param activity  the activity
     * @param analytics the analytics logger
     * @param upiConfig the upi config
     */
    public UpiWebBridge(Activity activity, PayUAnalytics analytics, UpiConfig upiConfig) {
        // The same activity and config are shared with the WebView host; the bridge finishes that
        // activity and mutates that config's payment type.
        this.activity = activity;
        this.analytics = analytics;
        this.upiConfig = upiConfig;
    }

    /**
     * Web bridge called by the loaded page on failure.
     *
     * @param response the response
     */
    @JavascriptInterface
    public final void onFailure(String response) {
        // Only responseData changes here; successFlag keeps whatever an earlier onPayu* call set,
        // so onPayuSuccess followed by onFailure still reports onPaymentSuccess, with both
        // strings.
        responseData = response;
        finishWithResult();
    }


    /**
     * Web bridge called by the loaded page. Do not change the method-name.
     */
    @JavascriptInterface
    public final void onPayuFailure(String response) {
        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "onPayuFailure " + response);
        // The null check guards only the flag and response assignment; the countdown below starts
        // even when activity is null.
        if (activity != null) {
            logAnalytics("trxn_status_upi_sdk", "failure_transaction");
            successFlag = false;
            payuResponse = response;
        }
        // Nothing is reported yet; the page has until the merchant response timeout to call
        // onSuccess or onFailure, and either call cancels this countdown.
        startTimeoutTimer();
    }

    /**
     * Web bridge called by the loaded page. Do not change this method-name.
     */
    @JavascriptInterface
    public final void onSuccess() {
        // Delegates with an empty response, so the success path is the same as the one-argument
        // call.
        onSuccess("");
    }

    /**
     * Web bridge called by the loaded page. Do not change this method-name.
     */
    @JavascriptInterface
    public final void onPayuSuccess(String response) {
        // Set before the countdown starts, because finishWithResult reads this flag to choose
        // onPaymentSuccess over onPaymentFailure.
        successFlag = true;
        logAnalytics("trxn_status_upi_sdk", "success_transaction");
        payuResponse = response;
        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "onPayUSucess " + response);
        startTimeoutTimer();
    }

    /**
     * Logs analytics
     *
     * @param key   the event key
     * @param value the event value
     */
    private void logAnalytics(String key, String value) {
        try {
            // Empty values are skipped; the value is lowercased, and no merchant key or
            // transaction id is attached (both passed as null).
            if (!TextUtils.isEmpty(value)) {
                analytics.log(UpiUtils.buildEventPayload(activity.getApplicationContext(), key, value.toLowerCase(), null, null));
            }
        } catch (Exception e) {
            // Any exception, including one from a null activity or analytics, is printed and not
            // rethrown, so a logging failure never interrupts the bridge call.
            e.printStackTrace();
        }
    }

    /**
     * Web bridge called by the loaded page on success.
     *
     * @param initiatePaymentResponse the initiate payment response
     */
    @JavascriptInterface
    public final void onSuccess(String initiatePaymentResponse) {
        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "onSuccess " + initiatePaymentResponse);
        // payuResponse is not touched here; if no onPayu* call came first it is still null when
        // reported.
        responseData = initiatePaymentResponse;
        finishWithResult();
    }

    /**
     * Web bridge called by the loaded page on cancel, without a response.
     */
    @JavascriptInterface
    public final void onCancel() {
        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "onCancel ");
        onCancel("");
    }

    /**
     * Web bridge called by the loaded page on cancel.
     * Do not change this method-name.
     */
    @JavascriptInterface
    public final void onCancel(final String response) {
        PayuLogger.logVerbose("Class Name: " + this.getClass().getCanonicalName() + "onCancel " + response);
        // Checked once on the bridge thread to avoid posting for a closing activity, and again
        // inside the runnable because the activity may start finishing before the runnable runs.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (activity != null && !activity.isFinishing()) {
                        Intent intent = new Intent();
                        // The caller receives RESULT_CANCELED with the page's response under the
                        // cb_result resource key; the config's payment type is reset before
                        // finishing, as in finishWithResult.
                        intent.putExtra(activity.getString(R.string.cb_result), response);
                        activity.setResult(Activity.RESULT_CANCELED, intent);
                        upiConfig.setPaymentType("none");
                        activity.finish();
                    }
                }
            });
        }
    }

    /**
     * Start a timer. Call finish transaction when timer is finished.
     */
    private void startTimeoutTimer() {
        // Duration comes from the global config's merchant response timeout in milliseconds; the
        // 1000 ms tick interval has no effect because onTick is empty, so only onFinish matters.
        timeoutTimer = new CountDownTimer(SINGLETON.config.getMerchantResponseTimeout(), 1000) {
            @Override
            public final void onFinish() {
                if (activity != null && !activity.isFinishing()) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            if (activity != null && !activity.isFinishing()) {
                                // The timeout path reports whatever successFlag and payuResponse
                                // hold, with responseData still null unless the page sent it.
                                finishWithResult();
                            }
                        }
                    });
                }
            }

            // Progress ticks are ignored.
            @Override
            public final void onTick(long millisUntilFinished) {
            }
        };
        timeoutTimer.start();
    }

    /**
     * Finish transaction and show transaction response.
     */
    final void finishWithResult() {
        // Cancelled first so that a pending timeout cannot run this method a second time after the
        // page has already reported.
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public final void run() {
                    if (activity != null && !activity.isFinishing()) {
                        // Both branches pass payuResponse first and responseData second.
                        if (successFlag) {
                            if (SINGLETON.callback != null) {
                                SINGLETON.callback.onPaymentSuccess(payuResponse, responseData);
                            } else {
                                // With no registered callback the result is only logged, but the
                                // activity still finishes below.
                                PayuLogger.logVerbose("Class Name: " + this.getClass()
                                        .getCanonicalName() + "No PayUUpiSdkCallback found,used when trying payment through CB, please assign a callback: com.payu.upisdk.UpiData.setPayUPICallback(PayUUPICallback payUPICallback)");
                            }
                        } else {
                            if (SINGLETON.callback != null) {
                                SINGLETON.callback.onPaymentFailure(payuResponse, responseData);
                            } else {
                                PayuLogger.logVerbose("Class Name: " + this.getClass()
                                        .getCanonicalName() + "No PayUUpiSdkCallback found,used when trying payment through UPI SDK, please assign a callback: com.payu.upisdk.UpiData.setPayUPICallback(PayUUPICallback payUPICallback)");
                            }
                        }
                        // Runs in both branches, so every finish through this method leaves the
                        // config's payment type as "none".
                        upiConfig.setPaymentType("none");
                        activity.finish();
                    }
                }
            });
        }
    }
}
