package app.pay.sdk.login.web;

import android.webkit.WebChromeClient;

/**
 * The login page's chrome client (alerts and progress as the WebView shows them).
 */
public class LoginWebChromeClient extends WebChromeClient {
}
