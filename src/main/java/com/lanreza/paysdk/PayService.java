/*
 * Keeps per-order pay state in a singleton and drives the pay flow. startPayTransaction validates
 * the order, then either starts the preselected pay type directly or asks the server for pay types
 * behind a loading dialog. putTransaction records each order's client, order, amount and request
 * code, which the getters read. onActivityResult later consumes that record: it releases the
 * client, drops the record and maps the activity's result code onto the PayCallback methods. The
 * orders map is guarded by the singleton's monitor, which instance and static methods share.
 */
package com.lanreza.paysdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import app.pay.PayClient;
import app.pay.PaymentContext;
import app.pay.SdkHolder;
import app.http.CardStore;
import app.http.RequestParams;
import app.pay.core.logic.net.task.RequestTask;
import pay.option.PayOptionLogic;
import pay.option.PayOptionCallback;
import app.pay.sdk.feature.helper.OrderStatusHelper;
import c.a.a.h.dialog.LoadingDialog;
import app.util.CacheStore;
import app.util.Logger;
import app.pay.sdk.util.PreferenceStore;
import app.pay.settings.PaySettings;
import com.lanreza.paysdk.pancard.PanCardTipActivity;
import com.lanreza.paysdk.pay.PayChannel;
import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.TreeMap;

public class PayService {

    public static final Logger.Tag logger = new Logger.Tag("PayServiceNative");


    /** 本地保留的订单*/
    public HashMap<String, OrderRecord> orders = new HashMap<String, OrderRecord>();
    /**
     * The object returned by getInstance and used by the static helpers; instance methods lock on
     * this same object, so the orders map has a single monitor.
     */
    public static PayService instance = new PayService();

    /**
     * 是否是测试环境
     */
    public boolean debug;


    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Returns PaymentOption.NULL rather than null for an order with no record; the record is
     * fetched under the lock, but its field is read after the lock is released.
     */
    public PaymentOption getPaymentOption(String orderId) {
        OrderRecord record;
        synchronized (this) {
            record = orders.get(orderId);
        }

        if (record != null) {
            return record.paymentOption;
        }

        return PaymentOption.NULL;
    }

    /**
     * Does nothing for an unknown order, so an option can be stored only after putTransaction has
     * created the record.
     */
    public void setPaymentOption(String orderId, PaymentOption option) {
        OrderRecord record;
        synchronized (this) {
            record = orders.get(orderId);
        }

        if (record != null) {
            record.paymentOption = option;
        }
    }

    /**
     * Null when no record exists for the order, as happens after onActivityResult has removed it.
     */
    public PayOrder getPayOrder(String orderId) {
        OrderRecord record;
        synchronized (this) {
            record = orders.get(orderId);
        }

        if (record != null) {
            return record.payOrder;
        }

        return null;
    }

    /**
     * Returns the amount string captured by putTransaction, or null for an unknown order.
     */
    public String getPayAmount(String orderId) {
        OrderRecord record;
        synchronized (this) {
            record = orders.get(orderId);
        }

        if (record != null) {
            return record.amount;
        }

        return null;
    }

    /**
     * Per-order state created by putTransaction and removed by onActivityResult once its client is
     * released.
     */
    public class OrderRecord {

        /**
         * The order id is not stored; a record is found only through its key in orders.
         */
        public OrderRecord(String orderId) {
        }

        /**
         * Stays -1 until putTransaction sets it; onActivityResult compares it with the incoming
         * request code.
         */
        public int requestCode = -1;

        public PayClient transaction;
        public PayOrder payOrder;
        public String amount;
        public PaymentOption paymentOption = PaymentOption.NULL;
    }


    /**
     * Fields are filled only while the stored client is still null, so once a non-null client is
     * kept, later calls for the same order change nothing.
     */
    public void putTransaction(String orderId, PayClient transaction, PayOrder payOrder,
                               int requestCode) {
        OrderRecord record;
        // Lookup and insert share one lock, so two threads registering the same order end up with
        // the same record.
        synchronized (this) {
            record = orders.get(orderId);
            if (record == null) {
                record = new OrderRecord(orderId);
                orders.put(orderId, record);
            }
        }

        if (record.transaction == null) {
            record.requestCode = requestCode;
            record.transaction = transaction;
            record.payOrder = payOrder;
            // payOrder must be non-null whenever this branch runs, because its amount is read and
            // cached here.
            record.amount = payOrder.getPayAmount();
        }
    }

    /**
     * Static lookup that locks on the singleton, the same monitor the instance methods use;
     * returns null for an unknown order.
     */
    public static PayClient getPayClient(String orderId) {
        OrderRecord record;
        synchronized (instance) {
            record = instance.orders.get(orderId);
        }

        if (record != null) {
            return record.transaction;
        }

        return null;
    }

    /** The title of an order's pay screens: its amount. */
    public String getOrderTitle(String orderId) {
        // PaySdk.init must have run, since the application it stores supplies the string resource
        // that the amount is formatted into.
        return PaySdk.getApplication().getString(R.string.pay_native_pay_amount, getPayAmount(orderId));
    }

    public static PayService getInstance() {
        return instance;
    }

    /**
     * Static bridge to the given service's showErrorToast, so whether a toast appears depends on
     * that service's debug flag.
     */
    public static void showErrorToastOn(PayService service, String errorMessage) {
        service.showErrorToast(errorMessage);
    }

    /**
     * 解析回调信息，并返回数据
     *
     * @param orderId order to pay
     * @param requestCode given code
     * @param resultCode execute result
     * @param resultData order data gathered
     */
    public static void onActivityResult(String orderId, int requestCode, int resultCode,
                                        Intent resultData, PayCallback callback) {
        Logger.info(logger, "onActivityResult orderId:" + orderId
                + ", requestCode:" + requestCode + ", resultCode:" + resultCode);

        // Without an order id there is no record to look up, so nothing is released and no
        // callback runs.
        if (TextUtils.isEmpty(orderId)) {
            return;
        }

        PayService instance = PayService.getInstance();

        OrderRecord record = instance.orders.get(orderId);
        // An unknown order, or one whose record was already removed by an earlier result, ends
        // here, so a repeated result for a released order never reaches the callback.
        if (record == null) {
            return;
        }

        PayClient transaction = getPayClient(orderId);
        // Releasing the client and removing the record happen before the checks below, so both
        // happen even when the result is then ignored.
        if (transaction != null) {
            transaction.release();  // 释放支付资源
            synchronized (instance) {
                instance.orders.remove(orderId);
            }
        }

        int payRequestCode = record.requestCode;
        // Returns early when requestCode equals Activity.RESULT_OK, when it differs from the code
        // stored by putTransaction, or when there is no callback or no result data.
        if (requestCode == Activity.RESULT_OK || payRequestCode != requestCode ||
                callback == null || resultData == null) {
            return;
        }

        Bundle bundle = resultData.getExtras();

        if (bundle == null) {
            return;
        }

        String resultOrderId = bundle.getString("orderId");

        // The result's own orderId extra must match the order being handled; a result for any
        // other order is dropped.
        if (TextUtils.isEmpty(resultOrderId) || !resultOrderId.equals(orderId)) {
            return;
        }

        // Failed, error and cancel codes each get their own callback; any other code, including
        // unexpected ones, is reported as success.
        switch (resultCode) {
            case AbstractBasePayActivity.RESULT_FAILED:
                String failMsg = bundle.getString("errMsg");
                callback.onFailed(resultOrderId, failMsg);
                break;
            case AbstractBasePayActivity.RESULT_ERROR:
                String message = bundle.getString("errMsg");
                // A missing errCode extra reads as 0, the Bundle default.
                int code = bundle.getInt("errCode");
                callback.onError(resultOrderId, new PayError(code, message));
                Log.e(logger.tag, "PayError:" + message);
                break;
            case AbstractBasePayActivity.RESULT_CANCEL:
                callback.onCancel(resultOrderId);
                break;
            default:
                callback.onSuccess(resultOrderId);
                break;
        }
    }

    // 设置 pancard 回调
    public void setPanCardListener(PanCardListener listener) {
        // Stored on the shared PaySettings instance, so a later call replaces the earlier listener
        // for every caller.
        PaySettings.instance.panCardListener = listener;
    }

    /** The host's listener for the web login's result (WebLoginActivity). */
    public void setResultListener(PayResultListener listener) {
        PaySettings.instance.resultListener = listener;
    }

    /**
     * 处理pancard上传 UI 模块打开
     */
    public void openPanCardUploadUi(Activity act, String userId) {
        // The thread check comes before the null check, so a call from another thread throws even
        // when act is null.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("openPanCardUploadUi can only be called in the main thread");
        }

        if (act == null) {
            return;
        }

        PanCardTipActivity.start(act, debug, userId);
    }

    /**
     * 启动支付流程
     *  @param act   activity
     * @param payOrder pay order info
     * @param userSource user source
     * @param amount user recharge amount
     */
    public void startPayTransaction(Activity act, PayOrder payOrder, String userSource, String amount, int payChannelFlag) {
        Logger.info(logger, "startPayTransaction isDebug：" + debug);
        if (payOrder != null) {
            Logger.info(logger, "payOrder:" + payOrder.printString());
        }

        // The version is read from preferences only while SdkHolder.sdkVersionCode is empty.
        if (TextUtils.isEmpty(SdkHolder.sdkVersionCode)) {  // 未读取过版本号
            SdkHolder.sdkVersionCode = PreferenceStore.get(PaySdk.getApplication(),
                    "version_code", null);
            // When no version was ever stored, order status and the response cache are wiped and a
            // fixed version value is written, so later calls find a stored value and skip this
            // reset.
            if (TextUtils.isEmpty(SdkHolder.sdkVersionCode)) {  // 未记录版本号，清除缓存
                OrderStatusHelper.reset(PaySdk.getApplication());  // 清除账单信息
                // 清除接口缓存
                CacheStore.CacheManager cacheManager = CacheStore.getInstance(PaySdk.getApplication()).cache;
                // The cache is emptied in memory and on disk: entries and the size counter are
                // reset, then each file directly inside the cache directory is deleted; listFiles
                // yields null when the directory cannot be listed.
                cacheManager.entries.clear();
                cacheManager.size.set(0L);
                File[] files = cacheManager.cacheDir.listFiles();
                if (files != null) {
                    for (File file : files) {
                        file.delete();
                    }
                }
                // 更新版本号
                PreferenceStore.put(PaySdk.getApplication(), "version_code",
                        String.valueOf(15));
            }
        }

        // Checks run in order and only the first failure sets the message; for example, a null
        // order reports the null-order message without the other checks running. On any failure
        // the method stops, and the message shows only in the log and, when debug is on, a toast.
        boolean paramsError = false;
        String errorMessage = "";
        if (payOrder == null) {
            paramsError = true;
            errorMessage = "the PayOrder obj is null.";
        } else if (TextUtils.isEmpty(payOrder.getMid())) {
            paramsError = true;
            errorMessage = "The mid can not be empty.";
        } else if (TextUtils.isEmpty(payOrder.getmOrderId())) {
            paramsError = true;
            errorMessage = "The m_order_id can not be empty.";
        } else if (TextUtils.isEmpty(payOrder.getUid())) {
            paramsError = true;
            errorMessage = "The uid can not be empty.";
        } else if (TextUtils.isEmpty(payOrder.getPayAmount())) {
            paramsError = true;
            errorMessage = "The amount can not be empty.";
        } else if (!CardStore.isValid(userSource)) {
            paramsError = true;
            errorMessage = "The user source value is invalid";
        } else if (!PayOptionLogic.isLocalRegion(payOrder.getCountry())) { //check country
            paramsError = true;
            errorMessage = "The country value is invalid";
        }
        if (paramsError) {
            showErrorToast(errorMessage);
            return;
        }
        //check sdk
        String installError = PayOptionLogic.checkEnvironment();
        if (!TextUtils.isEmpty(installError)) {
            showErrorToast(installError);
        }

        // The activity is held through a soft reference, so the payment context does not hold it
        // strongly.
        SoftReference<Activity> softReference = new SoftReference<>(act);
        PayOptionLogic logic = new PayOptionLogic(payOrder, new PaymentContext(
                this, softReference, payOrder, userSource, amount, payChannelFlag));
        boolean isDebug = debug;
        PayOrder logicOrder = logic.order;
        String optionError;
        PayOptionLogic.PayOptionListener callback;
        // If the logic holds no order, the error is reported through the logic's callback, and
        // nothing is shown when that callback is null.
        if (logicOrder == null) {
            optionError = "PayOptionLogic: mPayOrder null";
            callback = logic.callback;
            if (callback == null) {
                return;
            }
        } else {
            String mid = logicOrder.getMid();
            String country = logic.order.getCountry();
            String selectPayType = logic.order.getSelectPayType();
            // An empty country falls back to "in", so the location parameter below is always sent.
            if (TextUtils.isEmpty(country)) {
                country = "in";
            }
            String channelId = logic.order.getChannelId();
            if (!TextUtils.isEmpty(mid)) {
                if (!TextUtils.isEmpty(selectPayType)) {
                    // The chosen pay type is put into the order's ext info before either path
                    // runs, so both the direct start and the server path see it.
                    logic.order.putExtInfo("order_pay_type", selectPayType);
                }
                // 已指定可用的支付方式时直接发起支付
                PayChannel channel = PayOptionLogic.findPayProvider(selectPayType);
                // Skips the server when the preselected type maps to an enabled channel that is
                // valid for the country; otherwise the code falls through to fetch pay types.
                if ((channel != null && channel.isEnabled())
                        && PayOptionLogic.isValidPayType(country, selectPayType)) {
                    logic.startPay(selectPayType);
                    return;
                }
                // The dialog is shown only when its context is valid and the dialog is not already
                // showing; it is then handed to PayOptionCallback together with the logic.
                LoadingDialog loadingDialog = new LoadingDialog(act);
                if (loadingDialog.isContextValid()) {
                    Dialog dialog = loadingDialog.dialog;
                    if (dialog != null && !dialog.isShowing()) {
                        loadingDialog.dialog.show();
                    }
                }
                // 从服务端获取支付方式
                PayOptionCallback handler = new PayOptionCallback(logic, loadingDialog);
                RequestParams params = new RequestParams<>();
                // The debug flag picks between a test base address and a production one.
                params.baseUrl = isDebug ? "http://203.0.113.10:8001/api/pay/" : "https://pay.example/api/pay/";
                params.path = "pay/get_pay_type_v2";
                params.listener = handler;
                // A TreeMap keeps the parameters sorted by key (channel_id, location, mid);
                // channel_id is added only when the order has one.
                TreeMap<String, String> map = new TreeMap<>();
                map.put("mid", mid);
                if (!TextUtils.isEmpty(channelId)) {
                    map.put("channel_id", channelId);
                }
                if (!TextUtils.isEmpty(country)) {
                    map.put("location", country);
                }
                params.params = map;
                // The method returns right after starting the request, and PayOptionCallback
                // handles the response.
                new RequestTask(act, params, "pay/get_pay_type_v2").execute();
                return;
            }
            // An empty mid skips both pay paths, and the error is reported through the logic's
            // callback instead.
            optionError = "PayOptionLogic: mid null";
            callback = logic.callback;
            if (callback == null) {
                return;
            }
        }
        // The callback is used as a PaymentContext, and the error goes to the service that context
        // holds, so that service's debug flag decides whether a toast appears.
        showErrorToastOn(((PaymentContext) callback).sdk, optionError);
    }


    /**
     * 统计支付按钮的点击
     *
     * @param context activity context
     * @param mid merchant id
     * @param orderId order id
     * @param uid user id
     */
    public void reportPayButtonClick(Activity context, String mid, String orderId, String uid) {
        Logger.info(logger, "payBtnClickReport");
        PayClient.reportPayBtnClick(context, mid, orderId, uid);
    }

    /**
     * 统计支付成功订单
     *
     * @param context activity context
     * @param mid merchant id
     * @param orderId order id
     * @param uid user id
     * @param clickId click id
     */
    public void reportPaySuccessIssued(Activity context, String mid, String orderId, String uid,
                                       String clickId) {
        Logger.info(logger, "paySucIssuedReport");
        PayClient.reportPaySucIssued(context, mid, orderId, uid, clickId);
    }


    /**
     * Always logs; the toast appears only when debug is on and PaySdk.init has set the
     * application, so with debug off the error is seen only in the log.
     */
    public final void showErrorToast(String errorMessage) {
        Logger.error(logger, "showErrorToast :" + errorMessage);
        if (PaySdk.getApplication() != null) {
            if (debug) {
                Toast.makeText(PaySdk.getApplication(), errorMessage, Toast.LENGTH_LONG).show();
            }
        }
    }
}
