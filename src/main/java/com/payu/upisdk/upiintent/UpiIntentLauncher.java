/*
 * Works in two roles. launch, called by the host, stores the callback and progress view in the
 * shared SINGLETON and opens PaymentResponseUpiSdkActivity. An instance built on that activity
 * then parses the post data with prepare, receives network answers tagged INITIATE or VERIFY,
 * opens the chosen UPI app and reports the verified result. launchApp reads both params and
 * statusResponse, so prepare and an INITIATE answer must come first. Each outcome calls
 * SINGLETON.callback and then finishes the activity.
 */
package com.payu.upisdk.upiintent;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;
import com.payu.socketverification.interfaces.PayUNetworkAsyncTaskResponse;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.listener.UpiResponseListener;
import com.payu.upisdk.util.UpiConstant;
import com.payu.upisdk.util.UpiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import static com.payu.upisdk.UpiSdkConfig.SINGLETON;

/**
 * Starts a payment screen for a config; on that screen, runs the intent flow's server side: hears
 * the initiate answer, launches the chosen UPI app and checks the payment's status with the server.
 */
public class UpiIntentLauncher implements PayUNetworkAsyncTaskResponse {
    /**
     * Weak, so a pending network task does not keep a closed screen alive; answers that arrive
     * after it is gone are dropped.
     */
    public WeakReference<Activity> activityReference;
    public String txnId;
    String postData;
    /**
     * Query parameters of postData, filled by prepare; handleResult fills them itself if prepare
     * has not run.
     */
    private HashMap<String, String> params;
    /**
     * The last INITIATE answer; null until it arrives or when it could not be parsed.
     */
    private StatusResponse statusResponse;

    /**
     * Without an activity this instance suits launch only, since the other methods read
     * activityReference.
     */
    public UpiIntentLauncher() {
    }

    public UpiIntentLauncher(Activity activity, String postData) {
        this.activityReference = new WeakReference<>(activity);
        this.postData = postData;
    }

    /** Opens the payment screen; the outcome goes to the callback. */
    public void launch(PayUUPICallback callback, Activity activity, UpiConfig upiConfig) {
        // Stored globally because the activity started below reports the outcome, and finish reads
        // the callback from SINGLETON.
        SINGLETON.callback = callback;
        SINGLETON.progressDialogCustomView = upiConfig.getProgressDialogCustomView();
        UpiUtils.configureServiceUrls(activity);
        // The config travels as an intent extra, so UpiConfig has to be Parcelable or
        // Serializable.
        activity.startActivity(new Intent(activity, PaymentResponseUpiSdkActivity.class).putExtra(UpiConstant.UPI_CONFIG, upiConfig));
    }

    /** Reads the payment's parameters from the post data. */
    public void prepare() {
        params = UpiUtils.parseQueryParams(postData);
        // txnId keys both the verify request and the lookup in its answer.
        txnId = params.get(UpiConstant.TXNID);
    }

    @Override
    public void onPayUNetworkAsyncTaskResponse(String tag, String response) {
        Activity activity = activityReference.get();
        // isFinishing also drops answers that arrive while the screen is closing, so nothing is
        // delivered to a departing activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (UpiConstant.INITIATE.equals(tag)) {
            // Kept for launchApp even when null; the listener decides what to show.
            statusResponse = StatusResponse.parse(response);
            ((UpiResponseListener) activity).onStatusResponse(statusResponse);
        } else {
            // Every tag other than INITIATE is handled as the VERIFY answer.
            reportStatus(response);
        }
    }

    /** Pays with the app of the package: a UPI pay link to the merchant, for the result 101. */
    public void launchApp(String packageName) {
        // The amount comes from the merchant's post data, while the payee, transaction and
        // reference ids come from the server's answer; the merchant name is URI-encoded before it
        // goes in.
        String uri = UpiUtils.buildUpiUri(statusResponse.merchantVpa, Uri.encode(statusResponse.merchantName), params.get(UpiConstant.AMOUNT),
                statusResponse.txnId, statusResponse.referenceId, "INR");
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        // setPackage sends the link to that app alone instead of offering a chooser.
        intent.setPackage(packageName);
        // Request code 101 lets the activity's onActivityResult recognise the app's return.
        activityReference.get().startActivityForResult(intent, 101);
    }

    /**
     * The app's or the screen's word on the payment. A message ends it as failed at once; otherwise
     * the server's status of the transaction decides.
     */
    public void handleResult(String status, String message) {
        // Any non-null message, even an empty one, fails the payment at once with that message as
        // the result, and no server check follows.
        if (message != null) {
            finish(false, message);
            return;
        }
        // Makes sure the key and txnId exist for the request even when prepare was not called.
        if (params == null) {
            prepare();
        }
        PayUNetworkAsyncTaskData request = new PayUNetworkAsyncTaskData();
        request.setHttpMethod("POST");
        request.setContentType("application/x-www-form-urlencoded");
        request.setUrl(SINGLETON.config.getWebServiceUrl());
        // The verify_payment command with var1 set to the transaction id; both values are
        // URI-encoded as form fields.
        request.setPostData("key=" + Uri.encode(params.get(UpiConstant.KEY)) + "&command=verify_payment&var1=" + Uri.encode(txnId));
        // The thread-pool executor lets this run beside other AsyncTasks instead of queuing behind
        // them on the serial default. The answer comes back through
        // onPayUNetworkAsyncTaskResponse.
        new PayUNetworkAsyncTask(this, UpiConstant.VERIFY).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    private void reportStatus(String response) {
        JSONObject transaction = null;
        try {
            // Expects {"transaction_details": {txnId: {...}}}; if any level is missing, the method
            // throws and transaction stays null.
            transaction = response == null ? null : new JSONObject(response).getJSONObject("transaction_details").getJSONObject(txnId);
        } catch (JSONException e) {
            // no status of this transaction: not paid
        }
        // Paid only when that transaction's status equals "success" in any case: "SUCCESS" pays,
        // "pending" fails. The result passed on is the transaction object, or the raw answer
        // (possibly null) when none was found.
        finish(transaction != null && "success".equalsIgnoreCase(transaction.optString("status")),
                transaction != null ? transaction.toString() : response);
    }

    private void finish(boolean paid, String payuResponse) {
        // With no callback set, the screen still closes but reports nothing.
        if (SINGLETON.callback != null) {
            if (paid) {
                // merchantResponse is always null in this flow.
                SINGLETON.callback.onPaymentSuccess(payuResponse, null);
            } else {
                SINGLETON.callback.onPaymentFailure(payuResponse, null);
            }
        }
        activityReference.get().finish();
    }

}
