/*
 * Static device facts for requests. gaid is filled in by the background thread of AppUtils.init,
 * and getNetworkType classifies the active connection.
 */
package app.pay.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device facts the requests carry: network type and advertising id.
 */
public final class DeviceInfo {

    /** The advertising id, once AppUtils.init has read it. */
    public static volatile String gaid;

    private DeviceInfo() {
    }

    /** "wifi", "mobile", "none" or "unknown". */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Any connected network that isn't wifi, ethernet included, is reported as mobile.
            return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
        } catch (Exception e) {
            return "unknown";
        }
    }
}
