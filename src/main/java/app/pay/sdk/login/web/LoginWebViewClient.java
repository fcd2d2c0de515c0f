/*
 * A WebViewClient that returns false from shouldOverrideUrlLoading, so the WebView loads every
 * link itself. It also forwards onPageFinished to an optional callback field.
 */
package app.pay.sdk.login.web;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the login page's links in its WebView and tells the screen when a page has loaded.
 */
public class LoginWebViewClient extends WebViewClient {

    /** Page events for the screen; it may ignore them. */
    public interface Callback {
        default void onPageFinished(String url) {
        }
    }

    public Callback callback;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // The callback is optional; with none set, finished pages go unreported while the
        // WebView's own handling still runs.
        if (callback != null) {
            callback.onPageFinished(url);
        }
    }
}
