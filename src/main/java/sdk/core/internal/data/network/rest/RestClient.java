/*
 * Both methods rewrite the url through HostOverride, then call runs the OkHttp request
 * synchronously, so they block the calling thread; RequestExecutor runs them on its pool.
 */
package sdk.core.internal.data.network.rest;

import java.io.IOException;
import java.util.Map;

import app.http.HostOverride;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Cashfree's HTTP calls: GET and form POST, the url through the paysdk.host setting.
 */
public class RestClient {
    final OkHttpClient client = new OkHttpClient();

    public String get(String url) throws IOException {
        return call(new Request.Builder().url(HostOverride.apply(url)).build());
    }

    public String post(String url, Map<String, String> form) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            // Entries with a null key or a null value are left out of the form.
            if (entry.getKey() != null && entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        return call(new Request.Builder().url(HostOverride.apply(url)).post(body.build()).build());
    }

    String call(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            // The body is read before the status check, so an error's text goes into the exception
            // message, e.g. "HTTP 404 <body>"; try-with-resources closes the response either way.
            String body = response.body() == null ? "" : response.body().string();
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + body);
            }
            return body;
        }
    }
}
