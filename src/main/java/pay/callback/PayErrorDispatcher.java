package pay.callback;

import android.app.Activity;

import internal.sdk.core.pay.payment.PayCallback;
import internal.sdk.core.pay.payment.PayProcess;

import com.lanreza.paysdk.pay.model.PayError;

/**
 * Abstract error dispatcher
 */
public abstract class PayErrorDispatcher {
    public Activity activity;
    public PayCallback listener;

    public void dispatchError(String msg, int errorCode) {
        if (listener != null) {
            // The listener must also implement PayProcess.PayErrorCallback, or this cast throws
            // ClassCastException; a null listener drops the error.
            PayError pe = new PayError(errorCode, msg);
            ((PayProcess.PayErrorCallback) listener).onPayError(pe);
        }
    }
}
