package app.pay.cashfree;

import app.common.PayOptionListener;

/**
 * Passes the readiness result to the listener; the provider argument is not kept.
 */
public class CashfreeGpayCallback implements com.cashfree.pg.ui.gpay.a_2 {

    public final PayOptionListener callback;

    public CashfreeGpayCallback(CashfreeProvider provider, PayOptionListener callback) {
        this.callback = callback;
    }

    @Override
    public void a() {
        callback.onAvailable();
    }

    @Override
    public void b() {
        callback.onUnavailable();
    }
}
