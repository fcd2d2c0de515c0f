/*
 * Builds the WebView in code with JavaScript on, and loads the url only when key_method is exactly
 * "get"; any other method, or none, leaves the page blank.
 */
package org.cocos2dx.javascript.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * In-app web page: loads {@code key_url} (method {@code key_method}, "get") and shows {@code key_title}.
 */
public class WebViewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra("key_title");
        if (title != null) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a client, tapped links would open outside the app instead of in this view.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        if ("get".equals(getIntent().getStringExtra("key_method"))) {
            webView.loadUrl(getIntent().getStringExtra("key_url"));
        }
    }
}
