/*
 * Starts a payment in an external payment app and falls back to a web payment page when that app
 * cannot be launched. init stores the Activity that starts the payment, and initPay chooses
 * between the staging and production gateway URLs, so both should run before invokePay. invokePay
 * reads the installed app's version name and compares it with 8.6.0 to pick which screen and which
 * layout of extras to send.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.util.regex.Pattern;

public class DokyPayHelper {

    private static final String TAG = "DokyPayHelper";
    /**
     * Defaults to false, so without initPay the production URL is used.
     */
    private static boolean isDebug;
    private  static Context mCtx;
    private static final int PAY_REQUEST_CODE = 10000;
    private static WebView webView;

    public static void initPay(boolean debug) {
        isDebug = debug;

    }

    public static void init(Context ctx) {

        mCtx = ctx;

    }

    public static String getUrl() {
        String url = "";
        if (isDebug) {
            url = "https://securegw-stage.paytm.in/theia/api/v1/showPaymentPage";
        }else {
            url = "https://securegw.paytm.in/theia/api/v1/showPaymentPage";
        }

        return url;
    }

    public static void invoke() {
        DeviceHelper.showText("invoke");
    }

    public static void invokePaytm(String amount, String token, String mid, String order) {
        invokePay(amount, token, mid, order, null);
    }
    public static void invokePay(String amount, String token, String mid, String order, String callbackUrl) {
        try {
            String paytmVersion = getPayVersion(mCtx);

            Intent intent = new Intent();
            // If the app is not installed its version is null, which versionCompare treats as
            // newer (1). The new-layout branch is then taken, startActivityForResult throws
            // ActivityNotFoundException, and the web fallback runs.
            if (versionCompare(paytmVersion, "8.6.0") < 0) {
                Bundle bundle4OldVersions = new Bundle();
                // Double.valueOf throws NumberFormatException for a non-numeric amount. Only
                // ActivityNotFoundException is caught, so that exception reaches the caller.
                bundle4OldVersions.putDouble("nativeSdkForMerchantAmount", Double.valueOf(amount));
                bundle4OldVersions.putString("orderid", order);
                bundle4OldVersions.putString("txnToken", token);
                bundle4OldVersions.putString("mid", mid);

                intent.setComponent(new ComponentName("net.one97.paytm", "net.one97.paytm.AJRJarvisSplash"));
                intent.putExtra("paymentmode", 2);
                intent.putExtra("bill", bundle4OldVersions);
            } else {
                intent.setComponent(new ComponentName("net.one97.paytm", "net.one97.paytm.AJRRechargePaymentActivity"));
                intent.putExtra("paymentmode", 2);
                intent.putExtra("enable_paytm_invoke", true);
                intent.putExtra("paytm_invoke", true);
                intent.putExtra("price", amount);
                intent.putExtra("nativeSdkEnabled", true);
                intent.putExtra("orderid", order);
                intent.putExtra("txnToken", token);
                intent.putExtra("mid", mid);
            }

            ((Activity)mCtx).startActivityForResult(intent, PAY_REQUEST_CODE);
        }catch (ActivityNotFoundException e) {
            // The query carries mid and order twice, under two spellings of the keys:
            // "?mid=M&orderId=O&MID=M&txnToken=T&ORDER_ID=O".
            String url = getUrl();
            url += "?mid=" + mid + "&orderId=" + order;
            url += "&";
            url += "MID=" + mid + "&txnToken=" + token + "&ORDER_ID=" + order;
            DeviceHelper.openURL(url,"Add Cash");
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }


    /**
     * Compares dot-separated versions and returns -1, 0 or 1; an empty or null side gives 1. The
     * first differing part is compared as an integer, so 8.10.2 against 8.6.0 stops at 10 vs 6 and
     * returns 1. When one version is a prefix of the other, the longer one wins: 8.6 against 8.6.0
     * gives -1.
     */
    private static int versionCompare(String str1, String str2) {

        if (TextUtils.isEmpty(str1) || TextUtils.isEmpty(str2))
            return 1;

        Pattern p = Pattern.compile("\\.");
        String[] arr1 = p.split(str1);
        String[] arr2 = p.split(str2);
        int i = 0;
        while (i < arr1.length && i < arr2.length && arr1[i].equalsIgnoreCase(arr2[i])) {
            i++;
        }
        if (i < arr1.length && i < arr2.length) {
            int diff = Integer.valueOf(arr1[i]).compareTo(Integer.valueOf(arr2[i]));
            return Integer.signum(diff);
        } else {
            return Integer.signum(arr1.length - arr2.length);
        }
    }

    /**
     * Returns null when the payment app is not installed.
     */
    private static String getPayVersion(Context context) {
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo("net.one97.paytm", PackageManager.GET_ACTIVITIES);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.w(TAG, "Paytm app not installed");
            return null;
        }
    }

}
