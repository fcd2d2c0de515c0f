/*
 * Opens Razorpay Checkout for an order and reports the outcome to the player with a toast and a
 * log line. Both init, which supplies the Activity, and initPay, which supplies the key ID, must
 * run before invokePay; the success and error handlers only read the stored context.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.Toast;

import com.razorpay.Checkout;
import com.relishgame.android.v.R;

import org.json.JSONObject;

public class RazorpayHelper {

    private static final String TAG = RazorpayHelper.class.getSimpleName();

    private static Context mCtx;

    private static WebView webView;

    /**
     * The latest context is kept. It must be an Activity, because invokePay casts it to open
     * Checkout.
     */
    public static void init(Context context) {
        mCtx = context;
    }

    private static final int PAY_REQUEST_CODE = 10000;

    private static boolean isDebug=false;

    private static String apiKeyId="";

    /**
     * Stores the key ID that each later invokePay sets on Checkout.
     */
    public static void initPay(boolean pIsDebug, String pApiKeyId){
        isDebug=pIsDebug;
        apiKeyId=pApiKeyId;
    }


    /**
     * The checkout is built on the main thread; currency is fixed to INR and the amount string is
     * passed as given. Exceptions inside the posted runnable, including a failed Activity cast,
     * are logged and not rethrown.
     */
    public static void invokePay(final String value, final String order, final String name) {
        Log.w(TAG, "invokeRazorpay:" + value + ", " + order+", "+name);

        try {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Preloading runs before the Checkout is created and opened with the
                        // stored key.
                        Checkout.preload(mCtx);
                        Checkout co = new Checkout();
                        co.setKeyID(apiKeyId);
                        co.setImage(R.mipmap.ic_launcher);

                        final Activity activity = (Activity) mCtx;

                        JSONObject options = new JSONObject();
                        options.put("name", name);
                        options.put("order_id", order);
                        options.put("currency", "INR");
                        options.put("amount", value);

                        co.open(activity, options);
                    } catch (Exception e) {
                        Log.w(TAG, e.getMessage());
                    }
                }
            });
        } catch (Exception e) {
            Log.w(TAG, e.getMessage());
        }
    }

    /**
     * Shows the payment ID in a short toast when a context is set and logs it either way; any
     * exception is logged rather than thrown.
     */
    public static void onPaymentSuccess(String razorpayPaymentID) {
        try {
            if(mCtx != null) {
                Toast.makeText(mCtx, "Payment Successful: " + razorpayPaymentID, Toast.LENGTH_SHORT).show();
            }

            Log.e(TAG, "Payment Successful: " + razorpayPaymentID);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentSuccess", e);
        }
    }


    /**
     * Works like the success handler, with the error code and response text in the message.
     */
    public static void onPaymentError(int code, String response) {
        try {
            if(mCtx != null) {
                Toast.makeText(mCtx, "Payment failed: " + code + " " + response, Toast.LENGTH_SHORT).show();
            }

            Log.e(TAG, "Payment failed: " + code + " " + response);
        } catch (Exception e) {
            Log.e(TAG, "Exception in onPaymentError", e);
        }
    }
}
