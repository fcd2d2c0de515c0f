/*
 * The page calls onCustIDValueChange on a WebView thread. The call is reposted to the main looper,
 * and the activity is cast to CustomerIdListener only there, at the moment of each call.
 */
package sdk.core.internal.bridge.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * "NBBridge" of the checkout page: the customer id typed in the bank's login.
 */
public class NbBridge {
    final Object activity;
    final Handler main = new Handler(Looper.getMainLooper());

    public NbBridge(Object activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onCustIDValueChange(String customerId) {
        main.post(() -> ((CustomerIdListener) activity).onCustIDValueChange(customerId));
    }
}
