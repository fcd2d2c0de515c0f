/*
 * Waits for a verification SMS through the SMS Retriever in Google Play services and passes the
 * code found in it to the game's JavaScript. init must run first. registerSmsReceiver registers
 * the receiver on the stored context and starts the retriever. The receiver hands the message text
 * to getCode on the main thread, and getCode sends any code through RunJsHelper.
 * unregisterSmsReceiver detaches the receiver again.
 */
package org.cocos2dx.javascript;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * SMS工具类
 * Sms retriever API
 */
public class SmsHelper {

    public static final String TAG = SmsHelper.class.getSimpleName();

    private static Context mCtx;

    public static void init(Context context) {
        mCtx = context;
    }

    //注册短信接收服务
    public static void registerSmsReceiver() {
        try {

            if(mCtx == null) {
                return;
            }

            // Unregistering first keeps repeated calls from stacking registrations; when nothing
            // is registered, Android throws IllegalArgumentException, which unregisterSmsReceiver
            // catches and prints.
            unregisterSmsReceiver();
            Log.i(TAG, "registerSmsReceiver");

            //短信接收广播
            // Only a sender that holds the SMS retriever's send permission (Play services) reaches it.
            IntentFilter smsVerificationFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
            mCtx.registerReceiver(smsVerificationReceiver, smsVerificationFilter, SmsRetriever.SEND_PERMISSION, null);
            // Get an instance of SmsRetrieverClient, used to start listening for a matching SMS
            SmsRetrieverClient client = SmsRetriever.getClient(mCtx);
            // Success or failure of starting the retriever is only logged; messages arrive through
            // the receiver registered above.
            Task<Void> task = client.startSmsRetriever();
            // Listen for success/failure of the start Task
            task.addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Log.i(TAG, "sms task onSuccess : ");
                }
            });
            task.addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Log.i(TAG, "sms task onFailure : " + e.getMessage());
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //短信接收广播
    private static BroadcastReceiver smsVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "BroadcastReceiver onReceive : " + intent.getAction());

            try {

                if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                    Bundle extras = intent.getExtras();
                    // A missing extras bundle or status makes this throw, and the catch below
                    // prints it.
                    Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

                    // Only SUCCESS is handled; any other status, such as a timeout, does nothing.
                    switch (smsRetrieverStatus.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            // Get SMS message contents
                            String sms = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                            Log.i(TAG, "sms received");

                            // getCode runs on the main thread, and RunJS then moves the callback
                            // to the GL thread.
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    getCode(sms);
                                }
                            });
                            break;
                    }
                }

            }catch (Exception e) {
                e.printStackTrace();
            }
        }

    };

    //反注册短信接收服务
    public static void unregisterSmsReceiver() {
        try {

            if(mCtx == null) {
                return;
            }

            Log.i(TAG, "unregisterSmsReceiver");
            // The receiver is removed from the stored context, so that must be the same context it
            // was registered on.
            mCtx.unregisterReceiver(smsVerificationReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //从短信中截取六位（或四位）验证码
    private static void getCode(String sms) {

        try {
            String code = null;
            // A run of six digits is preferred and four is the fallback, each taking the first
            // match. For example, "Code 123456" gives 123456, "PIN 4821" gives 4821, "12345678"
            // gives 123456, and "12345" gives 1234.
            Pattern continuousNumberPattern = Pattern.compile("(\\d{6})");
            Matcher matcher = continuousNumberPattern.matcher(sms);
            if(matcher.find()) {
                code = matcher.group(0);
            } else {
                Pattern continuousNumberPattern4 = Pattern.compile("(\\d{4})");
                Matcher matcher4 = continuousNumberPattern4.matcher(sms);
                if(matcher4.find()) {
                    code = matcher4.group(0);
                }
            }

            // The log records whether a code was found, never the code itself.
            Log.i(TAG, "code found: " + (code != null));
            if (code != null) {
                // Nothing is sent when no digits match.
                RunJsHelper.RunJS(RunJsHelper.ON_OTP_RECEIVED, code);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
