/*
 * Runs a UPI intent payment through a small state machine held in the base class's state field.
 * onCreate starts at CREATE, and onResume acts on the state: CREATE starts the payment unless a
 * result is awaited, VERIFY verifies, CANCEL cancels, and any other state does nothing.
 * handleResponse stores the pay link and either launches a preselected UPI app directly or lists
 * the apps that can open the link in a bottom sheet. onActivityResult parses the app's response
 * into a new state, which the following onResume carries out.
 */
package com.cashfree.pg.ui.upi;

import sdk.payments.internal.data.session.store.MapSessionStore;
import sdk.payment.core.data.network.api.ErrorListener;
import sdk.payment.core.data.network.api.ProviderType;
import sdk.payment.core.data.network.api.ResponseListener;
import sdk.payment.core.data.network.api.UpiAppRequester;
import sdk.payment.core.tracking.SdkState;
import sdk.payment.core.ui.BasePaymentActivity;
import sdk.payment.core.ui.upi.AppComparator;
import sdk.payment.core.ui.upi.AppListAdapter;
import sdk.payment.core.ui.upi.AppRegistry;
import sdk.payment.core.ui.upi.CancelListener;
import sdk.payment.core.ui.upi.DismissListener;
import sdk.payment.core.ui.upi.ItemClickListener;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;

import com.cashfree.pg.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This activity is responsible for initiating the UPI Payment. It will retrieve apps that can handle UPI payment
 * and will display them inside a Bottom Sheet if any exist
 */
public class CFUPIPaymentActivity extends BasePaymentActivity {

    public static final String TAG = CFUPIPaymentActivity.class.getName();

    public BottomSheetDialog bottomSheet;

    public static boolean isWaiting(CFUPIPaymentActivity activity) {
        return activity.waiting;
    }

    /**
     * Sets the waiting flag and returns the value passed in; updateWaiting and changeWaiting do
     * the same.
     */
    public static boolean setWaiting(CFUPIPaymentActivity activity, boolean waiting) {
        activity.waiting = waiting;
        return waiting;
    }

    public static boolean updateWaiting(CFUPIPaymentActivity activity, boolean waiting) {
        activity.waiting = waiting;
        return waiting;
    }

    /**
     * Submits the chosen package, with the order and app ids from paymentParams, through
     * UpiAppRequester for the current environment; an absent id is put as null.
     */
    public final void selectUpiApp(String upiClientPackage) {
        final HashMap<String, String> params = new HashMap<>();
        params.put("appVersion", "1.5.1");
        params.put("appId", paymentParams.get("appId"));
        params.put("selectedApp", upiClientPackage);
        params.put("paymentMode", "UPI");
        params.put("orderId", paymentParams.get("orderId"));

        UpiAppRequester upiAppRequester = new UpiAppRequester();

        upiAppRequester.submit(getEnvironment(), params, new ResponseListener() {
            @Override
            public void onResponse(String response) {

            }
        }, new ErrorListener() {
            @Override
            public void onError(String error) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared and the return is logged for any request code, including 1001 from
        // handleResponse.
        waiting = false;
        eventLogger.log(SdkState.Event.REDIRECT_BACK_TO_APP, this.toString(), null);
        // Without a "response" extra, control goes straight to the VERIFY at the end.
        if (data != null && data.getExtras() != null && data.getExtras().get("response") != null) {
            String response = (String) data.getExtras().get("response");
            String[] paymentResponse = {};
            if (response != null) {
                // The response is an &-separated list of name=value pairs; for example,
                // "txnId=AB12&Status=FAILURE" yields status FAILURE and txnId AB12.
                paymentResponse = response.split("\\&");
            } else {
                String failureNote = "Unexpected Response";
                reportFailure(failureNote, false);
                state = PaymentState.FINISHED;
            }
            // Stays "FAILED" when no Status pair appears; a pair without '=' gives a null value.
            String status = "FAILED";
            String txnId = null;
            try {
                for (String item : paymentResponse) {
                    String[] parts = item.split("=");
                    // Names and values are URL-decoded as UTF-8; a malformed escape throws and is
                    // handled by the catch below.
                    String name = URLDecoder.decode(parts[0], "UTF-8");
                    String value = null;
                    if (parts.length > 1) {
                        value = URLDecoder.decode(parts[1], "UTF-8");
                    }
                    if (name.equalsIgnoreCase("Status")) {
                        status = value;
                    }
                    if (name.equalsIgnoreCase("txnId")) {
                        txnId = value;
                    }
                }
            } catch (Exception e) {
                // Any parsing error reports failure with flag true and ends in FINISHED.
                e.printStackTrace();
                String failureNote = "Unable to parse application response";
                reportFailure(failureNote, true);
                state = PaymentState.FINISHED;
                return;
            }
            // SUCCESS, in any letter case, goes straight to verification.
            if (status != null && status.equalsIgnoreCase("SUCCESS")) {
                state = PaymentState.VERIFY;
                return;
            }
            // The app comes from paymentParams, or else from the session store, where
            // handleResponse also saves it.
            String paymentApp = null;
            if (paymentParams.get("selectedApp") != null) {
                paymentApp = paymentParams.get("selectedApp");
            } else {
                String selectedApp = this.paymentSession.store.values.get("selectedApp");
                if (selectedApp != null) {
                    paymentApp = selectedApp;
                }
            }
            if (paymentApp != null && !paymentApp.isEmpty()) {
                // Only known packages get the txnId check; an unknown or missing app falls through
                // to VERIFY.
                if (AppRegistry.knownPackages.contains(paymentApp)) {
                    String pkgString = "Known App package:" + paymentApp;
                    // For a known app, a txnId absent from knownTxnIds (compared in lower case) is
                    // a failure, while a null or listed txnId counts as a cancel.
                    if (txnId != null && !AppRegistry.knownTxnIds.contains(txnId.toLowerCase())) {
                        String failureNote = "Payment failed in UPI app";
                        reportFailure(failureNote, false);
                        state = PaymentState.FINISHED;
                        return;
                    } else {
                        state = PaymentState.CANCEL;
                        return;
                    }
                }
            }
        }
        // Reached when there is no response extra or no rule above decided; onResume, which
        // Android calls after onActivityResult, then verifies.
        state = PaymentState.VERIFY;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfupipayment);
        provider = ProviderType.Provider.UPI;

        // An existing state is kept, so only an activity with no state yet starts at CREATE.
        if (state == null) {
            state = PaymentState.CREATE;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismiss the bottom sheet if it is still showing
        if (bottomSheet != null && bottomSheet.isShowing()) {
            bottomSheet.cancel();
            // Cleared so the cancelled dialog is not referenced again.
            bottomSheet = null;
        }
    }

    @Override
    public boolean onNavigateUp() {
        // Up navigation behaves as a back press and is reported as handled.
        onBackPressed();
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // state is non-null here because onCreate sets it before the first onResume; OPEN leaves a
        // shown bottom sheet untouched.
        switch (state) {
            case CREATE:
                // Avoids starting a second payment while an app launched by handleResponse is
                // still open.
                if (!waiting) {
                    startPayment(provider);
                }
                break;

            case VERIFY:
                verifyPayment();
                break;

            case CANCEL:
                cancelPayment();
                break;
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    public static boolean isAwaitingResult(CFUPIPaymentActivity activity) {
        return activity.waiting;
    }

    public static HashMap getPaymentParams(CFUPIPaymentActivity activity) {
        return activity.paymentParams;
    }

    public static boolean changeWaiting(CFUPIPaymentActivity activity, boolean waiting) {
        activity.waiting = waiting;
        return waiting;
    }

    /**
     * Opens the preselected UPI app for the pay link, or lists the UPI apps that can handle it in a BottomSheet
     */
    @Override
    public void handleResponse(JSONObject jsonObject) throws JSONException {
        final JSONObject jsonResponse = jsonObject;
        // getString throws JSONException if payLink is missing.
        paymentParams.put("payLink", jsonResponse.getString("payLink"));
        String payLink = "paylink = " + paymentParams.get("payLink");

        String paymentApp = null;
        paymentApp = paymentParams.get("upiClientPackage");
        // A nonempty upiClientPackage skips the list and targets that app directly.
        if (paymentApp != null && !paymentApp.isEmpty()) {
            selectUpiApp(paymentApp);
            eventLogger.log(SdkState.Event.UPI_APP_OPENED, this.toString(), null);
            Intent paymentIntent = new Intent();
            paymentIntent.setAction(Intent.ACTION_VIEW);
            Uri uri = Uri.parse(paymentParams.get("payLink"));
            paymentIntent.setData(uri);
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(paymentIntent, 0);
            boolean validApp = false;
            ResolveInfo paymentResInfo = null;
            // Takes the first activity that can open the pay link and belongs to the requested
            // package.
            for (ResolveInfo res : resInfo) {
                if (res.activityInfo.packageName.equals(paymentApp)) {
                    validApp = true;
                    paymentResInfo = res;
                    break;
                }
            }
            if (validApp) {
                // Pinning the component opens that activity without a chooser.
                paymentIntent.setClassName(paymentResInfo.activityInfo.packageName, paymentResInfo.activityInfo.name);
                paymentParams.put("selectedApp", paymentResInfo.activityInfo.packageName);
                // Saved in both places so onActivityResult can find the app from either one.
                paymentSession.store.values.put("selectedApp", String.valueOf(paymentResInfo.activityInfo.packageName));
                CharSequence activityName = getPackageManager().getApplicationLabel(paymentResInfo.activityInfo.applicationInfo);
                payLink = "Pre Selected app package: " + activityName.toString();
                // Set before launching so onResume does not start the payment again on return.
                waiting = true;
                startActivityForResult(paymentIntent, 1001);
                return;
            }
            String failureNote = "Upi client not found";
            // The requested package cannot open the link, so the flow ends.
            reportFailure(failureNote, false);
            state = PaymentState.FINISHED;
            return;
        }

        eventLogger.log(SdkState.Event.UPI_LIST_OPENED, this.toString(), null);

        Intent paymentIntent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(paymentParams.get("payLink"));
        paymentIntent.setData(uri);

        List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(paymentIntent, 0);

        // Filter out items that contain whatsapp in package name
        if (!resolveInfoList.isEmpty()) {
            Iterator iterator = resolveInfoList.iterator();
            while (iterator.hasNext()) {
                ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
                // The match is case-insensitive on a substring, so any package containing it is
                // dropped.
                if (resolveInfo.activityInfo.packageName.toLowerCase().contains("com.whatsapp")) {
                    iterator.remove();
                }
            }
        }

        // Sorted before display; the adapter and the click listener get this same list instance.
        Collections.sort(resolveInfoList, new AppComparator(this));
        if (resolveInfoList.size() > 0) {
            bottomSheet = new BottomSheetDialog(this);
            bottomSheet.setContentView(R.layout.cf_bottomsheet_layout);
            BottomSheetListView listView = (BottomSheetListView) bottomSheet.findViewById(R.id.listViewBtmSheet);
            AppListAdapter itemAdapter = new AppListAdapter(resolveInfoList, getPackageManager());
            listView.setAdapter(itemAdapter);
            bottomSheet.setOnDismissListener(new DismissListener(this));
            bottomSheet.setOnCancelListener(new CancelListener(this));
            listView.setOnItemClickListener(new ItemClickListener(this, resolveInfoList));
            bottomSheet.show();
            // OPEN makes onResume do nothing while the sheet handles the choice.
            state = PaymentState.OPEN;
        } else {
            String failureNote = "No UPI Apps found.";
            // After filtering, no app can open the link, so the flow ends as FINISHED.
            reportFailure(failureNote, false);
            state = PaymentState.FINISHED;
        }
    }
}
