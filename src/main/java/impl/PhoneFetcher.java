/*
 * Holds an activity and a PhoneCallback, and supplies a fixed fallback number when no phone is
 * obtained.
 */
package impl;

import android.app.Activity;

import c.a.a.h.pay.PhoneCallback;

public class PhoneFetcher {
    public Activity activity;
    public PhoneCallback callback;
    public PhoneFetcher(Activity activity, PhoneCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    // falls back to a placeholder phone number
    public final void useDefaultPhone() {
        // With a null callback nothing is reported.
        if (callback != null) {
            callback.onPhone("7777777777");
        }
    }
}
