// Stand-in for the Paytm native SDK (a billing SDK that no registry serves). It lists the
// installed UPI apps; a transaction it is asked to start ends unpaid (its callback hears
// TXN_FAILURE), unless a test's own call has marked the order paid (markPaid).
package net.one97.paytm.nativesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import net.one97.paytm.nativesdk.Utils.Server;
import net.one97.paytm.nativesdk.app.PaytmSDKCallbackListener;
import net.one97.paytm.nativesdk.dataSource.models.UpiIntentRequestModel;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;
import net.one97.paytm.nativesdk.transcation.model.TransactionInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class PaytmSDK {
    public static Server server = Server.PRODUCTION;
    static Context appContext;
    static final Set<String> PAID = new HashSet<>();

    final String orderId;
    final PaytmSDKCallbackListener listener;

    PaytmSDK(String orderId, PaytmSDKCallbackListener listener) {
        this.orderId = orderId;
        this.listener = listener;
    }

    /** A test's own call: the stand-in answers this order as paid. */
    public static void markPaid(String orderId) {
        PAID.add(orderId);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static void setServer(Server value) {
        server = value;
    }

    public static Object getPaymentsUtilRepository() {
        return null;
    }

    public static PaymentsHelper getPaymentsHelper() {
        return new PaymentsHelper();
    }

    /** The payment in the chosen UPI app; its outcome reaches the callback once the caller has returned. */
    public void startTransaction(Activity activity, UpiIntentRequestModel request) {
        JSONObject info = new JSONObject();
        boolean paid = PAID.contains(orderId);
        try {
            info.put("ORDERID", orderId).put("STATUS", paid ? "TXN_SUCCESS" : "TXN_FAILURE")
                    .put("RESPCODE", paid ? "01" : "227").put("RESPMSG", paid ? "Txn Success" : "not paid");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onTransactionResponse(new TransactionInfo(info)));
    }

    public void clear() {
    }

    /** The UPI apps on the device. */
    public static class PaymentsHelper {
        public ArrayList<UpiOptionsModel> getUpiAppsInstalled(Context context) {
            ArrayList<UpiOptionsModel> apps = new ArrayList<>();
            PackageManager pm = context.getPackageManager();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay"));
            for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
                apps.add(new UpiOptionsModel(String.valueOf(info.loadLabel(pm)), info));
            }
            return apps;
        }
    }

    public static class Builder {
        final String orderId;
        final PaytmSDKCallbackListener listener;

        public Builder(Context context, String mid, String orderId, String txnToken, double amount,
                       PaytmSDKCallbackListener listener) {
            this.orderId = orderId;
            this.listener = listener;
        }

        public Builder setLoggingEnabled(boolean enabled) {
            return this;
        }

        public Builder setMerchantCallbackUrl(String url) {
            return this;
        }

        public PaytmSDK build() {
            return new PaytmSDK(orderId, listener);
        }
    }
}
