/*
 * Fragment that shows a web payment page in a WebView and reports its progress. onViewCreated
 * configures the WebView and attaches PayWebViewClient. onActivityCreated binds the hosting
 * AbstractBasePayActivity, shows its loading indicator and hands payUrl to a PayTask.WebPayTask,
 * so payUrl must be set before then. The client logs page events, hides loading on the return page
 * and reports one launch event each for the gateway redirect and the gateway page load. It also
 * reports HTTP, SSL and load errors together with payUrl. onDestroy detaches and tears down the
 * WebView.
 */
package app.webpay;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import app.util.Logger;
import app.base.BaseFragment;
import app.pay.common.BasePayTask;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;

import impl.PayTask;

public class WebPayFragment extends BaseFragment {

    public final Logger.Tag logger = new Logger.Tag("WebPayFragment");
    public AbstractBasePayActivity payActivity;
    public WebView webView;

    /**
     * Each flag is cleared on its first match, so its launch event is reported at most once per
     * fragment instance; overridePending is shared by both shouldOverrideUrlLoading overloads.
     */
    public boolean overridePending = true;
    public boolean cashfreeLaunchPending = true;

    public String payUrl;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nemo_pay_web_pay_frm,container,false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        webView = (WebView) view.findViewById(R.id.web_pay_webview);
        WebSettings settings = webView.getSettings();
        // JavaScript and DOM storage are enabled for the payment page, while file access,
        // automatic window opening, caching and zoom are turned off.
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setSupportZoom(false);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(false);
        settings.setLoadWithOverviewMode(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(false);

        // Remote debugging of WebView contents is turned on only in debug mode and on KitKat or
        // later, where the API exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && PayService.getInstance().isDebug()) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // HTTPS pages may not load HTTP subresources; this setting exists from Lollipop on.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        webView.setWebViewClient(new PayWebViewClient());

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // A host that is not an AbstractBasePayActivity leaves payActivity null; later uses either
        // check it or pass the null on to BasePayTask.
        if (getActivity() instanceof  AbstractBasePayActivity) {
            payActivity = (AbstractBasePayActivity) getActivity();
        }

        if (payActivity != null) {
            payActivity.showLoading();
        }

        // Loading begins only after payActivity is bound, so the client callbacks that check it
        // can reach the host.
        new PayTask.WebPayTask(webView).begin(payUrl);


    }

    @Override
    public void onDestroy() {
        // The WebView is removed from its parent before it is stopped, cleared and destroyed;
        // destroy comes last because the view cannot be used afterwards.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup)parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearCache(true);
            webView.removeAllViews();

            webView.destroy();
        }
        super.onDestroy();
    }

    public class PayWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, final String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

            if (TextUtils.isEmpty(url)) {
                return;
            }

            Logger.debug(logger, "onPageStarted url: " + url);
            if (payActivity != null) {
                // The check is posted to the UI thread, and url is final so the Runnable can
                // capture it.
                payActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Reaching the return page ends the loading state; other URLs leave the
                        // indicator unchanged.
                        if (url.contains("pay-return.example") && payActivity != null) {
                            payActivity.hideLoading();
                        }
                    }
                });
            }


        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            if (TextUtils.isEmpty(url)) {
                return;
            }

            Logger.debug(logger, "onPageFinished url: " + url);
            // Reports the gateway page as loaded the first time a page from its host finishes
            // loading.
            if (cashfreeLaunchPending && url.contains("cashfree.com")) {
                cashfreeLaunchPending = false;
                BasePayTask.reportEvent("pay_web_cashfree_launch_suc", payActivity, payUrl, BasePayTask.NavigationMode.WEB);
            }

        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);

            // Requests without a path, or without a response, are ignored before the path test
            // below.
            if (request == null || request.getUrl() == null || request.getUrl().getPath() == null
                    || TextUtils.isEmpty(request.getUrl().getPath()) || errorResponse == null) {
                return;
            }

            Logger.debug(logger, "onReceivedHttpError: " + request.getUrl() + " error: " + errorResponse.getStatusCode());
            // Favicon failures are skipped, so only failures of page resources are reported.
            if (!request.getUrl().getPath().endsWith("favicon.ico")) {
                //发送统计失败
                BasePayTask.reportError(payActivity, payUrl, String.valueOf(errorResponse.getStatusCode()),
                        errorResponse.toString(), BasePayTask.NavigationMode.WEB);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The base implementation cancels the load, so the page is not shown after an SSL
            // error; the error is only reported here.
            super.onReceivedSslError(view, handler, error);

            if (error != null) {
                Logger.debug(logger, "onReceived Ssl Error: " + error.toString());
                //发送统计失败
                BasePayTask.reportError(payActivity, payUrl, String.valueOf(error.getPrimaryError()),
                        error.toString(), BasePayTask.NavigationMode.WEB);
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (!TextUtils.isEmpty(url)) {
                Logger.debug(logger, "override url: " + url);

                if (overridePending) {
                    if (url.contains("cashfree.com")) {
                        overridePending = false;
                        BasePayTask.reportEvent("pay_web_launch_suc", payActivity, payUrl, BasePayTask.NavigationMode.WEB);
                    }
                }
            }
            // Returning the base result, which is false, lets the WebView load the URL itself on
            // devices older than N.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @RequiresApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            if (request != null && request.getUrl() != null) {
                Logger.debug(logger, "override 2 url: " + request.getUrl().toString());

                if (overridePending) {
                    if (request.getUrl().toString().contains("cashfree.com")) {
                        overridePending = false;
                        BasePayTask.reportEvent("pay_web_launch_suc", payActivity, payUrl, BasePayTask.NavigationMode.WEB);
                    }
                }
            }
            // Returning false lets the WebView load every URL itself, the same as the older
            // overload.
            return false;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Every load error that reaches this callback is reported without URL filtering, using
            // the numeric error code as the status.
            super.onReceivedError(view, errorCode, description, failingUrl);

                 Logger.debug(logger, "onReceivedError: " + failingUrl + " errorCode: " + errorCode + " des: " + description);
                //发送统计失败
                BasePayTask.reportError(payActivity, payUrl, String.valueOf(errorCode),
                        description, BasePayTask.NavigationMode.WEB);
        }
    }

}
