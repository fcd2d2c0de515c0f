/*
 * Builds the phone lookup. create reads debug mode from PayService, picks the base url from it,
 * puts the three credentials into a sorted map, and wraps everything in a request named after the
 * path.
 */
package app.pay.network;

import android.content.Context;

import app.http.HttpRequest;
import app.http.RequestParams;
import app.http.ResponseListener;

import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.network.response.OrderPhoneResponse;

import java.util.TreeMap;

/**
 * The request for the phone number of a vdm user (pay/get_phone with mid, uid and token).
 */
public class VdmPhoneRequest extends HttpRequest<OrderPhoneResponse> {

    public VdmPhoneRequest(Context context, RequestParams<OrderPhoneResponse> params, String name) {
        super(context, params, name);
    }

    public static VdmPhoneRequest create(Context context, String mid, String uid, String token,
                                         ResponseListener<OrderPhoneResponse> listener) {
        RequestParams<OrderPhoneResponse> params = new RequestParams<>();
        // Debug mode is read once, when the request is built, so a later change of mode doesn't
        // affect a request that already exists.
        params.debug = PayService.getInstance().isDebug();
        params.baseUrl = params.debug ? "http://203.0.113.10:8001/api/pay/" : "https://pay.example/api/pay/";
        params.path = "pay/get_phone";
        params.listener = listener;
        // The TreeMap orders the parameters by key, giving mid, token, uid, whatever order they
        // are put in.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("mid", mid);
        map.put("uid", uid);
        map.put("token", token);
        params.params = map;
        return new VdmPhoneRequest(context, params, "pay/get_phone");
    }
}
