/*
 * Types an HttpRequest to CardListResponse. The constructor only hands the context, the prepared
 * params and the request's name to HttpRequest, and adds nothing.
 */
package app.pay.network;

import android.content.Context;

import app.http.HttpRequest;
import app.http.RequestParams;

import com.lanreza.paysdk.pay.network.response.CardListResponse;

/**
 * The request for a phone number's saved cards (pay/get_bank_card_list).
 */
public class CardListRequest extends HttpRequest<CardListResponse> {

    public CardListRequest(Context context, RequestParams<CardListResponse> params, String name) {
        super(context, params, name);
    }
}
