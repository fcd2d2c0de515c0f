/*
 * Opens a new OTP bottom sheet on the UI thread with the given maximum and minimum lengths, wires
 * it to the activity and its logger, and sets sheetShown.
 */
package com.cashfree.pg.ui.web_checkout;

import androidx.fragment.app.FragmentManager;

import sdk.core.internal.ui.checkout.OtpSheetFragment;

public class OtpSheetShowTask implements Runnable {
    public final OtpSheetRunnable runnable;

    public OtpSheetShowTask(OtpSheetRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        CFPaymentActivity activity = runnable.activity;
        int maxLength = runnable.maxLength;
        int minLength = runnable.minLength;
        FragmentManager fm = activity.getSupportFragmentManager();
        // While a sheet is marked as shown, further requests are ignored; hideActionUI or
        // onActivityResult must clear the flag before another sheet can open.
        if(!activity.sheetShown) {
            activity.otpSheet = new OtpSheetFragment(maxLength, minLength);
            activity.otpSheet.host = activity;
            activity.otpSheet.eventLogger = activity.eventLogger;
            activity.otpSheet.show(fm, "OtpSheetFragment");
            activity.sheetShown = true;
        }
    }
}
