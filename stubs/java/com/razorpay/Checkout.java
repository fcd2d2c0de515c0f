// Stand-in for Razorpay Checkout (a billing service, not rebuilt here): no checkout screen and no
// server. It keeps the options each checkout is opened with, and answers the opening activity, if it is
// a PaymentResultListener, on the main thread: an error (not paid) unless a test's own call marked the
// order paid.
package com.razorpay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class Checkout {

    private static final List<JSONObject> opened = new ArrayList<>();
    private static final Set<String> paidOrders = new HashSet<>();

    private String keyId;

    public static void preload(Context context) {
    }

    public void setKeyID(String keyId) {
        this.keyId = keyId;
    }

    public void setImage(int image) {
    }

    public void open(final Activity activity, final JSONObject options) {
        final String order = options.optString("order_id");
        synchronized (Checkout.class) {
            opened.add(options);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!(activity instanceof PaymentResultListener)) {
                    return;
                }
                PaymentResultListener listener = (PaymentResultListener) activity;
                if (keyId == null || keyId.isEmpty()) {
                    listener.onPaymentError(1, "no key id");
                } else if (isPaid(order)) {
                    listener.onPaymentSuccess("pay_" + UUID.randomUUID().toString().replace("-", "").substring(0, 14));
                } else {
                    listener.onPaymentError(0, "payment not completed");
                }
            }
        });
    }

    /** A test's own call: checkouts for this order are paid from now on. */
    public static synchronized void markPaid(String orderId) {
        paidOrders.add(orderId);
    }

    private static synchronized boolean isPaid(String orderId) {
        return paidOrders.contains(orderId);
    }

    /** The options of each checkout opened so far. */
    public static synchronized List<JSONObject> opened() {
        return new ArrayList<>(opened);
    }
}
