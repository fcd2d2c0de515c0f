/*
 * Groups the inputs of one payment request: the pay service, a softly held activity, the order,
 * user source, token and request code, all fixed at construction. It is declared a
 * PayOptionListener without adding any method here.
 */
package app.pay;

import android.app.Activity;

import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.PayOrder;

import java.lang.ref.SoftReference;

import pay.option.PayOptionLogic;

public class PaymentContext implements PayOptionLogic.PayOptionListener {

    /**
     * The garbage collector may clear a SoftReference under memory pressure, so get() can return
     * null.
     */
    public final SoftReference<Activity> activityRef;
    public final PayService sdk;
    public final PayOrder order;
    public final String userSource;
    public final String token;
    public final int requestCode;

    public PaymentContext(PayService sdk, SoftReference<Activity> activityRef, PayOrder order, String userSource, String token, int requestCode) {
        this.sdk = sdk;
        this.activityRef = activityRef;
        this.order = order;
        this.userSource = userSource;
        this.token = token;
        this.requestCode = requestCode;
    }
}
