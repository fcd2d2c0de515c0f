/*
 * Wraps one PayOrderHandler session for a host activity: static methods launch pay tasks and log
 * analytics events, and instance methods bind an order, validate and submit it, forward activity
 * results to the channel order, and release references. Session status -1 means idle. bindOrder
 * only stores an order then, submitOrder only runs then and sets 1, and release resets it to -1
 * before dropping the session, after which every instance method does nothing. Several entry
 * points must run on the main thread, and they log an error and return when called elsewhere.
 */
package app.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;

import app.util.Logger;
import app.pay.sdk.common.PayCache;
import app.pay.common.BasePayTask;
import pay.option.PayOptionLogic;
import c.a.a.h.analytics.AnalyticsReporter;
import c.a.a.h.pay.PayOrderHandler;
import impl.PayTask;
import app.http.CardStore;
import com.lanreza.paysdk.PayConfig;
import com.lanreza.paysdk.pay.model.PayOrder;

public class PayClient {

    /**
     * Null after release(); every instance method checks for that before touching it.
     */
    public PayOrderHandler session;

    // ============================================================================ Constructor

    public PayClient(Activity activity, PayConfig config) {
        session = new PayOrderHandler(activity, config);
    }

    // ============================================================================= Static Methods
    public static final Logger.Tag logger = new Logger.Tag("PayService");

    /**
     * True only on the thread that owns the main Looper, so background threads are rejected by the
     * callers below.
     */
    public static boolean isMainThread() {
        return Thread.currentThread() == Looper.getMainLooper().getThread();
    }

    /**
     * 启动支付任务，userSource 无效时不启动。
     */
    public static void startPayment(Activity activity, String mid, String token, String userSource) {
        if (!isMainThread()) {
            Logger.error(logger, "Err -> Method must be called in UI thread.");
            return;
        }

        // An invalid user source skips the launch silently, with no log or callback.
        if (CardStore.isValid(userSource)) {
            BasePayTask.launch(activity, mid, token, userSource);
        }
    }

    /**
     * 启动支付任务，userSrc 无效时不启动。
     */
    public static void startPaymentWithExtra(Activity activity, String mid, String token, String amount, String userSrc) {
        if (!isMainThread()) {
            Logger.error(logger, "Err -> Method must be called in UI thread.");
            return;
        }

        if (CardStore.isValid(userSrc)) {
            BasePayTask.launch(activity, mid, token, amount, userSrc);
        }
    }



    /** Analytics: the host's pay button was tapped for an order. */
    public static void reportPayBtnClick(Activity context, String mid, String orderId, String uid) {
        // The event name is followed by alternating key/value strings; uid is passed both as its
        // own argument and as the "uid" pair.
        AnalyticsReporter.getInstance().log(context, "pay_btn_click", uid,
                "game_pay_mid", mid, "m_order_id", orderId, "uid", uid);
    }

    /** Analytics: the host delivered what a successful order bought. */
    public static void reportPaySucIssued(Activity context, String mid, String orderId, String uid, String clickId) {
        AnalyticsReporter.getInstance().log(context, "pay_suc_issued", uid,
                "game_pay_mid", mid, "m_order_id", orderId, "uid", uid, "click_id", clickId);
    }

    // ============================================================================ Normal Methods

    /**
     * 保存订单数据（仅在空闲状态下生效）
     */
    public void bindOrder(PayOrder order, String userSource, String token) {
        if (!isMainThread()) {
            Logger.error(logger, "Err -> Method must be called in UI thread.");
            return;
        }

        // The user source and token are written onto the passed order even when the session is
        // busy, because the status check comes after.
        if (session != null) {
            order.setUserSource(userSource);
            order.setToken(token);

            // Only an idle session (-1) takes the new order; while a payment runs, the bind is
            // dropped and the current order stays.
            if (session.status == -1)
                session.order = order;
        }
    }

    /**
     * 关闭此实例并释放持有的引用。
     */
    public void release() {
        // PayCache.instance is process-wide, so clearing its order, result and listener affects
        // anything else reading that cache.
        if (session != null) {
            if (session.phoneHelper != null)
                session.phoneHelper.callback = null;

            if (session.cashFreeOrder != null)
                session.cashFreeOrder.detach();

            PayCache.instance.orderData = null;
            PayCache.instance.resultData = null;
            PayCache.instance.listener = null;
            session.activity = null;
            // Status goes back to -1 on the handler before the field is nulled, so code still
            // holding the handler sees it idle.
            session.status = -1;
            session = null;
        }
    }

    /**
     * 将onActivityResult的结果转发给当前的支付方式。
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!isMainThread()) {
            Logger.error(logger, "Err -> Method must be called in UI thread.");
            return;
        }

        // cashFreeOrder exists only after a submit passed validation, so results arriving before
        // that are ignored.
        if (session != null && session.cashFreeOrder != null)
            session.cashFreeOrder.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 校验订单并发起支付
     *
     * @param resultCallback 监听回调
     */
    public void submitOrder(PayTask resultCallback) {
        // A call on a released or busy session is ignored without telling resultCallback; unlike
        // the others, this method has no main-thread check.
        if (session != null && session.status == -1) {
            session.resultCallback = resultCallback;
            // Checks stop at the first empty or invalid field,
            // and each failure is reported once through session.fail.
            boolean failed = session.isOrderMissing();
            if (!failed) {
                // Fields are checked in the order mid, m_order_id, uid, amount, user source; with
                // both mid and uid empty, only "The mid can not be empty." is reported.
                if (TextUtils.isEmpty(session.order.getMid())) {
                    session.fail("The mid can not be empty.");
                    failed = true;
                } else if (TextUtils.isEmpty(session.order.getmOrderId())) {
                    session.fail("The m_order_id can not be empty.");
                    failed = true;
                } else if (TextUtils.isEmpty(session.order.getUid())) {
                    session.fail("The uid can not be empty.");
                    failed = true;
                } else if (TextUtils.isEmpty(session.order.getPayAmount())) {
                    session.fail("The amount can not be empty.");
                    failed = true;
                } else if (!CardStore.isValid(session.order.getUserSource())) {
                    session.fail("The user source value is invalid");
                    failed = true;
                }
            }

            // All checks passed, start the payment
            if (!failed) {
                // Payment starts unless the pay type check fails. The channel order exists before
                // startPay checks the phone, so a vdm phone lookup resumes into it. Status 1 marks
                // the session busy, so a repeated submit is ignored.
                if (!session.checkPayType(resultCallback)) {
                    session.status = 1;
                    // The channel order is stored on the session so onActivityResult can forward
                    // results to it and release can detach it.
                    session.cashFreeOrder = PayOptionLogic.createPayment(session.activity, session.orderCallback, session.order, resultCallback);
                    session.startPay(resultCallback);
                }
            }
        }
    }
}
