// Stand-in for the Google Pay India in-app client (a payment service that no registry serves): no
// payment sheet opens. Google Pay is not ready to pay, and a payment answers cancelled (not paid),
// unless a test's own call says otherwise: setReadyToPay(true), approvePayments(true).
package com.google.android.apps.nbu.paisa.inapp.client.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.lang.reflect.Method;
import java.security.NoSuchAlgorithmException;

public class PaymentsClient {
    static boolean ready;
    static boolean approves;

    /** A test's own call: whether Google Pay is ready to pay. */
    public static void setReadyToPay(boolean value) {
        ready = value;
    }

    /** A test's own call: whether the user approves the payments asked from now on. */
    public static void approvePayments(boolean value) {
        approves = value;
    }

    public Task<Boolean> isReadyToPay(Context context, String request) throws NoSuchAlgorithmException {
        return Tasks.forResult(ready);
    }

    /** The sheet's answer reaches the activity's onActivityResult on the main thread. */
    public void loadPaymentData(Activity activity, String request, int requestCode) throws NoSuchAlgorithmException {
        final boolean paid = approves;
        final Intent data = paid ? new Intent().putExtra("paymentData", request) : null;
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                result.setAccessible(true);
                result.invoke(activity, requestCode, paid ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
    }
}
