/*
 * Drives one Paytm order from creation to result. execute posts the order to the pay backend and
 * checks that the reply's uid matches the PayOrder. On the first good reply it creates the
 * PaytmServiceImpl, then either finishes setup at once or fetches the pay options over Volley,
 * whose FetchOptionsListener calls onPayOptionFetched to build the transaction request and
 * initialise the SDK. The pay* methods then start a transaction through payImpl, and
 * onActivityResult maps the returned intent to success, pending, cancel or error on
 * payImpl.listener. Calling any pay* method before execute has succeeded ends in an error, because
 * payImpl is still null.
 */
package app.pay.paytm;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import app.util.Logger;
import app.pay.common.BasePayTask;
import app.common.JsonUtil;
import app.pay.common.OrderParamsBuilder;

import c.a.a.h.pay.CallbackHolder;
import c.a.a.h.pay.PayCallback;

import app.http.RequestParams;
import app.http.ResponseListener;

import pay.paytm.network.PaytmOrderTask;
import pay.paytm.order.PaytmPayReporter;
import pay.paytm.order.PaytmTxnBuilder;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.lanreza.paysdk.PaySdk;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.inpay.paytm.network.response.CJPayMethodResponse;
import com.lanreza.paysdk.inpay.paytm.network.response.OrderPaytmResponse;
import com.lanreza.paysdk.pay.PayChannel;
import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.model.PaytmResponse;

import impl.BasePayOrder;
import impl.PayTask;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import net.one97.paytm.nativesdk.Gtm.NativeSdkGtmLoader;
import net.one97.paytm.nativesdk.NetworkHandler.VolleyPostRequest;
import net.one97.paytm.nativesdk.NetworkHandler.VolleyRequestQueue;
import net.one97.paytm.nativesdk.PaytmSDK;
import net.one97.paytm.nativesdk.Utils.Server;
import net.one97.paytm.nativesdk.common.Constants.SDKConstants;
import net.one97.paytm.nativesdk.dataSource.models.UpiIntentRequestModel;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pay.option.PayOptionLogic;

public class PaytmOrderImpl extends BasePayOrder {

    /**
     * FetchOptionsListener also logs under this tag.
     */
    public static final Logger.Tag LOG = new Logger.Tag("PaytmOrderImpl");
    /**
     * Stays null until the first order reply in execute passes every check; it is created once and
     * reused by later execute calls.
     */
    public PaytmServiceImpl payImpl;

    public PayOrder payOrder;
    /**
     * Set on every order reply in execute, including null and failed ones, then read by
     * onPayOptionFetched and by each PaytmPayReporter call.
     */
    public OrderPaytmResponse orderResponse;

    public PaytmOrderImpl(Activity activity, PayCallback callback) {
        super(activity, callback);
        // execute reads this field when it wraps the callback in a CallbackHolder for
        // payImpl.listener.
        this.callback = callback;
        PaytmSDK.getPaymentsUtilRepository();
    }

    @Override
    public void paySimple(final PayTask.SimplePayTask task) {
        if (payImpl == null) {
            onError(6, "PaytmOrderImpl the PayImpl obj is null.");
            return;
        }

        payImpl.startTransaction(task);

        // The early return above skips this report, so an order is only reported once a
        // transaction has been started.
        PaytmPayReporter.reportPayOrder(activity, payOrder, orderResponse, BasePayTask.LogTag.of(task), task);
    }

    @Override
    public void payCard(PayTask.CardTask task) {
        onError(6, "PayOrderImpl the paytm not support card");
    }

    @Override
    public void payUpi(PayTask.UpiTask task) {
        if (payImpl == null) {
            onError(6, "PayOrderImpl the PayImpl obj is null.");
            return;
        }

        // When checkReady fails, nothing is started, but the order is still reported below.
        if (payImpl.checkReady(task)) {
            PaytmPaymentProvider provider = payImpl.paytmImpl;
            String appKey = task.payToken;
            UpiOptionsModel upiOptionsModel = null;
            // An empty payToken skips the lookup, leaving upiOptionsModel null, so the task takes
            // the error branch.
            if (!TextUtils.isEmpty(appKey)) {
                // Load the installed UPI apps lazily on first use
                if (provider.upiOptions.size() == 0) {
                    provider.loadUpiApps(PaySdk.getApplication());
                }
                // payToken is used as the key into the provider's map of installed UPI apps; an
                // app that is not installed gives null.
                upiOptionsModel = provider.upiOptions.get(appKey);
            }
            // The failure goes to both the shared listener and the task, so both sides are
            // notified.
            if (upiOptionsModel == null) {
                if (payImpl.listener != null) {
                    PayError error = new PayError(6, "PaytmServiceImpl. err upiOptionsModel is null.");
                    payImpl.listener.onError(error);
                }
                task.onError("PaytmServiceImpl. err upiOptionsModel is null.");
            } else {
                // The chosen app's activityInfo tells the SDK which UPI app the intent is aimed
                // at.
                UpiIntentRequestModel upiIntentRequestModel = new UpiIntentRequestModel("NONE", upiOptionsModel.getAppName(), upiOptionsModel.getResolveInfo().activityInfo);
                payImpl.sdk.startTransaction(payImpl.activity, upiIntentRequestModel);
                // onRequestFinish follows the intent launch; the outcome arrives later in
                // onActivityResult.
                task.onRequestFinish();
            }
        }

        PaytmPayReporter.reportPayOrder(activity, payOrder, orderResponse, BasePayTask.LogTag.of(task), task);
    }

    @Override
    public void payWebPay(PayTask.WebPayTask task) {

    }

    @Override
    public void detach() {
        // Dropping the activity references stops payImpl from calling back into a finished screen.
        activity = null;
        if (payImpl != null) {
            payImpl.activity = null;
            payImpl.listener = null;
            PaytmSDK sdk = payImpl.sdk;
            if (sdk != null) {
                sdk.clear();
            }
            // The shared options cache is reset only when payImpl exists, so a later order fetches
            // its options again.
            PaytmMethodCache.paytmMethod = null;
        }
    }

    @Override
    public void payOption(PayTask.OptionTask task) {
        if (payImpl == null) {
            onError(6, "PayOrderImpl the PayImpl obj is null.");
            return;
        }

        if (payImpl.checkReady(task)) {
            try {
                if (PaytmMethodCache.paytmMethod != null && PaytmMethodCache.paytmMethod.getBody() != null) {
                    PaytmMethodCache.paytmMethod.getBody();
                }
            } catch (NullPointerException e) {

            }

            // With no payToken there is no option code to match, so the task fails at once.
            if (TextUtils.isEmpty(task.payToken)) {
                payImpl.dispatchError("PaytmServiceImpl. err task code is null.:" + task.paymentOption, 6);
                task.onError("PaytmServiceImpl. err task code is null." + task.paymentOption);
            } else {
                // Dispatches on the enum ordinal; only ordinal 3 can lead to a transaction, and
                // ordinal 2 and every other value fail with an error.
                switch (task.paymentOption.ordinal()) {
                    case 3:
                        // The token must be one of the provider's WALLETS option codes; an unknown
                        // code fails with the task's optionId in the message.
                        if (payImpl.paytmImpl.supportsOptionCode(PaymentOption.WALLETS, task.payToken)) {
                            // Of the supported wallet codes, only "1006" starts a transaction;
                            // execute also skips the options fetch for this same code.
                            if ("1006".equals(task.payToken)) {
                                payImpl.startTransaction(task);
                            } else {
                                if (payImpl.listener != null) {
                                    PayError error = new PayError(6, "PaytmServiceImpl. err paymentFlow is null.");
                                    payImpl.listener.onError(error);
                                }
                                task.onError("PaytmServiceImpl. err paymentFlow is null.");
                            }
                        } else {
                            payImpl.dispatchError("PaytmServiceImpl. err WALLETS is not support." + task.optionId, 6);
                            task.onError("PaytmServiceImpl. err WALLETS is not support." + task.optionId);
                        }
                        break;
                    case 2:
                        if (payImpl.listener != null) {
                            PayError error = new PayError(6, "PaytmServiceImpl. err paymentFlow is null.");
                            payImpl.listener.onError(error);
                        }
                        task.onError("PaytmServiceImpl. err paymentFlow is null.");
                        break;
                    default:
                        if (payImpl.listener != null) {
                            PayError error = new PayError(6, "PaytmServiceImpl. err paymentRequestModel is null.");
                            payImpl.listener.onError(error);
                        }
                        task.onError("PaytmServiceImpl. err paymentRequestModel is null.");
                        break;
                }
            }
        }

        PaytmPayReporter.reportPayOrder(activity, payOrder, orderResponse, BasePayTask.LogTag.of(task), task);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (payImpl != null) {
            PaytmResponse paytmResponse = null;
            if (data != null) {
                String message = data.getStringExtra("nativeSdkForMerchantMessage");
                String responseJson = data.getStringExtra("response");
                Logger.debug(PaytmServiceImpl.logger, "onActivityResult msg:" + message + ", response:" + responseJson);
                // A back-press cancel returns here only when a listener is present; otherwise the
                // code goes on to the response parsing.
                if ("onBackPressedCancelTransaction".equals(message)) {
                    payImpl.sendResponseMessage("Cancel");
                    PayCallback payCallback = payImpl.listener;
                    if (payCallback != null) {
                        payCallback.onCancel();
                        return;
                    }
                }
                if (!TextUtils.isEmpty(responseJson)) {
                    try {
                        // A parse exception is caught, leaving paytmResponse null, which the next
                        // check reports as an UNKNOWN error.
                        paytmResponse = JsonUtil.GSON.fromJson(responseJson, PaytmResponse.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (paytmResponse == null) {
                        payImpl.sendResponseMessage("UNKNOWN");
                        PayCallback payCallback = payImpl.listener;
                        if (payCallback != null) {
                            PayError error = new PayError(7, "PaytmServiceImpl: callback paytmResponse error");
                            payCallback.onError(error);
                        }
                        return;
                    }
                    String respCode = paytmResponse.getRespcode();
                    String respMsg = paytmResponse.getRespmsg();
                    if ("01".equals(respCode)) {
                        payImpl.sendResponseMessage("Txn Success");
                        PayCallback payCallback = payImpl.listener;
                        if (payCallback != null) {
                            payCallback.onSuccess();
                            return;
                        }
                    } else {
                        // Any code other than "400" and "402" counts as a failure; those two are
                        // treated as pending.
                        if (!"400".equals(respCode) && !"402".equals(respCode)) {
                            String error = "code:" + respCode + ", status:" + respMsg;
                            payImpl.sendResponseMessage("TXN_FAILURE");
                            payImpl.dispatchError(error, 4);
                            return;
                        }
                        payImpl.sendResponseMessage("PENDING");
                        PayCallback payCallback = payImpl.listener;
                        if (payCallback != null) {
                            payCallback.onPending(respMsg);
                            return;
                        }
                    }
                }
                // Reached when the response extra is empty, or when a success or pending branch
                // found no listener to notify.
                payImpl.sendResponseMessage("UNKNOWN");
                PayCallback payCallback = payImpl.listener;
                if (payCallback != null) {
                    PayError error = new PayError(7, "PaytmServiceImpl: callback unknown error");
                    payCallback.onError(error);
                }
            } else {
                // A null intent gives no result to read, so the outcome is reported as UNKNOWN.
                payImpl.sendResponseMessage("UNKNOWN");
                PayCallback payCallback = payImpl.listener;
                if (payCallback != null) {
                    PayError error = new PayError(7, "PaytmServiceImpl: callback data error");
                    payCallback.onError(error);
                }
            }
        }
    }

    /**
     * Finishes order setup. It is called either directly from execute, or from
     * FetchOptionsListener after the options are cached.
     */
    public final void onPayOptionFetched(final PayTask task) {
        // The chained assignment hands the stored order reply to payImpl, which uses it for the
        // transaction.
        OrderPaytmResponse response = payImpl.order = orderResponse;
        try {
            // The transaction request is built from the order reply. An IllegalArgumentException
            // from building it or from initSdk is caught, so the task below is still finished.
            payImpl.paytmOrder = new PaytmTxnBuilder().buildTxnRequest(response);
            payImpl.initSdk();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }

        // A null task is allowed here; setup still runs, but nobody is told it finished.
        if (task != null) {
            task.onPayOrderFinish();
        }
    }

    public final void notifyServerError() {
        onError(5, "PayPaytmOrderImpl: server error. try it later.");
    }

    @Override
    public void execute(final PayOrder order, final PayTask task) {
        payOrder = order;
        if (payOrder != null) {
            // The pay type is marked before the request so the order is identified as a Paytm WAP
            // payment.
            payOrder.setPayType("paytm_WAP");
        }

        // These locals are copied now because the backend request runs asynchronously and the
        // fields may change before it returns.
        Activity currentActivity = activity;
        PayOrder currentOrder = payOrder;
        BasePayTask.LogTag logTag = BasePayTask.LogTag.of(task);
        final ResponseListener<OrderPaytmResponse> responseListener = new ResponseListener<OrderPaytmResponse>() {
            @Override
            public void onSuccess(OrderPaytmResponse response, Object identifier, boolean cached) {
                // The reply is stored even when it fails the checks below, so later reports still
                // carry it.
                orderResponse = response;
                // Stays true unless the reply passes every check in the chain below; each failing
                // check has already reported its own error.
                boolean errorFind = true;
                if (response == null) {
                    notifyServerError();
                } else if (!response.isSuc()) {
                    String msg = response.getMsg();
                    // An order error is reported with code 8 and the server's message. Any other
                    // failure uses that message with code 5, or falls back to notifyServerError
                    // when the message is empty.
                    if (response.isOrderError()) {
                        PaytmOrderImpl.this.onError(8, msg);
                    } else if (TextUtils.isEmpty(msg)) {
                        notifyServerError();
                    } else {
                        PaytmOrderImpl.this.onError(5, msg);
                    }
                } else if (TextUtils.isEmpty(response.getUid())) {
                    String error = "PayPaytmOrderImpl: The uid of the OrderPaytmResponse is empty.";
                    PaytmOrderImpl.this.onError(5, error);
                } else if (payOrder == null || TextUtils.isEmpty(payOrder.getUid())) {
                    String error = "PayPaytmOrderImpl: the PayOrder obj uid is empty.";
                    PaytmOrderImpl.this.onError(6, error);
                } else if (response.getUid().equals(payOrder.getUid())) {
                    //ok
                    errorFind = false;
                } else {
                    String error = "PayPaytmOrderImpl: The uid of the payOrder not equal response's uid.";
                    PaytmOrderImpl.this.onError(6, error);
                }

                if (!errorFind) {
                    if (payImpl == null) {
                        PayCallback payCallback = PaytmOrderImpl.this.callback;
                        final CallbackHolder callbackHolder = new CallbackHolder();
                        // The holder is resolved before its callback is set, and only the callback
                        // it carries is passed on to payImpl.listener.
                        CallbackHolder.resolve(callbackHolder, false);
                        callbackHolder.callback = payCallback;
                        payImpl = new PaytmServiceImpl();
                        payImpl.activity = activity;
                        payImpl.listener = callbackHolder.callback;
                        // The provider is registered under the same "paytm_WAP" type; if the
                        // lookup finds something else, paytmImpl is left unset.
                        final PayChannel provider = PayOptionLogic.findPayProvider("paytm_WAP");

                        if (provider != null && provider instanceof PaytmPaymentProvider) {
                            payImpl.paytmImpl = (PaytmPaymentProvider) provider;
                        }
                    }

                    if (payImpl == null) {
                        PaytmOrderImpl.this.onError(6, "PayPaytmOrder: the PayImpl obj is null.");
                    } else if (payOrder == null) {
                        PaytmOrderImpl.this.onError(6, "PayPaytmOrder: the PayOrder obj is null.");
                    } else {
                        // The mid is copied from the PayOrder onto the reply, because the fetch
                        // URL and the transaction builder read it from the reply.
                        response.setmMid(payOrder.getMid());

                        // Simple pay and the "1006" wallet go straight on without fetching the pay options
                        boolean needReq = task.paymentOption != PaymentOption.SimplePay
                                && (task.paymentOption != PaymentOption.WALLETS || !"1006".equals(task.payToken));

                        // onPayOptionFetched ends the task with onPayOrderFinish once the SDK is set up.
                        if (!needReq) {
                            onPayOptionFetched(task);
                            return;
                        }

                        // The SDK server is chosen to match the backend: staging in debug,
                        // production otherwise.
                        PaytmSDK.setServer(PayService.getInstance().isDebug() ? Server.STAGING : Server.PRODUCTION);

                        int requestMethod = Request.Method.POST;
                        String mid = response.getMid();
                        String orderId = response.getOrderId();
                        String token = response.getToken();

                        // The fetch URL is built from the order's mid and orderId; the txnToken is
                        // sent in the body head instead.
                        String url = NativeSdkGtmLoader.getFetchPay(mid, orderId);
                        final Map<String, String> headersFetch = new HashMap<>();
                        headersFetch.put("Content-Type", "application/json");

                        JSONObject body = new JSONObject();
                        JSONObject head = new JSONObject();

                        JSONObject requestBody = new JSONObject();
                        // A JSONException is swallowed, so a failed put just leaves that field out
                        // of the body that is sent.
                        try {
                            head.put("requestTimestamp", "" + System.currentTimeMillis());
                            head.put("txnToken", token);
                            head.put(SDKConstants.VERSION, "1.2.3");
                            head.put("channelId", "WAP");
                            requestBody.put("sdkVersion", "Android_1.0");
                            JSONArray jsonArray = new JSONArray();
                            jsonArray.put("ALL");
                            body.put(SDKConstants.HEAD, head);
                            body.put(SDKConstants.BODY, requestBody);
                        } catch (JSONException e) {
                        }
                        String bodyJson = body.toString();


                        FetchOptionsListener fetchOptionsListener = new FetchOptionsListener(PaytmOrderImpl.this, task);
                        FetchOptionsErrorListener fetchOptionsErrorListener = new FetchOptionsErrorListener(PaytmOrderImpl.this);
                        // The listener pair carries this order and task, so the fetch result comes
                        // back through FetchOptionsListener or FetchOptionsErrorListener.
                        Request request = new VolleyPostRequest(requestMethod, url, (Map) null, (Map) null,
                                bodyJson, fetchOptionsListener, fetchOptionsErrorListener, CJPayMethodResponse.class);
                        // Uses the default timeout with 2 retries and a backoff multiplier of 1.0,
                        // so each retry waits the same timeout as the first try.
                        request.setRetryPolicy(new DefaultRetryPolicy(DefaultRetryPolicy.DEFAULT_TIMEOUT_MS, 2, 1.0f));
                        VolleyRequestQueue.getInstance(PaySdk.getApplication()).addToRequestQueue(request);
                        Logger.debug(LOG, "executeRequest");
                    }
                }
            }

            @Override
            public void onError(Exception e, Object identifier) {
                // A non-empty exception message is reported with code 5; a null exception or an
                // empty message falls back to notifyServerError.
                if (e != null) {
                    String message = e.getMessage();
                    if (!TextUtils.isEmpty(message)) {
                        PaytmOrderImpl.this.onError(5, message);
                        return;
                    }
                }
                notifyServerError();
            }
        };
        RequestParams<OrderPaytmResponse> params = new RequestParams<>();
        boolean debug = PayService.getInstance().isDebug();
        // In debug the order goes to a local test server, and otherwise to the production pay
        // backend.
        params.baseUrl = debug ? "http://203.0.113.10:8001/api/pay/" : "https://pay.example/api/pay/";
        params.path = "pay/order";
        params.listener = responseListener;
        // A TreeMap keeps the request parameters ordered by key.
        TreeMap<String, String> map = new TreeMap<>();
        OrderParamsBuilder.fillParams(currentOrder, logTag, "paytm_WAP", map);
        params.params = map;
        params.debug = debug;
        // The task posts to "pay/order" and delivers the parsed reply or the failure to
        // responseListener above.
        new PaytmOrderTask(currentActivity, params, "pay/order").execute();
    }
}
