/*
 * Builds the wallet-list request. create fills a RequestParams with the debug flag, a base url
 * chosen by that flag, the path and the listener, then wraps it in a WalletsRequest named after
 * the same path.
 */
package app.pay.core.module.net.request;

import android.content.Context;

import app.http.HttpRequest;
import app.http.RequestParams;
import app.http.ResponseListener;

import com.lanreza.paysdk.pay.network.response.WalletsListResponse;

import java.util.TreeMap;

/**
 * The request for the wallet list (pay/get_wallet_list).
 */
public class WalletsRequest extends HttpRequest<WalletsListResponse> {

    public WalletsRequest(Context context, RequestParams<WalletsListResponse> params, String name) {
        super(context, params, name);
    }

    public static WalletsRequest create(Context context, boolean debug, ResponseListener<WalletsListResponse> listener) {
        RequestParams<WalletsListResponse> params = new RequestParams<>();
        params.debug = debug;
        params.baseUrl = debug ? "http://203.0.113.10:8001/api/pay/" : "https://pay.example/api/pay/";
        params.path = "pay/get_wallet_list";
        params.listener = listener;
        // An empty TreeMap, because this call sends no parameters of its own. Any parameter added
        // to it later is kept in key order.
        params.params = new TreeMap<>();
        return new WalletsRequest(context, params, "pay/get_wallet_list");
    }
}
