// Stand-in for the Paytm native SDK (a billing SDK that no registry serves). It lists the
// installed UPI apps; a transaction it is asked to start fails with a generic error, since no
// Paytm service is there to pay through.
package net.one97.paytm.nativesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import net.one97.paytm.nativesdk.Utils.Server;
import net.one97.paytm.nativesdk.app.PaytmSDKCallbackListener;
import net.one97.paytm.nativesdk.dataSource.models.UpiIntentRequestModel;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

import java.util.ArrayList;

public class PaytmSDK {
    public static Server server = Server.PRODUCTION;
    static Context appContext;

    final PaytmSDKCallbackListener listener;

    PaytmSDK(PaytmSDKCallbackListener listener) {
        this.listener = listener;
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

    public void startTransaction(Activity activity, UpiIntentRequestModel request) {
        activity.runOnUiThread(() -> listener.onGenericError(0, "Paytm SDK stand-in: no transaction"));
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
        final PaytmSDKCallbackListener listener;

        public Builder(Context context, String mid, String orderId, String txnToken, double amount,
                       PaytmSDKCallbackListener listener) {
            this.listener = listener;
        }

        public Builder setLoggingEnabled(boolean enabled) {
            return this;
        }

        public Builder setMerchantCallbackUrl(String url) {
            return this;
        }

        public PaytmSDK build() {
            return new PaytmSDK(listener);
        }
    }
}
