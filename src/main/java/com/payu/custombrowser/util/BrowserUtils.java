/*
 * Helpers for the custom browser: a settings lookup, detecting and launching UPI links, and
 * finding the package that provides the WebView.
 */
package com.payu.custombrowser.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.webkit.WebView;

/** The custom browser's helpers: its settings and UPI links. */
public class BrowserUtils {

    /** A value of the custom browser's settings, "" when it is not set. */
    public String getConfigValue(Context context, String key) {
        // Reads the private preferences file cb_config on every call.
        return context.getSharedPreferences("cb_config", Context.MODE_PRIVATE).getString(key, "");
    }

    public static boolean isUpiUrl(String url) {
        return url != null && url.startsWith("upi:");
    }

    /** Hands a UPI link from the page in the WebView of the given package to the UPI apps. */
    public static void openUpiUrl(Context context, String url, String webViewPackage) {
        try {
            // An implicit ACTION_VIEW intent, so the system picks among, or asks about, the apps
            // that handle the link.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            // no UPI app: the page stays
        }
    }

    /** The package that provides the WebView, or null when unknown. */
    public static String getWebViewPackage(WebView webView) {
        // WebView.getCurrentWebViewPackage exists only from API 26, so older devices get null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        PackageInfo provider = WebView.getCurrentWebViewPackage();
        return provider != null ? provider.packageName : null;
    }
}
