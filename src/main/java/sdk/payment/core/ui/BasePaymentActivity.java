/*
 * Subclasses implement handleResponse for their provider and call startPayment, verifyPayment,
 * cancelPayment or reportFailure. Every ending goes through ResponseHandler, which finishes the
 * activity, after which onTransactionStatus records the status. paymentParams is the one working
 * map: it starts as a copy of the session store, gains transactionId and txStatus as the flow goes
 * on, and supplies the fields of every request. The network callbacks shown here run on the main
 * thread.
 */
package sdk.payment.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import sdk.core.internal.data.logging.EventLogger;
import sdk.core.internal.data.network.rest.RestClientFactoryImpl;
import sdk.core.internal.ui.ResponseHandler;
import sdk.payment.core.data.network.api.ProviderType;
import sdk.payment.core.tracking.SdkState;
import sdk.payments.internal.data.session.model.PaymentSession;
import sdk.payments.internal.registry.SessionRegistry;

/**
 * A Cashfree payment screen. It reads the launcher's session into paymentParams, asks Cashfree to
 * start a provider's payment (api/v2/provider/init, whose transactionId it keeps, answered to
 * handleResponse), asks for the order's status (api/v2/order/status), and ends with the result
 * through the ResponseHandler.
 */
public abstract class BasePaymentActivity extends AppCompatActivity {

    /**
     * Saved by name across recreation; the only transition made in this class is to FINISHED, in
     * finishWith.
     */
    public enum PaymentState {
        CREATE, OPEN, VERIFY, CANCEL, FINISHED
    }

    /**
     * startPayment sends a copy of this map and verifyPayment picks fields from it, so later
     * changes do not affect a request already sent.
     */
    public HashMap<String, String> paymentParams = new HashMap<>();
    public PaymentSession paymentSession;
    public ProviderType.Provider provider;
    /** A payment app or page is open; its answer is awaited. */
    public boolean waiting;
    public PaymentState state;
    public EventLogger eventLogger = new EventLogger();
    public ResponseHandler responseHandler = new ResponseHandler();
    public String txStatus;

    /** Tells the user why a payment could not start. */
    public static void showError(Activity activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    /** Adds data to the screen's payment parameters. */
    public static void dispatch(BasePaymentActivity activity, Map<String, String> data) {
        if (data != null) {
            activity.paymentParams.putAll(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SessionRegistry.current is read once, here; a session registered later is not seen by
        // this screen.
        paymentSession = SessionRegistry.current != null ? SessionRegistry.current : new PaymentSession();
        paymentParams.putAll(paymentSession.store.values);
        if (paymentSession.store.values.containsKey("tokenData")) {
            // tokenData is also exposed as token, the field name the status request sends.
            paymentParams.put("token", paymentSession.store.values.get("tokenData"));
        }
        // Only waiting and state are restored; paymentParams is rebuilt from the session, so
        // values added after creation, such as transactionId, are not.
        if (savedInstanceState != null) {
            waiting = savedInstanceState.getBoolean("waiting");
            String saved = savedInstanceState.getString("state");
            state = saved == null ? null : PaymentState.valueOf(saved);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("waiting", waiting);
        outState.putString("state", state == null ? null : state.name());
    }

    /** The session's values. */
    public Map<String, String> getPaymentData() {
        return paymentSession.store.values;
    }

    /** "TEST" or "PROD". */
    public String getEnvironment() {
        return "PROD".equals(paymentParams.get("stage")) ? "PROD" : "TEST";
    }

    String baseUrl() {
        return new RestClientFactoryImpl().getBaseUrl(getEnvironment());
    }

    /** Asks Cashfree to start the provider's payment; its answer goes to handleResponse. */
    public void startPayment(ProviderType.Provider provider) {
        // The form is a copy, so adding provider leaves paymentParams unchanged.
        HashMap<String, String> form = new HashMap<>(paymentParams);
        form.put("provider", provider.name());
        // waiting stays true until either listener runs on the main thread.
        waiting = true;
        new RestClientFactoryImpl().getRequestExecutor().post(baseUrl() + "api/v2/provider/init", form, response -> {
            waiting = false;
            try {
                JSONObject json = new JSONObject(response);
                if (json.has("transactionId")) {
                    // transactionId is stored before handleResponse is called, so the subclass
                    // already finds it in paymentParams.
                    paymentParams.put("transactionId", json.getString("transactionId"));
                }
                handleResponse(json);
            } catch (Exception e) {
                reportFailure("Unable to process payment.", false);
            }
        }, error -> {
            waiting = false;
            // The error text, either an HTTP status with its body or an exception message, becomes
            // the txMsg of the FAILED result.
            reportFailure(error, false);
        });
    }

    /** The provider's start data. */
    public void handleResponse(JSONObject response) throws JSONException, NoSuchAlgorithmException {
    }

    /** Asks Cashfree for the order's status; the answer goes to onStatusReceived. */
    public void verifyPayment() {
        // Only appId, orderId and token are sent, and RestClient drops any of them whose value is
        // null.
        HashMap<String, String> form = new HashMap<>();
        form.put("appId", paymentParams.get("appId"));
        form.put("orderId", paymentParams.get("orderId"));
        form.put("token", paymentParams.get("token"));
        new RestClientFactoryImpl().getRequestExecutor().post(baseUrl() + "api/v2/order/status", form, response -> {
            try {
                JSONObject json = new JSONObject(response);
                HashMap<String, String> status = new HashMap<>();
                // The status JSON is flattened to strings, and every key in it becomes an extra of
                // the result intent.
                for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    status.put(key, json.optString(key));
                }
                onStatusReceived(status);
            } catch (JSONException e) {
                reportFailure("Unable to verify payment.", false);
            }
        }, error -> reportFailure(error, false));
    }

    /** The order's status from Cashfree ends the screen. */
    public void onStatusReceived(Map<String, String> status) {
        // handle calls finish before onTransactionStatus runs; finish only schedules the close, so
        // the call still happens. Unlike finishWith, this path leaves state unchanged.
        responseHandler.handle(this, status);
        onTransactionStatus(status.get("txStatus"));
    }

    public void setTxStatus(String txStatus) {
        this.txStatus = txStatus;
        // Stored both in the field and in paymentParams, so the value also goes out with the next
        // startPayment form.
        paymentParams.put("txStatus", txStatus);
    }

    public void cancelPayment() {
        finishWith(SdkState.TransactionStatus.CANCELLED, "Payment cancelled by user");
    }

    public void reportFailure(String message, boolean flag) {
        finishWith(SdkState.TransactionStatus.FAILED, message);
    }

    /**
     * Builds a three-field result from orderId, txStatus (the enum's name) and txMsg, e.g.
     * CANCELLED with "Payment cancelled by user". state becomes FINISHED before the activity is
     * finished.
     */
    void finishWith(SdkState.TransactionStatus status, String message) {
        state = PaymentState.FINISHED;
        HashMap<String, String> result = new HashMap<>();
        result.put("orderId", paymentParams.get("orderId"));
        result.put("txStatus", status.name());
        result.put("txMsg", message);
        responseHandler.handle(this, result);
        onTransactionStatus(status.name());
    }

    /** The final status of the transaction, for subclasses that track it. */
    public void onTransactionStatus(String txStatus) {
        // Stores the status without touching paymentParams, unlike setTxStatus.
        this.txStatus = txStatus;
    }
}
