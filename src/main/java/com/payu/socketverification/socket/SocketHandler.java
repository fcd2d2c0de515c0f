/*
 * Keeps one process-wide instance that holds one payment's state between calls. createSocket
 * stores the payment and the activity; startSocketEvents then stores the key, txn id and listener,
 * shows the dialog and sends the first ask. Each answer arrives in onPayUNetworkAsyncTaskResponse,
 * which either schedules the next ask on the main-thread handler or ends the wait and reports. The
 * waiting flag is the one switch that stops the loop, whether on a final status, a timeout or a
 * cancel.
 */
package com.payu.socketverification.socket;

import android.app.Activity;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;
import com.payu.socketverification.interfaces.PayUNetworkAsyncTaskResponse;
import com.payu.socketverification.interfaces.PayUSocketEventListener;
import com.payu.socketverification.util.SdkUtils;
import com.payu.socketverification.widgets.PayUProgressDialog;


/**
 * Verifies a UPI payment with PayU's push service: asks it for the payment's status every poll
 * interval, behind a progress dialog, until the status is final or the push window has passed.
 * Cancelling the dialog cancels the wait.
 */
public class SocketHandler implements PayUNetworkAsyncTaskResponse {
    private static SocketHandler instance;

    /**
     * Uses the main looper, so delayed asks start on the main thread, the same thread as the task
     * callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SocketPaymentResponse payment;
    private Activity activity;
    private PayUSocketEventListener listener;
    private PayUProgressDialog progressDialog;
    private String merchantKey;
    private String txnId;
    /**
     * Based on uptimeMillis, so wall-clock changes don't move it, but it does not advance while
     * the device is in deep sleep.
     */
    private long deadline;
    /**
     * Checked before each ask and on each answer, so a reply that arrives after a cancel or a
     * final result is dropped.
     */
    private boolean waiting;

    public static synchronized SocketHandler getInstance() {
        if (instance == null) {
            instance = new SocketHandler();
        }
        return instance;
    }

    public void createSocket(SocketPaymentResponse payment, Activity activity, PayUSocketEventListener listener) {
        // For a null or empty URL, this reports error 1003 and stores nothing.
        if (TextUtils.isEmpty(payment.getPushServiceUrl())) {
            listener.errorReceived(1003, "Socket not created");
            return;
        }
        this.payment = payment;
        this.activity = activity;
        listener.onSocketCreated();
    }

    public void startSocketEvents(String merchantKey, String txnId, final PayUSocketEventListener listener, View progressView) {
        this.merchantKey = merchantKey;
        this.txnId = txnId;
        this.listener = listener;
        // Uses the activity from createSocket, so createSocket must run first.
        progressDialog = new PayUProgressDialog(activity, progressView);
        if (progressView == null) {
            progressDialog.setPayUDialogSettings(activity);
        }
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                waiting = false;
                listener.transactionCancelled();
            }
        });
        progressDialog.show();
        // The expiry is in seconds: "120" sets the deadline 120000 ms from now, and a null or
        // non-numeric value falls back to 300 s.
        deadline = SystemClock.uptimeMillis() + seconds(payment.getSdkUpiPushExpiry(), 300) * 1000;
        waiting = true;
        ask();
    }

    private void ask() {
        if (!waiting) {
            return;
        }
        PayUNetworkAsyncTaskData request = new PayUNetworkAsyncTaskData();
        request.setHttpMethod("POST");
        request.setContentType("application/x-www-form-urlencoded");
        request.setUrl(payment.getPushServiceUrl());
        request.setPostData("key=" + Uri.encode(merchantKey) + "&txnid=" + Uri.encode(txnId) + "&referenceId=" + Uri.encode(payment.getReferenceId()));
        // The pool executor lets this run beside other AsyncTasks instead of queuing behind them
        // on the serial default.
        new PayUNetworkAsyncTask(this, "push").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, request);
    }

    @Override
    public void onPayUNetworkAsyncTaskResponse(String tag, String response) {
        if (!waiting) {
            return;
        }
        // A failed request counts as "pending", so network errors keep the polling going until the
        // deadline.
        String status = response == null ? "pending" : SdkUtils.parseStatus(response);
        boolean timedOut = SystemClock.uptimeMillis() >= deadline;
        // Only "success" or "failure" ends the wait before the deadline. With interval "5" the
        // next ask follows 5000 ms later; an unparsable interval means 3 s.
        if (!"success".equals(status) && !"failure".equals(status) && !timedOut) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ask();
                }
            }, seconds(payment.getUpiServicePollInterval(), 3) * 1000);
            return;
        }
        // Cleared before reporting, so no later answer can report again.
        waiting = false;
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // On a timeout the status may be "pending" or any other non-final value, and pushData is
        // null if the last request failed.
        listener.getSocketResult(txnId, response, status, timedOut);
    }

    private static long seconds(String value, long fallback) {
        try {
            // Long.parseLong throws NumberFormatException for null too, so a missing setting also
            // takes the fallback.
            return Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
