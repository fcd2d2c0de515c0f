/*
 * Carries the activity and the customer-ID label from a handler post onto the UI thread, where
 * CustomerIdShowTask does the fragment work.
 */
package com.cashfree.pg.ui.web_checkout;

public class CustomerIdRunnable implements Runnable {
    public final CFPaymentActivity activity;
    public final String customerIdLabel;

    public CustomerIdRunnable(CFPaymentActivity activity, String customerIdLabel) {
        this.activity = activity;
        this.customerIdLabel = customerIdLabel;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new CustomerIdShowTask(this));
    }
}
