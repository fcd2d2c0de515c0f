/*
 * Runs one HttpURLConnection request on a background thread, built from the first
 * PayUNetworkAsyncTaskData only. It passes the answer's body, or null on any failure, to the
 * listener on the main thread, together with the tag given at construction. The caller chooses the
 * executor.
 */
package com.payu.socketverification.core;

import android.os.AsyncTask;

import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.interfaces.PayUNetworkAsyncTaskResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.http.HostOverride;

/** Sends one request off the main thread and hands the body of the answer to its listener. */
public class PayUNetworkAsyncTask extends AsyncTask<PayUNetworkAsyncTaskData, Void, String> {
    private final PayUNetworkAsyncTaskResponse listener;
    private final String tag;

    public PayUNetworkAsyncTask(PayUNetworkAsyncTaskResponse listener, String tag) {
        this.listener = listener;
        this.tag = tag;
    }

    @Override
    protected String doInBackground(PayUNetworkAsyncTaskData... data) {
        HttpURLConnection connection = null;
        try {
            PayUNetworkAsyncTaskData request = data[0];
            // The URL passes through HostOverride.apply first. A malformed URL throws
            // MalformedURLException, an IOException, and ends as null.
            connection = (HttpURLConnection) new URL(HostOverride.apply(request.getUrl())).openConnection();
            connection.setRequestMethod(request.getHttpMethod());
            // Both timeouts are 30 s, so a silent server ends the request with an IOException and
            // a null answer.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            if (request.getContentType() != null) {
                connection.setRequestProperty("Content-Type", request.getContentType());
            }
            if (request.getPostData() != null) {
                connection.setDoOutput(true);
                // The body is written before getResponseCode, which sends the request and reads
                // the answer.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getPostData().getBytes(StandardCharsets.UTF_8));
                }
            }
            // Only a 2xx answer has its body read. A 302 gives 302 / 100 = 3, so an unfollowed
            // redirect gives null, like any 4xx or 5xx.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException | RuntimeException e) {
            // RuntimeException is caught too, so a null request or method also gives null instead
            // of an exception on the worker.
            return null;
        } finally {
            if (connection != null) {
                // Runs on every path and releases the connection.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // AsyncTask calls this on the main thread. Every failure reaches the listener as the same
        // null, with no cause.
        listener.onPayUNetworkAsyncTaskResponse(tag, response);
    }
}
