/*
 * Handles the result of a pay-option request for one PayOptionLogic. On a successful response with
 * a non-empty pay type, it appends the order's client type to that type and checks the result
 * against the order's country. If the type is accepted, it caches the whole response under the
 * order's history key, records per-option pay types on the order and starts payment. An error, a
 * failed response, a missing type or a rejected type each fall back to handleFail, which picks a
 * type from cached history or regional defaults. The loading dialog is dismissed after either
 * path.
 */
package pay.option;

import app.http.ResponseListener;
import app.util.CacheStore;
import app.common.JsonUtil;
import c.a.a.h.dialog.LoadingDialog;

import com.lanreza.paysdk.PaySdk;
import com.lanreza.paysdk.pay.model.PayOptionData;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.network.response.PayOptionResponse;

/**
 * PayOption callback
 */
public class PayOptionCallback implements ResponseListener {
    public final PayOptionLogic logic;
    public final LoadingDialog loader;

    /**
     * Constructor
     * @param logic logic handler
     * @param loader loading dialog
     */
    public PayOptionCallback(PayOptionLogic logic, LoadingDialog loader) {
        this.logic = logic;
        this.loader = loader;
    }

    @Override
    public void onError(Exception e, Object iTaskIdentity) {
        // handleFail runs before the dialog is dismissed, so any payment launch or toast it
        // triggers starts while the loader is still showing.
        logic.handleFail();
        loader.dismiss();
    }

    @Override
    public void onSuccess(Object data, Object iTaskIdentity, boolean fromCache) {
        PayOptionResponse response = (PayOptionResponse) data;
        if (response != null && response.isSuc()) {
            PayOptionData optionData = response.getData();
            if (optionData != null && optionData.getPayType() != null && !optionData.getPayType().isEmpty()) {
                // Example: type "cashfree" with client type "WEB" becomes "cashfree_WEB", and an
                // empty client type gives "cashfree_WAP". The suffixed value is written back into
                // the response, so both the cached copy and the startPay call carry it.
                String payType = PayOptionLogic.buildPayType(optionData.getPayType(), logic.order.getClientType());
                optionData.setPayType(payType);
                if (PayOptionLogic.isValidPayType(logic.order.getCountry(), payType)) {
                    // save the pay option as history
                    PayOrder order = logic.order;
                    if (order != null) {
                        String historyKey = PayOptionLogic.buildHistoryKey(order.getMid(), order.getCountry(), order.getChannelId());
                        // The response is stored after the suffix is applied; fetchPayOption later
                        // reads this same key, and resolvePayType accepts the stored type without
                        // rebuilding it.
                        String text = JsonUtil.toJson(response);
                        CacheStore.getInstance(PaySdk.getApplication()).put(historyKey, text);
                    }
                    PayOptionLogic.fillPaymentOptions(logic.order, response);
                    logic.startPay(response.getData().getPayType());
                } else {
                    logic.handleFail();
                }
            } else {
                logic.handleFail();
            }
        } else {
            logic.handleFail();
        }
        loader.dismiss();
    }
}
