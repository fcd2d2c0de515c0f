/*
 * Mirrors the WebView's 0 to 100 progress into the activity's progressBar, hides the bar when
 * loading reaches 100, and shows it again for any later load.
 */
package sdk.core.internal.ui.checkout;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;

/** Shows the checkout page's loading progress. */
public class CheckoutChromeClient extends WebChromeClient {
    final CFPaymentActivity activity;

    public CheckoutChromeClient(CFPaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int progress) {
        activity.progressBar.setProgress(progress);
        activity.progressBar.setVisibility(progress < 100 ? View.VISIBLE : View.GONE);
    }
}
