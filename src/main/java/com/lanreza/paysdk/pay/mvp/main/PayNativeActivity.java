/*
 * Runs the main native payment flow for one order and shows its outcome. onCreate reads the
 * PayOrder, user source and token from the intent. It builds a PayClient with this activity as the
 * callback, registers that client with PayService under the order id, and shows a
 * PayNativeFragment. Channel pages started for result report through onActivityResult, which
 * passes them to that client. The client's callbacks then swap in a ResultFragment with the
 * matching state and notify the host. onDestroy releases the client, drops the order from
 * PayService and clears the shared CardCache lists.
 */
package com.lanreza.paysdk.pay.mvp.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.pay.PayClient;
import app.pay.common.BasePayTask;
import app.common.CardCache;
import app.pay.home.PayNativeFragment;
import app.pay.home.ResultFragment;
import app.util.Logger;
import app.pay.settings.PaySettings;

import com.lanreza.paysdk.BackPressHandler;
import com.lanreza.paysdk.PayCallback;
import com.lanreza.paysdk.PayConfig;
import com.lanreza.paysdk.PayConstants;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.network.response.OrderResponse;

public class PayNativeActivity extends AbstractBasePayActivity implements PayCallback {
    /**
     * Set in onCreate from the order and restored after recreation; it is the key for every
     * PayService lookup, including the release in onDestroy.
     */
    public String orderId;
    public PayOrder payOrder;
    public ResultFragment resultFragment;
    public PayNativeFragment fragment;
    public final Logger.Tag logger = new Logger.Tag("PayNativeActivity");

    /**
     * One ResultFragment is created lazily with the current order id and reused, so a later
     * outcome only changes its state and shows it again.
     */
    public final void showStatus(ResultFragment.ResultState resultState) {
        if (resultFragment == null) {
            ResultFragment newFragment = new ResultFragment();
            newFragment.orderId = orderId;
            resultFragment = newFragment;
        }
        // The title uses the name of the payment option PayService holds for this order.
        String title = getString(R.string.pay_complete_title, PayService.getInstance().getPaymentOption(orderId).getName());
        if (titleView != null) {
            titleView.setText(title);
        }
        resultFragment.resultState = resultState;
        // The state is applied to the fragment's current view before the fragment is swapped into
        // the frame.
        resultFragment.showResult(resultFragment.getView());
        replaceFragment(resultFragment, R.id.pan_native_frame);
        // the outcome ends the loading that the pay task began
        hideLoading();
    }

    @Override
    public void onBackPressed() {
        // A handler set in PaySettings takes over back presses only while the payment fragment is
        // visible; on the result page, or with no handler, the default behaviour applies.
        BackPressHandler backPressHandler = PaySettings.instance.backPressHandler;
        if (backPressHandler != null && fragment != null && fragment.isVisible()) {
            backPressHandler.onBackPressed(this);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // The exit is tracked only when leaving from the visible payment fragment, not from the
        // result page.
        if (null != fragment && fragment.isVisible()) {
            BasePayTask.trackPayExit(this, payOrder);
        }
        if (Logger.isDebug()) {
            Logger.info(logger, "finish activity:" + Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainPage = true;

        Intent intent = getIntent();
        if (intent != null) {
            // All three extras come from start(); a missing order, order id or user source ends
            // the page, while the token may be null.
            payOrder = intent.getParcelableExtra("payOrder");
            String userSource = intent.getStringExtra("userSource");
            String token = intent.getStringExtra("token");

            if (payOrder == null || TextUtils.isEmpty(payOrder.getmOrderId()) || TextUtils.isEmpty(userSource)) {
                Logger.error(logger, "PayOrder and orderId, userSource can not null!");
                finish();
            } else {
                orderId = payOrder.getmOrderId();

                // init PayOrder, create the pay transaction
                payOrder.setUserSource(userSource);
                payOrder.setToken(token);
                // Defaults to -1 when the extra is absent; it is stored with the transaction.
                int requestCode = intent.getIntExtra("requestCode", -1);
                // With this activity as the callback, the outcome reaches onSuccess, onFailed,
                // onCancel or onError.
                PayConfig config = new PayConfig.Builder().setCallback(this).build();
                PayClient payTransaction = new PayClient(this, config);
                payTransaction.bindOrder(payOrder, payOrder.getUserSource(), payOrder.getToken());

                // register the transaction with its request code
                PayService.getInstance().putTransaction(orderId, payTransaction, payOrder, requestCode);
            }
        }
        // Runs even after finish() above; the fragment is added only when an order was read.
        setPageTitle(R.string.pay_native_title);
        if (payOrder != null) {
            if (fragment == null) {
                PayNativeFragment newFragment = new PayNativeFragment();
                newFragment.orderId = payOrder.getmOrderId();
                fragment = newFragment;
            }
            addFragment(fragment, R.id.pan_native_frame);
        }
        // Tracked whether or not an order was read.
        BasePayTask.trackPayStart(this, payOrder);
    }

    @Override
    public int getLayoutId() {
        return R.layout.nemo_pay_act_pay_native;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // nothing to do when a payment channel page was cancelled
        if ((requestCode == 10001
                || requestCode == 10002
                || requestCode == 10003
                || requestCode == 10004) && resultCode == Activity.RESULT_CANCELED) {
            return;
        }

        // forward channel results to the pay transaction
        if (requestCode == 10001
                || requestCode == 10002
                || requestCode == 10003
                || requestCode == 10004
                || requestCode == PayConstants.requestCode
        ) {
            // Each forwarded result reaches the client under PayConstants.requestCode, whatever
            // code the channel page used: a RESULT_OK for 10003 arrives as
            // PayConstants.requestCode.
            PayClient tran = PayService.getPayClient(orderId);
            if (tran != null) {
                tran.onActivityResult(PayConstants.requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onSuccess(String orderId) {
        Logger.info(logger, "PayStatus onPaySuccess: " + orderId + ", " + this);
        // Each callback shows a result state and then notifies the host; cancel shows the pending
        // state, and failure and error use two different failed states.
        showStatus(ResultFragment.ResultState.SUCCESSFUL);
        notifyPaySuccess(orderId);
    }

    @Override
    public void onFailed(String orderId, String reason) {
        Logger.info(logger, "PayStatus onTranPending: " + orderId + ", " + reason + ", " + this);
        showStatus(ResultFragment.ResultState.FAILED_ERROR2);
        notifyPayFailed(orderId, reason);
    }

    @Override
    public void onCancel(String orderId) {
        Logger.info(logger, "PayStatus onBackPressedCancel: " + orderId + ", " + this);
        showStatus(ResultFragment.ResultState.PENDING);
        notifyPayCancel(orderId);
    }

    @Override
    public void onError(String orderId, PayError error) {
        Logger.error(logger, "PayStatus onPayError: " + orderId + ", " + error.getMsg() + ", " + this);
        showStatus(ResultFragment.ResultState.FAILED_ERROR1);
        notifyPayError(orderId, error);
        // An order error also shows the token error on top of the failed result.
        if (error.getCode() == OrderResponse.ORDER_ERROR) {
            showTokenError(error.getMsg());
        }
        if (PayService.getInstance().isDebug()) {
            Logger.error(logger, Log.getStackTraceString(new Throwable()));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the order id is saved; the order and the fragments are rebuilt in onCreate from the
        // intent.
        outState.putString("orderId", orderId);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // onRestoreInstanceState runs after onCreate, so the saved id overwrites the one onCreate
        // read.
        orderId = savedInstanceState.getString("orderId");
    }

    /**
     * Every value goes in as an extra that onCreate reads; requestCode serves both as the caller's
     * result code and as the value stored with the transaction.
     */
    public static void start(Activity activity, PayOrder order, String userSource, String token, int requestCode) {
        Intent intent = new Intent(activity, PayNativeActivity.class);
        intent.putExtra("payOrder", order);
        intent.putExtra("userSource", userSource);
        intent.putExtra("token", token);
        intent.putExtra("requestCode", requestCode);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // release pay transaction
        if (!TextUtils.isEmpty(orderId)) {
            PayClient tran = PayService.getPayClient(orderId);
            if (tran != null) {
                // The client is released, then the order is removed from PayService.orders while
                // holding the PayService instance's lock.
                tran.release();
                PayService payService = PayService.getInstance();
                synchronized (payService) {
                    payService.orders.remove(orderId);
                }
            }
        }
        // The caches are static and shared with the option pages (NetBankingActivity reads
        // netBanks), so clearing them makes the next payment load its lists afresh.
        synchronized (CardCache.class) {
            CardCache.popularBanks.clear();
            CardCache.wallets.clear();
            CardCache.netBanks.clear();
            CardCache.cards.clear();
        }
    }

    @Override
    public String getOrderId() {
        return orderId;
    }
}
