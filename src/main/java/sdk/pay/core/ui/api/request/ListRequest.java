/*
 * create fills a RequestParams with a base url chosen by the debug flag, the bank-list path, the
 * listener, and a one-entry map holding the list name. It then passes everything to the
 * HttpRequest constructor, with the path as the name.
 */
package sdk.pay.core.ui.api.request;

import android.content.Context;

import app.http.HttpRequest;
import app.http.RequestParams;
import app.http.ResponseListener;

import com.lanreza.paysdk.pay.network.response.NetBankingListResponse;

import java.util.TreeMap;

/**
 * The request for a channel's net banking list (pay/get_bank_list with the list's name).
 */
public class ListRequest extends HttpRequest<NetBankingListResponse> {

    public ListRequest(Context context, RequestParams<NetBankingListResponse> params, String name) {
        super(context, params, name);
    }

    public static ListRequest create(Context context, String listName, boolean debug,
                                     ResponseListener<NetBankingListResponse> listener) {
        RequestParams<NetBankingListResponse> params = new RequestParams<>();
        params.debug = debug;
        // debug picks the test host over plain http; otherwise the https host is used.
        params.baseUrl = debug ? "http://203.0.113.10:8001/api/pay/" : "https://pay.example/api/pay/";
        params.path = "pay/get_bank_list";
        params.listener = listener;
        // A TreeMap keeps the parameters sorted by key.
        TreeMap<String, String> map = new TreeMap<>();
        map.put("name", listName);
        params.params = map;
        return new ListRequest(context, params, "pay/get_bank_list");
    }
}
