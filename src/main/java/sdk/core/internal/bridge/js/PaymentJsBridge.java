/*
 * Each @JavascriptInterface method is called on a WebView thread and reposts its work to the main
 * looper. There the activity is cast to whichever type that call needs: PaymentResultListener,
 * UiCallback or CustomerIdListener.
 */
package sdk.core.internal.bridge.js;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;

/**
 * "PaymentJSInterface" of the checkout page: the payment's result and the customer id panel.
 */
public class PaymentJsBridge {
    final Object activity;
    final Handler main = new Handler(Looper.getMainLooper());

    public PaymentJsBridge(Object activity) {
        this.activity = activity;
    }

    /** The page's result as JSON. */
    @JavascriptInterface
    public void onPaymentResult(String json) {
        // optString flattens each value to a string, so nested values arrive as their JSON text; a
        // parse error sends null to the listener instead of a partial map.
        HashMap<String, String> result = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, object.optString(key));
            }
        } catch (Exception e) {
            result = null;
        }
        // The lambda needs an effectively final copy of the reassigned result.
        final HashMap<String, String> answer = result;
        main.post(() -> ((PaymentResultListener) activity).onPaymentResult(answer));
    }

    @JavascriptInterface
    public void showCustIdUI(String label) {
        main.post(() -> ((UiCallback) activity).showCustIdUI(label));
    }

    @JavascriptInterface
    public void navigateFromCustomerId(String customerId) {
        main.post(() -> ((CustomerIdListener) activity).navigateFromCustomerId(customerId));
    }

    @JavascriptInterface
    public void loginTriggered() {
        main.post(() -> ((UiCallback) activity).loginTriggered());
    }

    @JavascriptInterface
    public void hideActionUI() {
        main.post(() -> ((UiCallback) activity).hideActionUI());
    }
}
