/*
 * Runs the default onPageFinished first, then hides the activity's loader view each time a page
 * finishes; nothing in this class shows the loader again.
 */
package sdk.core.internal.ui.checkout;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cashfree.pg.R;
import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;
import com.cashfree.pg.ui.web_checkout.CFWebView;

/** Hides the checkout's loader once a page has loaded. */
public class CheckoutWebViewClient extends WebViewClient {
    final CFWebView webView;
    final CFPaymentActivity activity;

    public CheckoutWebViewClient(CFWebView webView, CFPaymentActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        activity.findViewById(R.id.loader).setVisibility(View.GONE);
    }
}
