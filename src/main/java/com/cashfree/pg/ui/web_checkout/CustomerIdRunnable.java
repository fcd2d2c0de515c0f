package com.cashfree.pg.ui.web_checkout;

/**
 * Carries the customer-ID label to the UI thread, where CustomerIdShowTask builds the UI.
 */
public class CustomerIdRunnable implements Runnable {
    public final CFPaymentActivity activity;
    public final String customerID;

    public CustomerIdRunnable(CFPaymentActivity activity, String customerID) {
        this.activity = activity;
        this.customerID = customerID;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new CustomerIdShowTask(this));
    }
}
