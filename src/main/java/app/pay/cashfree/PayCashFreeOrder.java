/*
 * Runs one Cashfree payment from order to result: execute posts an order request to the backend,
 * and on a valid reply lazily builds the CashfreeOrderParams kept in payImpl, stores the response
 * in it and signals the task ready. The card, UPI, option and simple pay methods then read payImpl
 * and its stored response to start a checkout through PaymentLauncher, and each reports the
 * attempt afterwards. onActivityResult forwards the returned extras to the backend and maps the
 * transaction status onto the PayCallback. execute must therefore succeed before any pay method is
 * called, and detach removes the activity reference that every launch path needs.
 */
package app.pay.cashfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;

import app.pay.sdk.base.api.request.TransactionRequest;
import c.a.a.h.pay.CallbackHolder;
import c.a.a.h.pay.PayCallback;
import impl.BasePayOrder;
import impl.PayTask;
import pay.option.PayOptionLogic;
import app.pay.sdk.base.util.ActivityTracker;
import app.pay.common.OrderParamsBuilder;
import app.pay.common.BasePayTask;
import app.http.CardStore;
import app.http.RequestParams;
import app.http.ResponseListener;
import app.pay.cashfree.order.CashfreeOrderService;
import app.pay.cashfree.report.OrderTransactionReporter;
import app.util.Logger;

import com.cashfree.pg.PaymentLauncher;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.inpay.cashfree.network.response.OrderCashfreeResponse;
import com.lanreza.paysdk.pay.PayChannel;
import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;

import java.util.HashMap;
import java.util.Set;
import java.util.TreeMap;

public class PayCashFreeOrder extends BasePayOrder {

    /**
     * Shared log tag; SendTranParamCallback also writes its debug output under this tag.
     */
    public static final Logger.Tag logger = new Logger.Tag("PayCashFreeOrder");

    // 支付接口实现
    public CashfreeOrderParams payImpl;

    // 下单请求配置
    public PayOrder order;
    // 下单请求结果
    public OrderCashfreeResponse orderResponse;

    /**
     * The activity and callback go to BasePayOrder, and the methods here read them as the
     * inherited fields activity and callback.
     */
    public PayCashFreeOrder(Activity activity, PayCallback callback) {
        super(activity, callback);
    }

    /**
     * 进行支付
     */
    @Override
    public void execute(PayOrder order, final PayTask task) {
        // The order is kept before any request so that onActivityResult and the reports made after
        // each pay method can read it later.
        this.order = order;
        if (order != null) {
            // The pay type is set on the same object that orderCopy points to, so the request
            // parameters filled below already carry it.
            order.setPayType("cashfree_WAP");
        }

        Activity activity = this.activity;
        PayOrder orderCopy = this.order;
        BasePayTask.LogTag logTag = BasePayTask.LogTag.of(task);
        // Every failure below goes to a PayError on the callback, and the task is left
        // unsignalled, so onPayOrderFinish runs only when the whole chain of checks passes.
        ResponseListener<OrderCashfreeResponse> callback = new ResponseListener<OrderCashfreeResponse>() {
            @Override
            public void onSuccess(OrderCashfreeResponse response, Object extra, boolean cached) {
                // 3.处理向后台接口发请求的返回结果
                PayCashFreeOrder.this.orderResponse = response;
                // Error selection, for example: a null response or a failed one with an empty
                // message gives the generic server error (code 5), a failed one flagged as an
                // order error gives code 8 with its message, a failed one with text gives code 5
                // with that text, and a successful one whose order has no uid gives code 6.
                boolean error = false;
                if (response != null) {
                    if (!response.isSuc()) {
                        error = true;
                        String errStr = response.getMsg();
                        if (response.isOrderError()) {
                            PayCashFreeOrder.this.onError(8, errStr);
                        } else if (TextUtils.isEmpty(errStr)) {
                            showServerError();
                        } else {
                            PayCashFreeOrder.this.onError(5, errStr);
                        }
                    } else {
                        PayOrder currentOrder = PayCashFreeOrder.this.order;
                        if (currentOrder == null || TextUtils.isEmpty(currentOrder.getUid())) {
                            error = true;
                            PayCashFreeOrder.this.onError(6, "PayCashFreeOrder the PayOrder obj uid is empty.");
                        }
                    }
                } else {
                    error = true;
                    showServerError();
                }
                if (!error) {
                    // 4.如果请求结果没有问题，并且未初始化支付的接口impl，则进行初始化
                    if (PayCashFreeOrder.this.payImpl == null) {
                        PayCallback callback = PayCashFreeOrder.this.callback;
                        CallbackHolder holder = new CallbackHolder();
                        CallbackHolder.resolve(holder, false);
                        // The listener placed on payImpl is the same PayCallback this order holds,
                        // so impl.listener errors and fail() reach one receiver.
                        holder.callback = callback;
                        PayCashFreeOrder.this.payImpl = new CashfreeOrderParams();
                        PayCashFreeOrder.this.payImpl.activity = PayCashFreeOrder.this.activity;
                        PayCashFreeOrder.this.payImpl.listener = holder.callback;
                        if (PayCashFreeOrder.this.activity != null) {
                            // Integer.toHexString of an opaque color int gives eight hex digits
                            // with alpha first, for example Color.WHITE gives "#ffffffff"; both
                            // colors stay unset when there is no activity.
                            PayCashFreeOrder.this.payImpl.themeColor = "#" + Integer.toHexString(PayCashFreeOrder.this.activity.getResources().getColor(R.color.pay_colorPrimary));
                            PayCashFreeOrder.this.payImpl.textColor = "#" + Integer.toHexString(Color.WHITE);
                        }
                        // provider stays null unless the registered channel is a CashfreeProvider,
                        // and payOption then rejects every request with the mPayImpl error.
                        PayChannel channel = PayOptionLogic.findPayProvider("cashfree_WAP");
                        if (channel != null && channel instanceof CashfreeProvider) {
                            PayCashFreeOrder.this.payImpl.provider = (CashfreeProvider) channel;
                        }
                    }
                    CashfreeOrderParams impl = PayCashFreeOrder.this.payImpl;
                    if (impl != null) {
                        // 5.到这里，可以确定支付数据配置正常，可以进行支付了，把初始化后的下单结果赋值给impl
                        impl.orderResponse = response;
                        if (task != null) {
                            // 6.如果有回调的话，调用onPayOrderFinish,触发任务ready后的执行接口
                            task.onPayOrderFinish();
                        }
                    } else {
                        PayCashFreeOrder.this.onError(6, "PayCashFreeOrder the PayImpl obj is null.");
                    }
                }
            }

            @Override
            public void onError(Exception e, Object extra) {
                // 3.请求网络出错了
                if (e == null || TextUtils.isEmpty(e.getMessage())) {
                    showServerError();
                } else {
                    PayCashFreeOrder.this.onError(5, e.getMessage());
                }
            }
        };

        // 初始化请求的参数信息，请求的baseUrl，根据当前是否为测试环境来决定
        RequestParams<OrderCashfreeResponse> params = new RequestParams<>();
        // The base address is chosen by the same debug flag that later picks the TEST or PROD
        // launcher environment.
        params.baseUrl = PayService.getInstance().isDebug() ? "http://203.0.113.10:8001/api/pay/" : "https://pay.example/api/pay/";
        // 当前的请求地址
        params.path = "pay/order";
        // 回调接口，在上面定义的
        params.listener = callback;
        // 请求报文的构造
        TreeMap<String, String> map = new TreeMap<>();
        // 把下单需要用到的参数进行填充处理
        OrderParamsBuilder.fillParams(orderCopy, logTag, "cashfree_WAP", map);
        // The path is set on the params and also passed to the service, which sends the request
        // and later calls the listener above.
        params.params = map;
        params.debug = PayService.getInstance().isDebug();

        // 1.下面的方法，才真正的开始构造请求并把请求参数进行发送
        new CashfreeOrderService(activity, params, "pay/order").execute();
    }

    @Override
    public void payCard(PayTask.CardTask card) {
        CashfreeOrderParams impl = payImpl;
        // This is the only failure path that skips the transaction report at the end of the
        // method.
        if (impl == null) {
            onError(6, "PayCashFreeOrder the PayImpl obj is null.");
            return;
        } else if (impl.orderResponse == null) {
            if (impl.listener != null) {
                impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err orderResponse is null."));
            }
            if (card != null) {
                card.onError("CashFreeServiceImpl. err orderResponse is null.");
            }
        } else {
            if (impl.activity != null) {
                // 支付参数填充
                HashMap<String, String> map = new HashMap<>();
                // fillOrderParams supplies the common order fields; the branches below add only
                // the card-specific keys.
                impl.fillOrderParams(map);

                boolean failed = false;
                if (TextUtils.isEmpty(card.cardId)) {
                    // The card is saved through CardStore first, and the payment is started only
                    // if that save succeeds; on failure both the listener and the task get the
                    // same message.
                    if (!CardStore.save(card.cardNumber,
                            card.cardHolder,
                            card.cardExpiryMonth,
                            card.cardExpiryYear,
                            card.cardCvv)) {
                        failed = true;
                        if (impl.listener != null) {
                            impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err add card data error."));
                        }
                        card.onError("CashFreeServiceImpl. err add card data error.");

                    } else {
                        // 填充支付参数
                        map.put("paymentOption", "card");
                        map.put("card_number", card.cardNumber);
                        map.put("card_expiryMonth", card.cardExpiryMonth);
                        map.put("card_expiryYear", card.cardExpiryYear);
                        map.put("card_holder", card.cardHolder);
                        map.put("card_cvv", card.cardCvv);

                        map.put("paymentModes", "card");

                        // The card_save key is added only when the task asks for it; otherwise the
                        // key is absent rather than set to another value.
                        if (card.cardSaved) {
                            map.put("card_save", "1");
                        }
                    }
                } else {
                    if (!CardStore.save(card.cardNumber,
                            card.cardId,
                            card.cardCvv)) {
                        failed = true;
                        if (impl.listener != null) {
                            impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err save card data error."));
                        }
                        card.onError("CashFreeServiceImpl. err save card data error.");

                    } else {
                        // 填充支付参数
                        map.put("paymentOption", "savedCard");
                        map.put("card_id", card.cardId);
                        map.put("card_cvv", card.cardCvv);
                    }
                }

                if (!failed) {
                    // The order token comes from the stored order response, and the environment
                    // string follows the debug flag.
                    PaymentLauncher.getInstance().startColoredPayment(impl.activity, map, impl.orderResponse.getToken(),
                            PayService.getInstance().isDebug() ? "TEST" : "PROD", impl.themeColor, impl.textColor);
                    card.onRequestFinish();
                }
            } else {
                if (impl.listener != null) {
                    impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err mActivity is null."));
                }
                if (card != null) {
                    card.onError("CashFreeServiceImpl. err mActivity is null.");
                }
            }
        }

        // The report runs after every outcome except a missing payImpl, using this order's own
        // fields rather than impl's.
        OrderTransactionReporter.reportOrder(activity, order, orderResponse, BasePayTask.LogTag.of(card), card);
    }

    @Override
    public void payUpi(PayTask.UpiTask upi) {
        CashfreeOrderParams impl = payImpl;
        if (impl == null) {
            onError(6, "PayCashFreeOrder the PayImpl obj is null.");
            return;
        } else if (impl.orderResponse == null) {
            if (impl.listener != null) {
                impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err orderResponse is null."));
            }
            if (upi != null) {
                upi.onError("CashFreeServiceImpl. err orderResponse is null.");
            }
        } else {
            if (impl.activity != null) {
                // 支付参数填充
                HashMap<String, String> map = new HashMap<>();
                impl.fillOrderParams(map);
                map.put("paymentModes", "upi");
                if (TextUtils.isEmpty(upi.payToken)) {
                    PaymentLauncher.getInstance().startUpiPayment(impl.activity, map,
                            impl.orderResponse.getToken(),
                            PayService.getInstance().isDebug() ? "TEST" : "PROD");
                    upi.onRequestFinish();
                } else {
                    boolean find = false;
                    // The package must match exactly; for example a payToken not in the returned
                    // array sets the error and launches nothing.
                    String[] packs = CardStore.getUpiPackages(impl.activity, "cashfree_WAP");
                    for (String pack : packs) {
                        if (TextUtils.equals(pack, upi.payToken)) {
                            find = true;
                            break;
                        }
                    }
                    if (!find) {
                        if (impl.listener != null) {
                            impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err can not find upi client."));
                        }
                        upi.onError("CashFreeServiceImpl. err can not find upi client.");
                    } else {
                        // The client package is set on the shared launcher before the payment
                        // starts, so the launch uses the chosen app.
                        PaymentLauncher.getInstance().setUpiClientPackage(upi.payToken);
                        PaymentLauncher.getInstance().startUpiPayment(impl.activity, map,
                                impl.orderResponse.getToken(),
                                PayService.getInstance().isDebug() ? "TEST" : "PROD");
                        upi.onRequestFinish();
                    }
                }
            } else {
                if (impl.listener != null) {
                    impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err mActivity is null."));
                }
                if (upi != null) {
                    upi.onError("CashFreeServiceImpl. err mActivity is null.");
                }
            }
        }

        // Reported on every path except a missing payImpl, as in payCard.
        OrderTransactionReporter.reportOrder(activity, order, orderResponse, BasePayTask.LogTag.of(upi), upi);
    }

    @Override
    public void payWebPay(PayTask.WebPayTask wap) {
    }

    @Override
    public void payOption(PayTask.OptionTask option) {
        CashfreeOrderParams impl = payImpl;
        if (impl == null) {
            onError(6, "PayCashFreeOrder the PayImpl obj is null.");
            return;
        } else if (impl.orderResponse == null) {
            if (impl.listener != null) {
                impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err orderResponse is null."));
            }
            if (option != null) {
                option.onError("CashFreeServiceImpl. err orderResponse is null");
            }
        } else {
            if (impl.activity != null) {
                if (option != null && option.paymentOption != null
                        && !TextUtils.isEmpty(option.payToken)) {

                    if (impl.provider == null) {
                        if (impl.listener != null) {
                            impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err mPayImpl error."));
                        }
                        option.onError("CashFreeServiceImpl. err mPayImpl error.");
                    } else {
                        boolean debug = PayService.getInstance().isDebug();
                        // 支付参数填充
                        HashMap<String, String> map = new HashMap<>();
                        impl.fillOrderParams(map);
                        // 按支付方式的序号分发：2为网银，3为钱包
                        switch (option.paymentOption.ordinal()) {
                            case 2: {
                                // 填充支付参数
                                map.put("paymentOption", "nb");
                                // For net banking the payToken itself is sent as the payment code
                                // without any lookup.
                                map.put("paymentCode", option.payToken);
                                // 实际会调用cashfree提供的sdk来进行payment调用
                                PaymentLauncher.getInstance().startColoredPayment(impl.activity, map, impl.orderResponse.getToken(),
                                        debug ? "TEST" : "PROD", impl.themeColor, impl.textColor);
                                option.onRequestFinish();
                            }
                            break;
                            case 3: {
                                // For wallets the payToken is mapped to a payment code through
                                // this table; a token missing from it gives a null code that is
                                // used only in the final branch.
                                String payCode = CashfreeWalletCodes.errorCodeMap.get(option.payToken);
                                // The provider has to accept the token as a WALLETS code; if not,
                                // the error goes through dispatchError and to the task, and
                                // nothing is launched.
                                if (!impl.provider.supportsOptionCode(PaymentOption.WALLETS, option.payToken)) {
                                    impl.dispatchError("CashFreeServiceImpl. err no support error:" + option.optionId, 6);
                                    option.onError("CashFreeServiceImpl. err no support error:" + option.optionId);
                                } else {
                                    // These two tokens start their own launcher flows with only
                                    // the common order fields, and every other accepted token goes
                                    // through the colored payment page as a wallet.
                                    if ("1009".equals(option.payToken)) {
                                        PaymentLauncher.getInstance().startGooglePay(impl.activity, map, impl.orderResponse.getToken(),
                                                debug ? "TEST" : "PROD");

                                    } else if ("1007".equals(option.payToken)) {
                                        PaymentLauncher.getInstance().startAmazonPay(impl.activity, map, impl.orderResponse.getToken(),
                                                debug ? "TEST" : "PROD");
                                    } else {
                                        // 填充支付参数
                                        map.put("paymentOption", "wallet");
                                        map.put("paymentCode", payCode);
                                        PaymentLauncher.getInstance().startColoredPayment(impl.activity, map, impl.orderResponse.getToken(),
                                                debug ? "TEST" : "PROD", impl.themeColor, impl.textColor);
                                    }
                                    // Reached after any of the three wallet launches, so the task
                                    // is marked finished once the flow starts rather than when
                                    // payment completes.
                                    option.onRequestFinish();
                                }
                                break;
                            }
                            default: {
                                // Any other ordinal marks the task finished without calling the
                                // launcher.
                                option.onRequestFinish();
                                break;
                            }
                        }
                    }

                } else {
                    // Reached when the option, its paymentOption or its payToken is missing.
                    if (impl.listener != null) {
                        impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err task info error."));
                    }
                    if (option != null) {
                        option.onError("CashFreeServiceImpl. err task info error.");
                    }
                }
            } else {
                if (impl.listener != null) {
                    impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err mActivity is null."));
                }
                if (option != null) {
                    option.onError("CashFreeServiceImpl. err mActivity is null.");
                }
            }
        }

        OrderTransactionReporter.reportOrder(activity, order, orderResponse, BasePayTask.LogTag.of(option), option);
    }

    @Override
    public void paySimple(PayTask.SimplePayTask simple) {
        CashfreeOrderParams impl = payImpl;
        if (impl == null) {
            onError(6, "PayCashFreeOrder the PayImpl obj is null.");
            return;
        } else if (impl.orderResponse == null) {
            if (impl.listener != null) {
                impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err orderResponse is null."));
            }
            if (simple != null) {
                simple.onError("CashFreeServiceImpl. err orderResponse is null.");
            }
        } else {
            if (impl.activity != null) {
                // 支付参数填充
                HashMap<String, String> map = new HashMap<>();
                impl.fillOrderParams(map);
                PaymentLauncher.getInstance().startColoredPayment(impl.activity, map, impl.orderResponse.getToken(),
                        PayService.getInstance().isDebug() ? "TEST" : "PROD", impl.themeColor, impl.textColor);
                ActivityTracker.track(impl.activity);
                // Unlike the other pay methods, the task may be null here, in which case it simply
                // gets no notice.
                if (simple != null) {
                    simple.onRequestFinish();
                }
            } else {
                if (impl.listener != null) {
                    impl.listener.onError(new PayError(6, "CashFreeServiceImpl. err mActivity is null."));
                }
                if (simple != null) {
                    simple.onError("CashFreeServiceImpl. err mActivity is null.");
                }
            }
        }

        // Reported on every path except a missing payImpl.
        OrderTransactionReporter.reportOrder(activity, order, orderResponse, BasePayTask.LogTag.of(simple), simple);
    }

    /**
     * 处理cashfree支付页面返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.debug(logger, "request code:" + requestCode + ", result code:" + resultCode
                + ", data:" + data);

        if (requestCode != 9919) {
            return;
        }

        // The backend report is sent only when an order, its response and an activity are all
        // present; the status handling below runs either way.
        if (orderResponse != null && activity != null && order != null) {
            // 把返回的数据上报后台
            HashMap<String, String> map = new HashMap<>();
            if (data != null) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    Set<String> set = bundle.keySet();
                    if (set != null) {
                        for (String key : set) {
                            // getString with a default turns a missing, null or non-string extra
                            // into "", so every reported value is a string.
                            map.put(key, bundle.getString(key, ""));
                        }
                    }
                }
            }

            // The request is sent with the order's mid and the response's order id, and its reply
            // goes only to SendTranParamCallback, so it does not change the result given below.
            TransactionRequest request = TransactionRequest.send(activity,
                    order.getMid(),
                    orderResponse.getOrderId(),
                    map,
                    new SendTranParamCallback(this));
            request.execute();
        }

        if (data != null && data.getExtras() != null) {
            String txStatus = data.getStringExtra("txStatus");
            // Only debug builds log each non-null string extra.
            if (PayService.getInstance().isDebug()) {
                Logger.debug(logger, "ReqCode : " + PaymentLauncher.REQUEST_CODE);
                Logger.debug(logger, "API Response : ");
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        if (bundle.getString(key) != null) {
                            Logger.debug(logger, "onActivityResult:" + key + " : " + bundle.getString(key));
                        }
                    }
                }
            }
            // Status matching ignores case, so "success" also counts; a missing txStatus falls to
            // the last branch as "unknown err. :null" with code 7.
            if ("SUCCESS".equalsIgnoreCase(txStatus)) {
                if (callback != null) {
                    callback.onSuccess();
                }
            } else if ("FAILED".equalsIgnoreCase(txStatus)) {
                String txMsg = data.getStringExtra("txMsg");
                fail(4, TextUtils.isEmpty(txMsg) ? "transaction fail." : txMsg);
            } else if ("CANCELLED".equalsIgnoreCase(txStatus)) {
                if (callback != null) {
                    callback.onCancel();
                }
            } else if ("PENDING".equalsIgnoreCase(txStatus)) {
                // PENDING and FLAGGED both report as pending, using txMsg when present.
                handlePending(data);
            } else if ("FLAGGED".equalsIgnoreCase(txStatus)) {
                handlePending(data);
            } else {
                fail(7, "unknown err. :" + txStatus);
            }
        } else {
            // An Intent without extras is treated the same as no Intent at all.
            fail(7, "PayCashFreeOrder. onActivityResult data is null.");
        }
    }

    @Override
    public void detach() {
        activity = null;
        if (payImpl != null) {
            payImpl.activity = null;
            payImpl.listener = null;
        }
    }

    /**
     * Goes through the inherited onError with code 5 and a fixed message, the same code used for
     * server replies that carry text.
     */
    public final void showServerError() {
        onError(5, "PayCashFreeOrder server error. try it later.");
    }

    /**
     * Sends the PayError straight to the callback, skipping the inherited onError, and does
     * nothing when no callback is set.
     */
    public final void fail(int errorCode, String errorMsg) {
        PayCallback callback = this.callback;
        if (callback != null) {
            callback.onError(new PayError(errorCode, errorMsg));
        }
    }

    /**
     * The message falls back to "transaction pending." when the result has no txMsg; nothing is
     * reported without a callback.
     */
    public final void handlePending(Intent data) {
        PayCallback callback = this.callback;
        if (callback != null) {
            String txMsg = data.getStringExtra("txMsg");
            callback.onPending(TextUtils.isEmpty(txMsg) ? "transaction pending." : txMsg);
        }
    }
}
