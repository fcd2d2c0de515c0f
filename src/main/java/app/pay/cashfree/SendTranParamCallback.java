/*
 * Receives the backend's reply to the transaction report sent from
 * PayCashFreeOrder.onActivityResult; a non-null reply is logged as JSON under that class's tag,
 * and nothing else is done with it.
 */
package app.pay.cashfree;

import app.common.JsonUtil;
import app.http.ResponseListener;
import app.util.Logger;

import com.lanreza.paysdk.pay.network.response.SendTranParamResponse;

public class SendTranParamCallback implements ResponseListener<SendTranParamResponse>{
    @Override
    public void onSuccess(SendTranParamResponse response, Object extra, boolean cached) {
        if (response != null) {
            Logger.debug(PayCashFreeOrder.logger, JsonUtil.toJson(response));
        }
    }

    public SendTranParamCallback(PayCashFreeOrder order) {
    }

    @Override
    public void onError(Exception e, Object extra) {
    }
}
