/*
 * Wraps a message and code in a PayError and passes it to the listener field's onError; the
 * activity field is kept alongside but never read here.
 */
package pay.callback;

import android.app.Activity;

import c.a.a.h.pay.PayCallback;

import com.lanreza.paysdk.pay.model.PayError;

/**
 * Abstract error dispatcher
 */
public abstract class PayErrorDispatcher<T> {
    public Activity activity;
    public PayCallback listener;

    public void dispatchError(String msg, int errorCode) {
        if (listener != null) {
            // A null listener drops the error.
            PayError error = new PayError(errorCode, msg);
            listener.onError(error);
        }
    }
}
