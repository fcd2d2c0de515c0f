/*
 * Fragment whose page-event callbacks each write one analytics event: a key such as page_started
 * plus the URL or error text, sent through the local_cache_analytics instance of PayUAnalytics.
 * keyAnalytics is static, so every Bank shares one merchant key.
 */
package com.payu.custombrowser;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.payu.payuanalytics.analytics.PayUAnalytics;
import com.payu.upisdk.util.UpiUtils;

/**
 * The custom browser's page host: hears its WebView's page events (through
 * PayUSurePayWebViewClient) and keeps their trail in the analytics under the merchant's key.
 * A page whose certificate fails is not shown.
 */
public class Bank extends Fragment {
    public static String keyAnalytics;
    public boolean isSurePayValueLoaded;
    /** The host sets it when the pages are to get the SurePay script. */
    public boolean isS2SHtmlSupport;

    public void onPageStartedWebclient(String url) {
        log("page_started", url);
    }

    public void onPageFinishWebclient(String url) {
        log("page_finished", url);
    }

    /** Resources of a page are not tracked. */
    public void onLoadResourse(WebView view, String url) {
    }

    public void onReceivedErrorWebClient(int errorCode, String description) {
        log("page_error", errorCode + " " + description);
    }

    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // cancel stops the load instead of going on past the failed certificate; the failing URL
        // is still logged.
        handler.cancel();
        log("ssl_error", error.getUrl());
    }

    public void onOverrideURL(String url) {
        log("url_override", url);
    }

    /**
     * requireContext throws IllegalStateException when the fragment is not attached, so an event
     * that arrives after detach throws instead of being logged.
     */
    private void log(String key, String value) {
        PayUAnalytics.getInstance(requireContext(), "local_cache_analytics")
                .log(UpiUtils.buildEventPayload(requireContext(), key, value, keyAnalytics, null));
    }
}
