/*
 * Drives a PayUSurePayWebViewClient by hand on a WebView inside a host activity, with a Bank
 * fragment attached. Once a page finishes, the surepay script must be evaluated. An https link
 * must stay in the WebView, while a upi: link must be handed to another activity. Each of these
 * page events must be logged to the analytics cache under the merchant key, in the order they
 * happened.
 */
package com.payu.custombrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.payu.payuanalytics.analytics.PayUAnalytics;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayUSurePayWebViewClientTest {

    @Test
    public void pageEventsReachTheBankAndUpiLinksOpen() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bank bank = new Bank();
        // commitNow attaches the fragment synchronously, so it is part of the activity before the
        // first page event arrives.
        activity.getSupportFragmentManager().beginTransaction().add(bank, "bank").commitNow();
        bank.isS2SHtmlSupport = true;
        WebView webView = new WebView(activity);
        PayUSurePayWebViewClient client = new PayUSurePayWebViewClient(bank, "mkey");
        webView.setWebViewClient(client);

        client.onPageStarted(webView, "https://bank.example/otp", null);
        client.onPageFinished(webView, "https://bank.example/otp");
        assertEquals(activity.getString(R.string.surepay_js), shadowOf(webView).getLastEvaluatedJavascript());
        // False means the WebView loads the https url itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://bank.example/done"));
        // True means the client took the upi url, and the next started activity must carry the
        // same url as its data.
        assertTrue(client.shouldOverrideUrlLoading(webView, "upi://pay?pa=shop@okbank&am=10.00"));
        assertEquals("upi://pay?pa=shop@okbank&am=10.00", shadowOf(activity).getNextStartedActivity().getDataString());

        List<String> trail = new ArrayList<>();
        // Events are read back from the "local_cache_analytics" store as JSON strings, and only
        // the merchant key and event key of each are compared.
        for (String event : PayUAnalytics.getInstance(activity, "local_cache_analytics").events()) {
            JSONObject json = new JSONObject(event);
            trail.add(json.getString("merchant_key") + " " + json.getString("event_key"));
        }
        assertEquals("[mkey page_started, mkey page_finished, mkey url_override]", trail.toString());
    }
}
