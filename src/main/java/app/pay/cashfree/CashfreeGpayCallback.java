/*
 * Adapts the Cashfree Google Pay readiness callback to a PayOptionListener. A successful check
 * reports the option available, and a failed one reports it unavailable.
 */
package app.pay.cashfree;

import app.common.PayOptionListener;

public class CashfreeGpayCallback implements com.cashfree.pg.ui.gpay.PaymentCallback {

    public final PayOptionListener callback;

    public CashfreeGpayCallback(CashfreeProvider provider, PayOptionListener callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess() {
        callback.onAvailable();
    }

    @Override
    public void onFailure() {
        callback.onUnavailable();
    }
}
