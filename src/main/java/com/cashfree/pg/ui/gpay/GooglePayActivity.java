/*
 * Runs a Google Pay UPI payment on top of the shared payment activity. onCreate sets the provider
 * and creates the payments client. Unless a result is already awaited, it then asks the client
 * whether UPI payment is ready: a ready answer calls startPayment with that provider, and a
 * negative one reports failure. handleResponse takes the "gpay" request string from a JSON object
 * and opens the Google Pay flow under request code 0. onActivityResult turns that flow's result
 * into verification, cancellation or a failure whose message is chosen by error code.
 */
package com.cashfree.pg.ui.gpay;

import sdk.payment.core.data.network.api.ProviderType;
import sdk.payment.core.tracking.SdkState;
import sdk.payment.core.ui.BasePaymentActivity;
import sdk.payments.internal.ui.listener.GooglePayReadyListener;

import android.content.Intent;
import android.os.Bundle;

import com.cashfree.pg.R;
import com.google.android.apps.nbu.paisa.inapp.client.api.PaymentsClient;
import com.google.android.apps.nbu.paisa.inapp.client.api.Wallet;
import com.google.android.apps.nbu.paisa.inapp.client.api.WalletUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayActivity extends BasePaymentActivity {
    public static final String TAG = GooglePayActivity.class.getName();

    public PaymentsClient paymentsClient;

    /**
     * Static reader for the provider field, used by the readiness callback to start the payment
     * with GPAY.
     */
    public static ProviderType.Provider getProvider(GooglePayActivity activity) {
        return activity.provider;
    }

    /**
     * Forwards the message and flag unchanged to reportFailure on the given activity, so the
     * anonymous readiness callback can report through it.
     */
    public static void notifyFailure(GooglePayActivity activity, String message, boolean flag) {
        activity.reportFailure(message, flag);
    }

    public static void failPayment(GooglePayActivity activity, String message, boolean flag) {
        activity.reportFailure(message, flag);
    }

    @Override
    public void handleResponse(JSONObject jsonObject) throws NoSuchAlgorithmException, JSONException {
        // org.json's getString throws JSONException when "gpay" is absent, and this method passes
        // it to its caller.
        String paymentDataRequestJson = jsonObject.getString("gpay");
        eventLogger.log(SdkState.Event.REDIRECT_OUTSIDE_THE_APP, this.toString(), null);
        // Request code 0 is the only request code that onActivityResult acts on.
        paymentsClient.loadPaymentData(GooglePayActivity.this, paymentDataRequestJson, 0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cleared for every result, before the request code is checked.
        waiting = false;
        switch (requestCode) {
            case 0:
                eventLogger.log(SdkState.Event.REDIRECT_BACK_TO_APP, this.toString(), null);
                switch (resultCode) {
                    case RESULT_OK:
                        String paymentString = "Payment Data " + WalletUtils.getPaymentDataFromIntent(data);
                        verifyPayment();
                        break;
                    case RESULT_CANCELED:
                        cancelPayment();
                        break;
                    // Error result of the payments client
                    case 1:
                        // A missing errorCode extra defaults to 8, which gives the internal-error
                        // message. For example, 409 gives "Buyer account error." and an unlisted 7
                        // keeps the generic "Unable to process payment.".
                        int errorCode = data.getIntExtra("errorCode", 8);
                        String failureMessage = "Unable to process payment.";
                        switch (errorCode) {
                            case 8:
                                failureMessage = "GPay Internal error. Unable to process payment.";
                                break;
                            case 405:
                                failureMessage = "Merchant account error.";
                                break;
                            case 409:
                                failureMessage = "Buyer account error.";
                                break;
                            case 10:
                                failureMessage = "Developer error.";
                                break;
                            case 412:
                                failureMessage = "Unsupported API version.";
                                break;
                            default:
                                String unknownError = "UNKNOWN_ERROR Status code : " + errorCode;
                        }
                        // The chosen message is logged under "failure_message" before the failure
                        // is reported with flag false.
                        eventLogger.log(SdkState.Event.GPAY_ERROR, this.toString(), Collections.singletonMap("failure_message", failureMessage));
                        reportFailure(failureMessage, false );
                        break;
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before the readiness check so that the callback's getProvider returns GPAY.
        provider = ProviderType.Provider.GPAY;

        setContentView(R.layout.activity_cfupipayment);
        BasePaymentActivity.dispatch(this, getPaymentData());
        paymentsClient = Wallet.getPaymentsClient();

        // Skips the readiness check while a result is awaited; the opened event below is logged
        // either way.
        if (!waiting) {
            JSONObject isReadyToPayJson = null;
            try {
                // Builds
                // {"apiVersion":2,"apiVersionMinor":0,"allowedPaymentMethods":[{"type":"UPI"}]},
                // so only UPI readiness is asked about.
                isReadyToPayJson =
                        new JSONObject()
                                .put("apiVersion", 2)
                                .put("apiVersionMinor", 0)
                                .put(
                                        "allowedPaymentMethods",
                                        new JSONArray()
                                                .put(
                                                        new JSONObject()
                                                                .put("type", "UPI"))
                                );

                // The completion listener gets a callback whose success path starts the payment
                // and whose failure path reports "Google Pay is not ready.".
                paymentsClient.isReadyToPay(this, isReadyToPayJson.toString()).addOnCompleteListener(new GooglePayReadyListener(new PaymentCallback() {
                    @Override
                    public void onSuccess() {
                        startPayment(getProvider(GooglePayActivity.this));
                    }

                    @Override
                    public void onFailure() {
                        notifyFailure(GooglePayActivity.this, "Google Pay is not ready.", false);
                    }
                }));

            } catch (JSONException e) {
                // Both caught exceptions report their message as a failure with flag false, so
                // creation still completes and logs the opened event.
                e.printStackTrace();
                reportFailure(e.getMessage(), false);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                reportFailure(e.getMessage(), false);
            }
        }

        eventLogger.log(SdkState.Event.GPAY_OPENED, this.toString(), null);
    }
}
