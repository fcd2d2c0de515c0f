// Stand-in for Razorpay Checkout's result listener (a billing service, not rebuilt here): the activity
// that opens Checkout implements it and hears the payment's outcome.
package com.razorpay;

public interface PaymentResultListener {

    void onPaymentSuccess(String razorpayPaymentID);

    void onPaymentError(int code, String response);
}
