// Stand-in for the Paytm native SDK's Volley request (a billing SDK that no registry serves): a
// POST of a JSON body whose answer Gson reads into the given class. Its url goes through the
// paysdk.host setting.
package net.one97.paytm.nativesdk.NetworkHandler;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import app.http.HostOverride;

public class VolleyPostRequest extends Request<Object> {
    final Map<String, String> headers;
    final String body;
    final Response.Listener<Object> listener;
    final Class<?> type;

    @SuppressWarnings("unchecked")
    public VolleyPostRequest(int method, String url, Map<String, String> headers, Map<String, String> params, String body,
                             Response.Listener listener, Response.ErrorListener errorListener, Class<?> type) {
        super(method, HostOverride.apply(url), errorListener);
        this.headers = headers;
        this.body = body;
        this.listener = listener;
        this.type = type;
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers == null ? new HashMap<>() : headers;
    }

    @Override
    public String getBodyContentType() {
        return "application/json";
    }

    @Override
    public byte[] getBody() {
        return body == null ? null : body.getBytes(StandardCharsets.UTF_8);
    }

    @Override
    protected Response<Object> parseNetworkResponse(NetworkResponse response) {
        try {
            Object value = new Gson().fromJson(new String(response.data, StandardCharsets.UTF_8), type);
            return Response.success(value, HttpHeaderParser.parseCacheHeaders(response));
        } catch (RuntimeException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(Object response) {
        listener.onResponse(response);
    }
}
