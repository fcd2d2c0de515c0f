/*
 * Wraps one private SharedPreferences file named pay_sdk, always opened through the application
 * context. Writes use apply, so they are saved asynchronously while later reads in the process
 * already see them.
 */
package app.pay.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's shared preferences ("pay_sdk").
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("pay_sdk", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key, String def) {
        return prefs(context).getString(key, def);
    }

    /** Stores a String or a Boolean. */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Any value that isn't a Boolean is stored as its String.valueOf text. A null value
            // stores null, which SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : String.valueOf(value));
        }
        editor.apply();
    }

    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
