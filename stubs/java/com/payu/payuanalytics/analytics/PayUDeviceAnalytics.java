// Stand-in for PayU's device analytics client, which can't be had here: it keeps each event in the
// PayUAnalytics stand-in's cache of the same name and sends nothing.
package com.payu.payuanalytics.analytics;

import android.content.Context;

public class PayUDeviceAnalytics {

    private final PayUAnalytics cache;

    public PayUDeviceAnalytics(Context context, String cacheName) {
        cache = PayUAnalytics.getInstance(context, cacheName);
    }

    public void log(String event) {
        cache.log(event);
    }
}
