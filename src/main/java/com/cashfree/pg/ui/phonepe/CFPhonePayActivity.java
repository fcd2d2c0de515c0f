/*
 * Runs a PhonePe app payment on top of the shared payment activity. onCreate checks that a usable
 * app is installed, copies its version code into the payment parameters and calls startPayment.
 * handleResponse opens the redirect URL from a JSON response in that app under request code 300.
 * The app's result sets userCancelled on cancellation and then either verifies or reports failure.
 * onStatusReceived passes a status to the base class after a cancel; otherwise it stores the
 * status and dispatches the message.
 */
package com.cashfree.pg.ui.phonepe;

import sdk.payments.internal.data.session.store.MapSessionStore;
import sdk.payment.core.data.network.api.ProviderType;
import sdk.payment.core.tracking.SdkState;
import sdk.payment.core.ui.BasePaymentActivity;
import sdk.payment.core.ui.wallet.AppInstallChecker;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.cashfree.pg.R;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CFPhonePayActivity extends BasePaymentActivity {
    /**
     * Set only by a cancelled app result, and read by onStatusReceived to choose its path.
     */
    public boolean userCancelled = false;

    @Override
    public void handleResponse(JSONObject response) throws JSONException {
        // The URL must sit at data → data → redirectURL; a missing key on this path makes org.json
        // throw JSONException out of the method.
        if (response.getJSONObject("data") != null &&
            response.getJSONObject("data").getJSONObject("data") != null &&
            response.getJSONObject("data").getJSONObject("data").getString("redirectURL") != null) {
            Intent applicationIntent = new Intent(Intent.ACTION_VIEW);
            String url = response.getJSONObject("data").getJSONObject("data").getString("redirectURL");
            applicationIntent.setData(Uri.parse(url));
            // Environment "TEST" pins the intent to the preprod package; any other value pins it
            // to the production package.
            applicationIntent.setPackage(getEnvironment().equals("TEST") ? "com.phonepe.app.preprod" : "com.phonepe.app");
            eventLogger.log(SdkState.Event.REDIRECT_OUTSIDE_THE_APP, this.toString(), null);
            startActivityForResult(applicationIntent, 300);
        } else {
            reportFailure("Unable to process payment.", false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 300) {
            eventLogger.log(SdkState.Event.REDIRECT_BACK_TO_APP, this.toString(), null);
            waiting = false;
            waiting = false;
            String result = "";
            if (data != null) {
                Bundle responseBundle = data.getExtras();
                if (responseBundle != null) {
                    // getString returns null when txnResult is missing, and the failure branch
                    // below replaces that null with a generic message.
                    result = responseBundle.getString("txnResult");
                    paymentParams.put("phonePeResponse", responseBundle.getString("txnResult"));
                }
            }
            if (resultCode == RESULT_OK) {
                String resultString = "Payment Data " + result;
                verifyPayment();
            } else if (resultCode == RESULT_CANCELED) {
                // A cancel still verifies, but the flag makes onStatusReceived defer to the base
                // handling.
                userCancelled = true;
                verifyPayment();
            } else {
                // Without any extras, result stays the empty string and is reported as is.
                if (result == null) {
                    result = "Unable to process payment.";
                }
                reportFailure(result, false);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cfupipayment);
        BasePaymentActivity.dispatch(this, getPaymentData());
        provider = ProviderType.Provider.PHONE_PE;

        eventLogger.log(SdkState.Event.PHONEPE_OPENED, this.toString(), null);

        // When a result is awaited, neither branch runs, so nothing is started or reported.
        if (!waiting && AppInstallChecker.isAppAvailable(this, getEnvironment(), paymentSession)) {
            String phonePeVersionCode = paymentSession.store.values.get("phonePeVersionCode");
            // An absent version code is sent as an empty string.
            paymentParams.put("phonePeVersionCode", phonePeVersionCode != null ? phonePeVersionCode : "");
            startPayment(provider);
        } else if (!waiting) {
            reportFailure("Valid PhonePe app doesn't exist.", false);
        }
    }

    @Override
    public void onStatusReceived(Map<String, String> message) {
        if (userCancelled) {
            super.onStatusReceived(message);
        } else {
            // The txStatus value is stored before the whole message is dispatched.
            setTxStatus(message.get("txStatus"));
            BasePaymentActivity.dispatch(this, message);
        }
    }
}
