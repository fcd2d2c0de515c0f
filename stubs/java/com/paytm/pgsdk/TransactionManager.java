// Stand-in for the Paytm All-in-One SDK's transaction manager (a billing SDK that no registry
// serves). No Paytm app or page is there to pay in, so a transaction ends unpaid: the callback
// hears TXN_FAILURE, unless a test's own call has marked the order paid (markPaid).
package com.paytm.pgsdk;

import android.app.Activity;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

public class TransactionManager {
    static final Set<String> PAID = new HashSet<>();

    final PaytmOrder order;
    final PaytmPaymentTransactionCallback callback;

    public TransactionManager(PaytmOrder order, PaytmPaymentTransactionCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    /** A test's own call: the stand-in answers this order as paid. */
    public static void markPaid(String orderId) {
        PAID.add(orderId);
    }

    public void startTransaction(Activity activity, int requestCode) {
        Bundle result = new Bundle();
        result.putString("ORDERID", order.orderId);
        if (PAID.contains(order.orderId)) {
            result.putString("STATUS", "TXN_SUCCESS");
            result.putString("RESPMSG", "Txn Success");
        } else {
            result.putString("STATUS", "TXN_FAILURE");
            result.putString("RESPMSG", "not paid");
        }
        activity.runOnUiThread(() -> callback.onTransactionResponse(result));
    }
}
