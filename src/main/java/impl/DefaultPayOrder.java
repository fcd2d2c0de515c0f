/*
 * Fallback channel that performs no payment. Every pay method and onActivityResult reports error
 * code 6 with a message naming the unsupported call, while execute does nothing at all.
 */
package impl;

import android.app.Activity;
import android.content.Intent;

import c.a.a.h.pay.PayCallback;

import com.lanreza.paysdk.pay.model.PayOrder;

public class DefaultPayOrder extends BasePayOrder{

    public DefaultPayOrder(Activity activity, PayCallback callback) {
        super(activity, callback);
    }

    /**
     * Unlike the other methods, execute sends no error, so a caller gets no callback of any kind
     * from this path.
     */
    @Override
    public void execute(PayOrder order, PayTask callback) {

    }

    @Override
    public void paySimple(PayTask.SimplePayTask callback) {
        // Every report here goes through BasePayOrder.onError, so with a null PayCallback it is
        // dropped without trace.
        onError(6,"PayOrderImpl the default not support simplePay");
    }

    @Override
    public void payOption(PayTask.OptionTask callback) {
        onError(6,"PayOrderImpl the default not support option");
    }

    @Override
    public void payUpi(PayTask.UpiTask callback) {
        onError(6,"PayOrderImpl the default not support upi");
    }

    @Override
    public void payCard(PayTask.CardTask callback) {
        onError(6,"PayOrderImpl the default not support card");
    }

    @Override
    public void payWebPay(PayTask.WebPayTask callback) {
        onError(6,"PayOrderImpl the default not support webPay");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onError(6,"PayOrderImpl onActivityResult the default not support");
    }
}
