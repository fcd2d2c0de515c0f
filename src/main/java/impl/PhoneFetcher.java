package impl;

import android.app.Activity;

import c.a.a.h.pay.PayOrderHandler.PhoneCallbackImpl;
import app.sdk.core.order.pay.PhoneCallback;

/**
 * Delivers a phone number, fetched or default, to its callback.
 */
public class PhoneFetcher {
    public Activity activity;
    public PhoneCallback callback;
    public PhoneFetcher(Activity activity, PhoneCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    // falls back to a placeholder phone number
    public final void useDefaultPhone() {
        // Needs a PhoneCallbackImpl; any other callback type makes the cast throw.
        if (callback != null) {
            ((PhoneCallbackImpl) callback).onPhone("7777777777");
        }
    }
}
