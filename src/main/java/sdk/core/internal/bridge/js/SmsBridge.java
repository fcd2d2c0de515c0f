/*
 * The page calls showOtpUI on a WebView thread with the allowed OTP length range; the call is
 * reposted to the main looper and handed to the activity as a UiCallback.
 */
package sdk.core.internal.bridge.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * "SMSBridge" of the checkout page: it asks for the OTP panel.
 */
public class SmsBridge {
    final Object activity;
    final Handler main = new Handler(Looper.getMainLooper());

    public SmsBridge(Object activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void showOtpUI(int maxLength, int minLength) {
        main.post(() -> ((UiCallback) activity).showOtpUI(maxLength, minLength));
    }
}
