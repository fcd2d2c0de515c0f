/*
 * Login screen that hosts a WebViewE in a container and loads the URL passed as the "url" intent
 * extra, exposing a JsBridge to the page as "vdmLoginJs". onCreate builds the view, attaches the
 * view client and chrome client, applies configureWebView, then loads the page; the bridge is
 * created only when a URL is present. startLogin is the static entry point that posts a LoginTask.
 * onDestroy tears the web view down and clears the bridge's callback. If resultDelivered is still
 * false at that point, it tells the shared result listener in PaySettings that the flow has
 * finished.
 */
package com.lanreza.paysdk.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.pay.sdk.login.JsBridge;
import app.pay.sdk.login.LoginTask;
import app.pay.sdk.login.web.LoginWebChromeClient;
import app.pay.sdk.login.web.LoginWebViewClient;
import app.util.MainThreadPoster;
import app.pay.settings.PaySettings;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PayResultListener;
import com.lanreza.paysdk.base.BaseFragmentActivity;
import com.lanreza.paysdk.login.web.WebViewE;

public class WebLoginActivity extends BaseFragmentActivity implements View.OnClickListener {

    public ImageView backButton;
    public TextView titleView;
    public FrameLayout webContainer;
    public JsBridge jsBridge;
    public WebViewE webView;
    /**
     * Nothing in this class sets this to true. Any code that hands over a result must set it, or
     * onDestroy will also send onFinished to the listener.
     */
    public boolean resultDelivered = false;

    /**
     * Handed to the LoginWebViewClient before that client is set on the web view. It overrides
     * nothing, so only what Callback itself defines applies.
     */
    public LoginWebViewClient.Callback clientCallback = new LoginWebViewClient.Callback() {
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nemo_pay_act_web_vdm_login);

        backButton = (ImageView) findViewById(R.id.back_ic);
        titleView = (TextView) findViewById(R.id.top_title);
        webContainer = (FrameLayout) findViewById(R.id.web_container_vdm_login);

        backButton.setOnClickListener(this);
        titleView.setText(R.string.login_title);

        webView = new WebViewE(this);
        webView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT
        ));
        // Clears the container first so this web view is the only child filling it.
        webContainer.removeAllViews();
        webContainer.addView(webView);

        LoginWebViewClient webViewClient = new LoginWebViewClient();
        webViewClient.callback = clientCallback;
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new LoginWebChromeClient());
        // A failure while configuring is printed and ignored. The page still loads, with whatever
        // settings were applied before the exception.
        try {
            configureWebView();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");

            // With a null or empty URL, nothing is loaded and no bridge is added. The screen shows
            // a blank page that the back button can close.
            if (!TextUtils.isEmpty(url)) {
                jsBridge = new JsBridge(this);
                // WebViewE skips this call below API 17, so on those devices the page gets no
                // "vdmLoginJs" object.
                webView.addJavascriptInterface(jsBridge, "vdmLoginJs");
                webView.loadUrl(url);
            }
        }
    }

    // Runs the login task for the given url on the main thread.
    public static void startLogin(final Activity activity, String url) {
       MainThreadPoster.post(new LoginTask(activity, url));
    }


    @Override
    public void onDestroy() {
        try {
            if (webView != null) {
                webView.removeAllViews();
                ((ViewGroup) (webView.getParent())).removeView(webView);
                webView.setTag(null);
                webView.clearHistory();
                webView.destroy();
                webView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.jsBridge != null) {
            // Drops the bridge's reference to its callback so the bridge no longer holds it once
            // the activity is gone.
            this.jsBridge.callback = null;
        }

        if (!resultDelivered) {
            PayResultListener listener = PaySettings.instance.resultListener;
            if (listener != null) {
                listener.onFinished();
            }
        }
        // super.onDestroy runs last, after the web view cleanup and the result notice.
        super.onDestroy();
    }


    public final void configureWebView() {
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportMultipleWindows(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        // Local file access is turned off here, and the next guarded lines also deny file-URL and
        // universal access on API levels where those setters exist.
        ws.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            ws.setAllowFileAccessFromFileURLs(false);
            ws.setAllowUniversalAccessFromFileURLs(false);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A page loaded over HTTPS is not allowed to load HTTP subresources.
            ws.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        ws.setSavePassword(false);
        ws.setSaveFormData(false);
        webView.setBackgroundColor(0x00000000);
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Removes any interface registered under this name, so the page cannot call it.
        webView.removeJavascriptInterface("searchBoxJavaBridge_");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // This is a static, process-wide switch, so it also disables remote debugging for
            // every other WebView in the app.
            WebView.setWebContentsDebuggingEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back icon is wired to this listener. Tapping it finishes the activity, which
        // runs onDestroy's cleanup and, if no result was delivered, sends onFinished.
        if (v.getId() == R.id.back_ic) {
            finish();
        }
    }


}
