// Stand-in for the Google Pay India in-app client (a payment service that no registry serves):
// Google Pay is not ready to pay here unless a test's own call sets readyToPay, and no payment sheet opens.
package com.google.android.apps.nbu.paisa.inapp.client.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.security.NoSuchAlgorithmException;

public class PaymentsClient {

    /** A test's own call: the device has Google Pay set up, ready to pay. */
    public static boolean readyToPay;

    public Task<Boolean> isReadyToPay(Context context, String request) throws NoSuchAlgorithmException {
        return Tasks.forResult(readyToPay);
    }

    public void loadPaymentData(Activity activity, String request, int requestCode) throws NoSuchAlgorithmException {
        throw new NoSuchAlgorithmException("Google Pay stand-in: no payment sheet");
    }
}
