/*
 * Wraps one payment session: a string map of values plus a weak reference to the activity that
 * started it. put stringifies every value, getValue falls back to a default only when a key is
 * missing, and attach swaps in the calling activity.
 */
package sdk.payments.internal.data.session.model;

import android.app.Activity;

import java.lang.ref.WeakReference;

import sdk.payments.internal.data.session.store.MapSessionStore;

/**
 * One Cashfree payment session: its values and the activity that started it.
 */
public class PaymentSession {
    public MapSessionStore store = new MapSessionStore();
    /**
     * Because the reference is weak, the session never keeps the activity alive; get() returns
     * null before attach or after the activity is collected.
     */
    public WeakReference<Activity> caller = new WeakReference<>(null);

    public void put(String key, Object value) {
        // Every value is stored as a String: 42 becomes "42", and null becomes "null".
        store.values.put(key, String.valueOf(value));
    }

    public Object getValue(String key, Object def) {
        String value = store.values.get(key);
        // The default is returned only for a missing key; a value stored as "null" comes back as
        // that string.
        return value == null ? def : value;
    }

    public void clear() {
        store.values.clear();
    }

    public void attach(Activity activity) {
        caller = new WeakReference<>(activity);
    }
}
