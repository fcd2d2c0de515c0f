/*
 * Reads the advertising id on a named background thread, because AdvertisingIdClient must not be
 * called on the main thread. It stores the id in DeviceInfo.gaid for later requests.
 */
package app.pay.core.util;

import android.content.Context;

import app.pay.sdk.util.DeviceInfo;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Start-up work of the SDK: reads the advertising id in the background for the requests.
 */
public final class AppUtils {

    private AppUtils() {
    }

    public static void init(final Context context) {
        new Thread(() -> {
            try {
                // gaid is volatile, so request threads see the value once this thread writes it. A
                // failure leaves gaid unchanged.
                DeviceInfo.gaid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            } catch (Exception e) {
                // requests go without gaid
            }
        }, "pay-sdk-gaid").start();
    }
}
