// Stand-in for PayU's analytics client, which can't be had here: it sends nothing and keeps each
// event it is handed, in order, under its cache name, for a test or a try to read.
package com.payu.payuanalytics.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayUAnalytics {

    private static final Map<String, PayUAnalytics> caches = new HashMap<>();
    private final List<String> events = new ArrayList<>();

    public static synchronized PayUAnalytics getInstance(Context context, String cacheName) {
        PayUAnalytics analytics = caches.get(cacheName);
        if (analytics == null) {
            analytics = new PayUAnalytics();
            caches.put(cacheName, analytics);
        }
        return analytics;
    }

    public synchronized void log(String event) {
        events.add(event);
    }

    /** The events logged so far. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }
}
