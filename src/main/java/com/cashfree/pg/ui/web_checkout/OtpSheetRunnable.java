/*
 * Holds the activity and the OTP length limits for a delayed post, then hands them to
 * OtpSheetShowTask on the UI thread.
 */
package com.cashfree.pg.ui.web_checkout;

public class OtpSheetRunnable implements Runnable {

    public final CFPaymentActivity activity;
    public final int maxLength, minLength;

    public OtpSheetRunnable(CFPaymentActivity activity, int maxLength, int minLength) {
        this.activity = activity;
        this.maxLength = maxLength;
        this.minLength = minLength;
    }

    @Override
    public void run() {
        this.activity.runOnUiThread(new OtpSheetShowTask(this));
    }
}
