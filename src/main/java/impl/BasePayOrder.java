/*
 * Defines the payment channel contract: execute takes an order and a task, five pay methods each
 * take one task kind, and onActivityResult receives activity results. Subclasses report failures
 * through onError, which wraps a code and message in a PayError for the PayCallback.
 */
package impl;

import android.app.Activity;
import android.content.Intent;

import c.a.a.h.pay.PayCallback;

import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;

public abstract class BasePayOrder {
    /**
     * Public and mutable; while it is null, onError reports nothing.
     */
    public PayCallback callback;
    public Activity activity;

    public BasePayOrder(Activity activity, PayCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public abstract void execute(PayOrder order, PayTask callback);

    public abstract void paySimple(PayTask.SimplePayTask callback);

    public abstract void payOption(PayTask.OptionTask callback);

    public abstract void payUpi(PayTask.UpiTask callback);

    public abstract void payCard(PayTask.CardTask callback);

    public abstract void payWebPay(PayTask.WebPayTask callback);

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * After this, subclass code must cope with activity being null.
     */
    public void detach(){
        this.activity = null;
    }

    /**
     * Does nothing without a callback; the callback (its PayOrderHandler) reports the error and
     * tells the host and the task.
     */
    public void onError(int errorCode, String errorMsg){
        if(callback==null){
            return;
        }
        callback.onError(new PayError(errorCode,errorMsg));
    }
}
