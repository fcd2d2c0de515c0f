/*
 * Types an HttpRequest to DeleteCardResponse. The constructor only hands the context, the prepared
 * params and the request's name to HttpRequest, and adds nothing.
 */
package app.pay.network;

import android.content.Context;

import app.http.HttpRequest;
import app.http.RequestParams;

import com.lanreza.paysdk.pay.network.response.DeleteCardResponse;

/**
 * The request that deletes a saved card (pay/del_bank_card).
 */
public class DeleteCardRequest extends HttpRequest<DeleteCardResponse> {

    public DeleteCardRequest(Context context, RequestParams<DeleteCardResponse> params, String name) {
        super(context, params, name);
    }
}
