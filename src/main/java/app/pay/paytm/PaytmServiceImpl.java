/*
 * Runs a Paytm payment for an order through one of two SDKs and reports outcomes both to the
 * inherited listener and back to the server. initSdk builds the native PaytmSDK from the order's
 * mid, id, token and amount and wires it to callbackListener. startTransaction instead runs the
 * classic TransactionManager on paytmOrder with transactionListener, and checkReady verifies sdk,
 * the inherited activity and paytmImpl before use. Every callback in both listeners clears the SDK
 * and the shared method cache. Each one then sends either a short status text through
 * sendResponseMessage or the raw result bundle through sendBundleToServer.
 */
package app.pay.paytm;

import android.os.Bundle;

import app.http.ResponseListener;

import app.util.Logger;
import app.pay.sdk.base.api.request.TransactionRequest;
import app.common.JsonUtil;
import pay.callback.PayErrorDispatcher;
import impl.PayTask;

import com.lanreza.paysdk.PayConstants;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.PaySdk;
import com.lanreza.paysdk.inpay.paytm.network.response.OrderPaytmResponse;
import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.network.response.SendTranParamResponse;
import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.PaytmPaymentTransactionCallback;
import com.paytm.pgsdk.TransactionManager;

import java.util.HashMap;
import java.util.Set;

import net.one97.paytm.nativesdk.PaytmSDK;
import net.one97.paytm.nativesdk.Utils.Server;
import net.one97.paytm.nativesdk.app.PaytmSDKCallbackListener;
import net.one97.paytm.nativesdk.transcation.model.TransactionInfo;

import org.json.JSONObject;

public class PaytmServiceImpl extends PayErrorDispatcher<OrderPaytmResponse> {


    public static final Logger.Tag logger = new Logger.Tag("PaytmServiceImpl");

    /**
     * 与sdk交互的接口
     */
    public PaytmPaymentProvider paytmImpl = null;

    /**
     * paytm提供的下单对象
     */
    public OrderPaytmResponse order;

    /**
     * Order object for the classic TransactionManager flow; startTransaction fails with code 6
     * while it is null.
     */
    public PaytmOrder paytmOrder;

    /**
     * Native SDK built by initSdk; checkReady reports code 6 while it is null.
     */
    public PaytmSDK sdk;

    /**
     * Callbacks from the native PaytmSDK built in initSdk. Code 1 marks network failures and code
     * 4 marks transaction failures, and a back press is reported through onCancel rather than as
     * an error.
     */
    public PaytmSDKCallbackListener callbackListener = new PaytmSDKCallbackListener() {

        @Override
        public void onTransactionResponse(TransactionInfo transactionInfo) {
            // Clearing comes first so the SDK is released even when transactionInfo or its txnInfo
            // is null. In that case the method returns without calling the listener or the server.
            clearSdk(PaytmServiceImpl.this);
            if (transactionInfo == null) {
                return;
            }
            Object txnInfo = transactionInfo.getTxnInfo();
            if (txnInfo == null) {
                return;
            }

            // The JSON conversion runs only when debug logging is on.
            if (Logger.isDebug()) {
                String json = JsonUtil.toJson(txnInfo);
                Logger.debug(logger, "onTransactionResponse s:" + json);
            }

            try {
                // Only a JSONObject payload is read; any other txnInfo type ends the callback with
                // no report to the listener or the server.
                if (txnInfo instanceof JSONObject) {
                    String status = (String) ((JSONObject) txnInfo).get("STATUS");
                    //支付成功
                    if ("TXN_SUCCESS".equals(status)) {
                        // With a null listener, a TXN_SUCCESS or PENDING status is not sent on its
                        // own. Control falls through to the generic message below, so the server
                        // gets the full RESPMSG, STATUS and RESPCODE text instead.
                        if (listener != null) {
                            sendResponseMessage("TXN_SUCCESS");
                            listener.onSuccess();
                            return;
                        }
                        //支付中
                    } else if ("PENDING".equals(status) && listener != null) {
                        sendResponseMessage("PENDING");
                        listener.onPending("onTranPending");
                        return;
                    }

                    // For example, RESPMSG "Declined", STATUS "TXN_FAILURE" and RESPCODE "01" give
                    // "RESPONSE_MSG:Declined, STATUS:TXN_FAILURE, RESPCODE:01". That text is sent
                    // to the server and reported as PayError code 4.
                    String msg = "RESPONSE_MSG:" + ((JSONObject) txnInfo).get("RESPMSG")
                            + ", STATUS:" + status + ", RESPCODE:" + ((JSONObject) txnInfo).get("RESPCODE");
                    sendResponseMessage(msg);

                    if (listener != null) {
                        PayError error = new PayError(4, msg);
                        listener.onError(error);
                    }
                }

            } catch (Exception e) {
                // A missing STATUS key makes JSONObject.get throw, and a non-String status makes
                // the cast throw; both land here as error 4.
                sendResponseMessage("onTransactionResponse error");
                if (listener != null) {
                    PayError error = new PayError(4, "onTransactionResponse error");
                    listener.onError(error);
                }
            }
        }

        @Override
        public void networkError() {
            sendResponseMessage("networkNotAvailable");
            if (listener != null) {
                PayError error = new PayError(1, "PaytmServiceImpl: networkError.");
                listener.onError(error);
            }

            clearSdk(PaytmServiceImpl.this);
        }

        @Override
        public void onGenericError(int code, String message) {
            sendResponseMessage("onGenericError");
            if (listener != null) {
                PayError error = new PayError(4, "onGenericError "
                        + " code:" + code + ", s:" + message);
                listener.onError(error);
            }

            clearSdk(PaytmServiceImpl.this);
        }

        @Override
        public void onBackPressedCancelTransaction() {
            sendResponseMessage("onBackPressedCancelTransaction");
            if (listener != null) {
                listener.onCancel();
            }
            clearSdk(PaytmServiceImpl.this);
        }
    };


    /**
     * Starts the classic Paytm flow on paytmOrder. When paytmOrder or the activity is missing, it
     * reports code 6 to the listener and the same text to payTask, then returns. payTask.onFinish
     * runs right after the transaction is launched, not when it ends; the result arrives later
     * through transactionListener.
     */
    public final void startTransaction(PayTask payTask) {
        if (paytmOrder == null) {
            if (listener != null) {
                PayError error = new PayError(6, "PaytmServiceImpl: mPaytmOrder error.");
                listener.onError(error);
            }

            if (payTask != null) {
                payTask.onError("PaytmServiceImpl: mPaytmOrder error.");
            }
            return;
        }

        if (activity == null) {
            if (listener != null) {
                PayError error = new PayError(6, "PaytmServiceImpl: mActivity error.");
                listener.onError(error);
            }

            if (payTask != null) {
                payTask.onError("PaytmServiceImpl: mActivity error.");
            }
            return;
        }

        TransactionManager transactionManager = new TransactionManager(paytmOrder, transactionListener);
        transactionManager.startTransaction(activity, PayConstants.requestCode);

        if (payTask != null) {
            payTask.onFinish();
        }

    }

    /**
     * Returns true only when sdk, activity and paytmImpl are all set. They are checked in that
     * order, and only the first missing one is reported, as code 6 to the listener and as text to
     * payTask.
     */
    public final boolean checkReady(PayTask payTask) {
        if (sdk == null) {
            if (listener != null) {
                PayError error = new PayError(6, "PaytmServiceImpl. err mPaytmSDK is null.");
                listener.onError(error);
            }
            if (payTask != null) {
                payTask.onError("PaytmServiceImpl. err mPaytmSDK is null.");
            }
            return false;
        }

        if (activity == null) {
            if (listener != null) {
                PayError error = new PayError(6, "PaytmServiceImpl. err mActivity is null.");
                listener.onError(error);
            }
            if (payTask != null) {
                payTask.onError("PaytmServiceImpl. err mActivity is null.");
            }
            return false;
        }

        if (paytmImpl == null) {
            if (listener != null) {
                PayError error = new PayError(6, "PaytmServiceImpl. err mPaytmImpl is null.");
                listener.onError(error);
            }
            if (payTask != null) {
                payTask.onError("PaytmServiceImpl. err mPaytmImpl is null.");
            }
            return false;
        }
        return true;
    }

    /**
     * order must be non-null, and getPayAmount must parse as a double. For example, "100.50"
     * becomes 100.5, while an empty amount throws NumberFormatException out of this method.
     */
    public final void initSdk() {
        PaytmSDK.Builder builder = new PaytmSDK.Builder(PaySdk.getApplication(), order.getMid(),
                order.getOrderId(), order.getToken(), Double.parseDouble(order.getPayAmount()), callbackListener);
        boolean debug = false;
        // Debug mode of the pay service selects the staging server and turns SDK logging on;
        // otherwise the production server is used with logging off. setServer is static, so the
        // choice applies to every PaytmSDK in the process.
        if (PayService.getInstance().isDebug()) {
            PaytmSDK.setServer(Server.STAGING);
            debug = true;
        } else {
            PaytmSDK.setServer(Server.PRODUCTION);
        }

        builder.setLoggingEnabled(debug);

        builder.setMerchantCallbackUrl(order.getCallbackUrl());

        sdk = builder.build();

    }

    /**
     * Static so that the callbacks can pass the outer instance. The shared PaytmMethodCache entry
     * is reset even when sdk is null.
     */
    public static void clearSdk(PaytmServiceImpl service) {
        if (service.sdk != null) {
            service.sdk.clear();
        }
        PaytmMethodCache.paytmMethod = null;
    }

    /**
     * Wraps a single status text as a RESPMSG bundle so that it travels the same path to the
     * server as a full SDK result.
     */
    public final void sendResponseMessage(String respMsg) {
        Bundle b = new Bundle();
        b.putString("RESPMSG", respMsg);
        sendBundleToServer(b);
    }

    /**
     * 将回调数据发送给服务器
     *
     * @param b
     */
    public final void sendBundleToServer(Bundle b) {
        // Nothing is sent without an order or an activity; callbacks in that state still reach the
        // listener.
        if (order == null || activity == null) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        if (b != null) {
            Set<String> keys = b.keySet();
            if (keys != null) {
                for (String key : keys) {
                    // Bundle.getString with a default turns null or non-String values into empty
                    // strings, so every key is sent with a string value.
                    String value = b.getString(key, "");
                    params.put(key, value);
                }
            }
        }


        // The server response is only logged, and a failed send does not reach the payment
        // listener, so the upload never changes the payment result.
        TransactionRequest.send(activity, order.getmMid(), order.getOrderId(), params, new ResponseListener() {

            @Override
            public void onSuccess(Object response, Object identifier, boolean cached) {
                SendTranParamResponse res = (SendTranParamResponse) response;
                if (res != null) {
                    Logger.debug(logger, JsonUtil.toJson(res));
                }
            }

            @Override
            public void onError(Exception e, Object identifier) {

            }
        }).execute();
    }

    /**
     * Callbacks from the classic TransactionManager started by startTransaction; code 2 is used
     * only for UI errors.
     */
    public PaytmPaymentTransactionCallback transactionListener = new PaytmPaymentTransactionCallback() {
        @Override
        public void networkNotAvailable() {
            sendResponseMessage("networkNotAvailable");
            if (listener != null) {
                PayError error = new PayError(1, "PaytmServiceImpl: network not available.");
                listener.onError(error);
            }

            clearSdk(PaytmServiceImpl.this);
        }

        @Override
        public void onTransactionResponse(Bundle bundle) {
            // The raw bundle is forwarded before anything else. A null bundle still triggers a
            // request, with empty parameters.
            sendBundleToServer(bundle);

            clearSdk(PaytmServiceImpl.this);

            // A null result bundle is reported to the listener as network error code 1.
            if (bundle == null) {
                if (listener != null) {
                    PayError error = new PayError(1, "PaytmServiceImpl: network not available");
                    listener.onError(error);
                }
                return;
            }

            String status = bundle.getString("STATUS", "");
            if ("TXN_SUCCESS".equals(status)) {
                if (listener != null) {
                    listener.onSuccess();
                }
            } else {
                // Any status other than TXN_SUCCESS is error 4, including a missing STATUS, which
                // is read as "". The message is RESPMSG when present, or the default text
                // otherwise.
                String errorMsg = bundle.getString("RESPMSG", "PaytmServiceImpl: pay fail.");
                if (listener != null) {
                    PayError error = new PayError(4, errorMsg);
                    listener.onError(error);
                }
            }
        }

        @Override
        public void onErrorProceed(String errorMessage) {
            sendResponseMessage("onErrorProceed");
            if (listener != null) {
                PayError error = new PayError(4, errorMessage);
                listener.onError(error);
            }

            clearSdk(PaytmServiceImpl.this);
        }

        @Override
        public void onTransactionCancel(String errorMessage, Bundle bundle) {
            // Unlike onBackPressedCancelTransaction, this cancel is reported as error 4 rather
            // than through onCancel, and its bundle is forwarded as it is.
            clearSdk(PaytmServiceImpl.this);

            sendBundleToServer(bundle);
            if (listener != null) {
                PayError error = new PayError(4, errorMessage);
                listener.onError(error);
            }
        }

        @Override
        public void onBackPressedCancelTransaction() {
            sendResponseMessage("Cancel");
            clearSdk(PaytmServiceImpl.this);
            if (listener != null) {
                listener.onCancel();
            }
        }

        @Override
        public void someUIErrorOccurred(String errorMessage) {
            sendResponseMessage("someUIErrorOccurred");
            if (listener != null) {
                PayError error = new PayError(2, errorMessage);
                listener.onError(error);
            }

            clearSdk(PaytmServiceImpl.this);
        }
    };
}
