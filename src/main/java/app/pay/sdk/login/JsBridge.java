/*
 * Exposes onLoginResult to the login page's JavaScript. The call arrives on a WebView thread, so
 * it moves to the UI thread before calling the listener that PaySettings held when the bridge was
 * built.
 */
package app.pay.sdk.login;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import app.pay.settings.PaySettings;

import com.lanreza.paysdk.PayResultListener;
import com.lanreza.paysdk.login.WebLoginActivity;

/**
 * "vdmLoginJs" of the login page: the page hands its login result to the host's
 * PayResultListener, and the page closes.
 */
public class JsBridge {
    public final Activity activity;
    public PayResultListener callback;

    public JsBridge(Activity activity) {
        this.activity = activity;
        this.callback = PaySettings.instance.resultListener;
    }

    /** The login's result: "true" or "false", and a message. */
    @JavascriptInterface
    public void onLoginResult(final String isSuccess, final String message) {
        activity.runOnUiThread(() -> {
            // The listener is read once. The activity closes even when no listener is set, but
            // resultDelivered is set only after a listener was called.
            PayResultListener listener = callback;
            if (listener != null) {
                listener.onResult(isSuccess, message);
                if (activity instanceof WebLoginActivity) {
                    ((WebLoginActivity) activity).resultDelivered = true;
                }
            }
            activity.finish();
        });
    }
}
