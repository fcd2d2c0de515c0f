/*
 * WebView subclass whose only change is a version gate on addJavascriptInterface. The three
 * constructors pass straight through to WebView, so it can be built in code, as WebLoginActivity
 * does, or inflated from XML.
 */
package com.lanreza.paysdk.login.web;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewE extends WebView {
    public WebViewE(Context context) {
        super(context);
    }

    public WebViewE(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WebViewE(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // JavaScript interfaces are only added on API 17 and above.
    @Override
    public void addJavascriptInterface(Object object, String name) {
        // From API 17, only methods annotated @JavascriptInterface are exposed to the page; below
        // that, all public methods are. On older devices the call is simply dropped, and the
        // caller gets no error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            super.addJavascriptInterface(object, name);
        }
    }
}
