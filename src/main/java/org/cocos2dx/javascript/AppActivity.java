/*
 * Startup wiring for the game's activity. onCreate gives each helper this activity. Activity
 * results, permission results and PaymentResultListener events are forwarded to the helpers that
 * handle them. Each result goes to every listed helper, so each helper has to filter by its own
 * request code.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.razorpay.PaymentResultListener;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity. It hands itself to every helper the script calls, and forwards the
 * results that come back to the activity to the helpers that wait for them.
 */
public class AppActivity extends Cocos2dxActivity implements PaymentResultListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceHelper.init(this);
        SmsHelper.init(this);
        DokyPayHelper.init(this);
        RazorpayHelper.init(this);
        FacebookHelper.init(this);
        FeedbackHelper.init(this);
        PhotoHelper.init(this);
        PermissionHelper.init(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only these three helpers receive activity results; a helper that starts activities for
        // results needs a line here as well.
        super.onActivityResult(requestCode, resultCode, data);
        DokyPayHelper.onActivityResult(requestCode, resultCode, data);
        FacebookHelper.onActivityResult(requestCode, resultCode, data);
        PhotoHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPaymentSuccess(String razorpayPaymentID) {
        // Razorpay's checkout reports to the activity that implements PaymentResultListener, so
        // the activity passes the result on to RazorpayHelper.
        RazorpayHelper.onPaymentSuccess(razorpayPaymentID);
    }

    @Override
    public void onPaymentError(int code, String response) {
        RazorpayHelper.onPaymentError(code, response);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
