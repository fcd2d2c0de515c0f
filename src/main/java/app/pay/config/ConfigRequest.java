/*
 * Adds nothing to HttpRequest: it sets the response type to HomeConfigResponse and passes context,
 * params and name straight to the superclass.
 */
package app.pay.config;

import android.content.Context;

import app.http.HttpRequest;
import app.http.RequestParams;

import com.lanreza.paysdk.pay.network.response.HomeConfigResponse;

/**
 * The request for a config group of the app config server (config/get), here the cashier's home.
 */
public class ConfigRequest extends HttpRequest<HomeConfigResponse> {

    public ConfigRequest(Context context, RequestParams<HomeConfigResponse> params, String name) {
        super(context, params, name);
    }
}
