/*
 * Types an HttpRequest to PayOptionResponse. The constructor only hands the context, the prepared
 * params and the request's name to HttpRequest, and adds nothing of its own.
 */
package app.pay.core.logic.net.task;

import android.content.Context;

import app.http.HttpRequest;
import app.http.RequestParams;

import com.lanreza.paysdk.pay.network.response.PayOptionResponse;

/**
 * The request for a merchant's pay type (pay/get_pay_type_v2).
 */
public class RequestTask extends HttpRequest<PayOptionResponse> {

    public RequestTask(Context context, RequestParams<PayOptionResponse> params, String name) {
        super(context, params, name);
    }
}
