package impl;

import android.app.Activity;
import android.content.Intent;

import app.sdk.core.order.pay.PayCallback;
import c.a.a.h.pay.PayOrderHandler;
import c.a.a.h.pay.PayOrderHandler.PayErrorCallback;
import app.sdk.core.order.stats.BasePayTask;

import com.lanreza.paysdk.PayListener;
import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;

/**
 * Base for a payment channel. Subclasses implement one method per task type and report failures
 * through onError, which needs the callback set at construction.
 */
public abstract class BasePayOrder {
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
     * Clears only the activity; the callback stays, so onError still reports after detach.
     */
    public void detach(){
        this.activity = null;
    }

    /**
     * Does nothing without a callback. A set callback must be a PayErrorCallback, or the cast
     * below throws ClassCastException.
     */
    public void onError(int error, String errorMsg){
        if(callback==null){
            return;
        }
        PayError payError = new PayError(error,errorMsg);
        // the callback belongs to its handler, which reports the failure and notifies listener and task
        PayErrorCallback errorCallback = (PayErrorCallback) callback;
        PayOrderHandler handler = errorCallback.this$0;
        BasePayTask.reportError(handler.context, handler.order, payError, BasePayTask.LogTag.from(handler.payTask), handler.payTask);
        // The handler is marked failed before the listener and task are told.
        handler.state = -1;
        PayListener payListener = handler.payListener;
        if (payListener != null) {
            PayOrder order = handler.order;
            // The listener is told only when an order exists; the task is told independently of
            // both.
            if (order != null) {
                payListener.onError(order.getmOrderId(), payError);
            }
        }
        PayTask task = handler.payTask;
        if (task != null) {
            task.onError(payError.getMsg());
        }
    }
}
