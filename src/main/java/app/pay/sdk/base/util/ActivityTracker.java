/*
 * Holds the checkout's opening activity through a WeakReference, so tracking doesn't keep a
 * finished activity alive. current.get() returns null once the activity is collected.
 */
package app.pay.sdk.base.util;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Remembers the activity that opened a gateway's checkout.
 */
public final class ActivityTracker {

    public static WeakReference<Activity> current = new WeakReference<>(null);

    private ActivityTracker() {
    }

    public static void track(Activity activity) {
        current = new WeakReference<>(activity);
    }
}
