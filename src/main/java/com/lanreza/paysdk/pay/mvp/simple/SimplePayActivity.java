/*
 * Runs a single payment for an order handed over by the caller, and reports the outcome through
 * the base screen's notify methods. start packs the order, user source, token and request code
 * into the launch intent. onCreate checks these values, binds a PayClient whose callback is this
 * screen, registers it with PayService under the order id and begins a SimplePayTask. Results then
 * arrive in onSuccess, onCancel, onFailed or onError, and most of them close the screen.
 * onActivityResult and onDestroy look the client up again by order id, and orderId and
 * isStartPaying survive recreation through the saved state.
 */
package com.lanreza.paysdk.pay.mvp.simple;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.pay.PayClient;
import app.util.Logger;
import impl.PayTask;

import com.lanreza.paysdk.PayCallback;
import com.lanreza.paysdk.PayConfig;
import com.lanreza.paysdk.PayConstants;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.network.response.OrderResponse;

public class SimplePayActivity extends AbstractBasePayActivity implements PayCallback {

    public final Logger.Tag logger = new Logger.Tag("SimplePayActivity");

    /**
     * Set once the payment has started, so that a recreated screen does not start it a second
     * time; it is written to the saved state.
     */
    public boolean isStartPaying;
    public String orderId;
    public PayOrder payOrder;
    /**
     * Request code from the launch intent, or -1 when the extra is absent; it is stored with the
     * transaction in PayService.
     */
    public int requestCode;

    /**
     * The same requestCode is passed to startActivityForResult and also carried as an extra, so
     * the caller's result arrives under the code it chose.
     */
    public static void start(Activity activity, PayOrder order, String userSource, String token, int requestCode) {
        Intent intent = new Intent(activity, SimplePayActivity.class);
        intent.putExtra("payOrder", order);
        intent.putExtra("userSource", userSource);
        intent.putExtra("token", token);
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getLoadingLayoutId() {
        return R.layout.nemo_pay_loading;
    }

    /**
     * An ORDER_ERROR code does not finish the screen here; its message goes to showTokenError
     * instead. Every other code finishes the screen after the caller has been notified. In debug
     * mode the current stack is logged, which shows the path that raised the error.
     */
    @Override
    public void onError(String orderId, PayError error) {
        Logger.error(logger, "PayStatus onPayError: " + orderId + ", " + error.getMsg() + ", " + this);
        notifyPayError(orderId, error);
        if (PayService.getInstance().isDebug()) {
            Logger.error(logger, Log.getStackTraceString(new Throwable()));
        }
        if (error.getCode() == OrderResponse.ORDER_ERROR) {
            showTokenError(error.getMsg());
        } else {
            finish();
        }
    }

    @Override
    public void onCancel(String orderId) {
        Logger.debug(logger, "PayStatus onBackPressedCancel: " + orderId + ", " + this);
        notifyPayCancel(orderId);
        finish();
    }

    @Override
    public void onSuccess(String orderId) {
        Logger.debug(logger, "PayStatus onPaySuccess: " + orderId + ", " + this);
        notifyPaySuccess(orderId);
        finish();
    }

    @Override
    public void onFailed(String orderId, String reason) {
        Logger.debug(logger, "PayStatus onTranPending: " + orderId + ", " + reason + ", " + this);
        notifyPayFailed(orderId, reason);
        finish();
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The status bar is set up before super.onCreate. From Lollipop on, the bar is made
        // transparent and the layout extends under it. On KitKat the translucent flag is used
        // instead, and older versions keep the default bar.
        int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        } else if (version >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }


        super.onCreate(savedInstanceState);
        isMainPage = true;
        Intent intent = getIntent();
        if (intent != null) {
            payOrder = intent.getParcelableExtra("payOrder");
            final String userSource = intent.getStringExtra("userSource");
            final String token = intent.getStringExtra("token");

            // The order, its id and the user source are required, while the token may be empty. If
            // the check fails, the screen finishes before showLoading and no payment starts.
            if (payOrder == null || TextUtils.isEmpty(payOrder.getmOrderId()) || TextUtils.isEmpty(userSource)) {
                Logger.error(logger, "PayOrder and orderId, userSource can not null!");
                finish();
                return;
            } else {
                orderId = payOrder.getmOrderId();
                payOrder.setUserSource(userSource);
                payOrder.setToken(token);
                requestCode = intent.getIntExtra("requestCode", -1);
                // The flag is read here because onRestoreInstanceState runs only after onCreate.
                // Without this read, the check below would see false on recreation and start a
                // second payment.
                if (savedInstanceState != null) {
                    isStartPaying = savedInstanceState.getBoolean("isStartPaying");
                }
            }
        }

        showLoading();
        Logger.debug(logger, "isStartPaying:" + isStartPaying);
        // Only the first creation starts the payment. A recreation after the payment started
        // does not bind the order again: the earlier client was released in onDestroy, so its
        // result cannot reach this screen, and the caller hears error 7 as the screen finishes.
        if (!isStartPaying) {
            PayConfig config = new PayConfig.Builder()
                    .setCallback(this)
                    .build();
            // The client is registered in PayService under orderId so that onActivityResult and
            // onDestroy can find it later. The task begins only after that registration.
            final PayClient client = new PayClient(this, config);
            client.bindOrder(payOrder, payOrder.getUserSource(), payOrder.getToken());
            PayService.getInstance().putTransaction(orderId, client, payOrder, requestCode);
            new PayTask.SimplePayTask().begin(orderId);
            isStartPaying = true;
        } else {
            onError(orderId, new PayError(7, "onCreate pay started before, its result is lost"));
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for PayConstants.requestCode that carries data goes to the client. Any
        // other code, or null data, becomes error 7, and the message includes the order's
        // SimplePay pay type when an order is loaded.
        if (requestCode != PayConstants.requestCode || data == null) {
            String param = payOrder != null ? payOrder.getPayType(PaymentOption.SimplePay, null) : null;
            onError(orderId, new PayError(7, "onActivityResult pay fail, data error:" + param));
        } else {
            // If PayService holds no client for this order, the result also ends as error 7.
            final PayClient client = PayService.getPayClient(orderId);
            if (client != null) {
                client.onActivityResult(requestCode, resultCode, data);
            } else {
                onError(orderId, new PayError(7, "onActivityResult payService error"));
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the client registered for this order. With no order id, as after a failed check
        // in onCreate, nothing is released.
        if (!TextUtils.isEmpty(orderId)) {
            PayClient client = PayService.getPayClient(orderId);
            if (client != null) {
                client.release();
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Logger.debug(logger, "onRestoreInstanceState");
        // Restores the two values that onSaveInstanceState writes; by this point onCreate has
        // already run its start check.
        orderId = savedInstanceState.getString("orderId");
        isStartPaying = savedInstanceState.getBoolean("isStartPaying");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.debug(logger, "onSaveInstanceState");
        outState.putString("orderId", orderId);
        outState.putBoolean("isStartPaying", isStartPaying);
    }
}
