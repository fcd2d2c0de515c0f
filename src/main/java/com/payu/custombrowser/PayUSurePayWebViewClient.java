package com.payu.custombrowser;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.payu.custombrowser.util.BrowserUtils;

public class PayUSurePayWebViewClient extends WebViewClient {
    private Bank bank;
    private boolean isNavigationIdle = true;
    private boolean isRedirecting = false;
    private String lastUrl = "";

    public PayUSurePayWebViewClient(Bank bank, String keyAnalytics) {
        this.bank = bank;
        // Bank.keyAnalytics is only set while it is still null, so the first non-null key passed
        // to any instance wins.
        if (Bank.keyAnalytics == null) {
            Bank.keyAnalytics = keyAnalytics;
        }
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        // A load is now in progress, and shouldOverrideUrlLoading reads this to tell a redirect
        // apart from a fresh navigation.
        isNavigationIdle = false;
        if (bank != null) {
            bank.onPageStartedWebclient(url);
        }

    }

    @Override
    public void onPageFinished(WebView view, String url) {

        super.onPageFinished(view, url);

        // navigation is idle again unless a redirect was seen while loading
        if (!isRedirecting) {
            isNavigationIdle = true;
        }

        // Example: A starts, then B is overridden mid-load, which sets isRedirecting. When A
        // finishes it differs from lastUrl, so idle stays false. When B finishes it matches
        // lastUrl, so idle becomes true.
        if (url.equals(lastUrl)) {
            isNavigationIdle = true;
            isRedirecting = false;
        } else {
            isRedirecting = false;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!bank.isSurePayValueLoaded && bank.isS2SHtmlSupport) {

                // A configured surepay_s2s value is called as a JavaScript function by name. When
                // that value is empty, the surepay_js resource script is evaluated instead.
                String jsFunction = new BrowserUtils().
                        getConfigValue(bank.getContext(), "surepay_s2s");
                if (!TextUtils.isEmpty(jsFunction)) {
                    view.loadUrl("javascript:" + jsFunction + "()");
                } else {
                    view.evaluateJavascript(bank.getResources().getString(R.string.surepay_js), null);
                }
            }
        }

        if (bank != null) {
            bank.onPageFinishWebclient(url);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        if (bank != null) {
            bank.onLoadResourse(view, url);
        }
        super.onLoadResource(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (failingUrl != null && bank != null) {
            // This legacy overload forwards errors only below M, so on M and later errors reach
            // Bank only through the request-based overload. Neither overload forwards connection
            // resets.
            if (!description.contentEquals("net::ERR_CONNECTION_RESET") && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                bank.onReceivedErrorWebClient(errorCode, description);
            }

        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (bank != null && !error.getDescription().toString().contentEquals("net::ERR_CONNECTION_RESET")) {
            bank.onReceivedErrorWebClient(error.getErrorCode(), error.getDescription().toString());

        }
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        bank.onReceivedSslError(view, handler, error);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Recorded so onPageFinished can tell when the last overridden URL has finished loading.
        lastUrl = url;
        if (BrowserUtils.isUpiUrl(url)) {
            BrowserUtils.openUpiUrl(bank.getContext(), url, BrowserUtils.getWebViewPackage(view));
            return true;
        } else if (url.startsWith("intent://")) {
            return true;
        } else {
            // An override that arrives while a page is still loading counts as a redirect.
            if (isNavigationIdle == false) {
                isRedirecting = true;
            }

            isNavigationIdle = false;

            if (bank != null) {
                bank.onOverrideURL(url);
            }
            // Returning false lets the WebView load the URL itself.
            return false;
        }


    }
}
