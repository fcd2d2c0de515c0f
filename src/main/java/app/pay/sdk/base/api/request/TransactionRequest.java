/*
 * Builds the upload of a gateway's result. send copies the result fields into a sorted map, adds
 * mid and order_id, picks the base url from PayService's debug mode, and wraps everything in a
 * request named after the path.
 */
package app.pay.sdk.base.api.request;

import android.content.Context;

import app.http.HttpRequest;
import app.http.RequestParams;
import app.http.ResponseListener;

import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.network.response.SendTranParamResponse;

import java.util.Map;
import java.util.TreeMap;

/**
 * Uploads what a gateway's screen returned for an order (pay/send_tran_param: mid, order_id and
 * the result fields).
 */
public class TransactionRequest extends HttpRequest<SendTranParamResponse> {

    public TransactionRequest(Context context, RequestParams<SendTranParamResponse> params, String name) {
        super(context, params, name);
    }

    public static TransactionRequest send(Context context, String mid, String orderId, Map<String, String> result,
                                          ResponseListener<SendTranParamResponse> listener) {
        RequestParams<SendTranParamResponse> params = new RequestParams<>();
        params.debug = PayService.getInstance().isDebug();
        params.baseUrl = params.debug ? "http://203.0.113.10:8001/api/pay/" : "https://pay.example/api/pay/";
        params.path = "pay/send_tran_param";
        params.listener = listener;
        // Copying leaves the caller's map untouched, and result must not be null. mid and order_id
        // are put afterwards, so they replace any result fields with the same names.
        TreeMap<String, String> map = new TreeMap<>(result);
        map.put("mid", mid);
        map.put("order_id", orderId);
        params.params = map;
        return new TransactionRequest(context, params, "pay/send_tran_param");
    }
}
