/*
 * Amazon Pay screen. onCreate sets the provider to AMAZON and starts the payment unless the base
 * activity is waiting, and the base class then passes the server reply to handleResponse.
 * handleResponse opens the Amazon Pay init page outside the app. When that page returns under
 * BROWSER_REQ_CODE, onActivityResult logs the return and calls verifyPayment to fetch the outcome.
 */
package com.cashfree.pg.ui.amazonpay;

import sdk.payment.core.data.network.api.ProviderType;
import sdk.payment.core.tracking.SdkState;
import sdk.payment.core.ui.BasePaymentActivity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import app.http.HostOverride;

import com.cashfree.pg.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AmazonPayActivity extends BasePaymentActivity {

    private final static String TAG = "CFAmazonPayActivity";

    private static final int BROWSER_REQ_CODE = 1010;

    @Override
    public void handleResponse(JSONObject jsonObject) throws JSONException {
        // The reply must contain merchantName; otherwise getString throws JSONException before any
        // page is opened.
        paymentParams.put("merchantName", jsonObject.getString("merchantName"));

        String amazonEndpoint;

        // Only the exact environment "PROD" selects the production endpoint, and any other value
        // uses the test one. HostOverride.apply may then replace the host of whichever endpoint
        // was chosen.
        if (getEnvironment().equals("PROD")) {
            amazonEndpoint = getText(R.string.endpoint_amazon_init_prod).toString();
        } else {
            amazonEndpoint = getText(R.string.endpoint_amazon_init_test).toString();
        }
        amazonEndpoint = HostOverride.apply(amazonEndpoint);
        String pageUrl;
        Intent browserIntent;
        // With a Custom Tab the token travels in the query string. The plain browser path leaves
        // it out of the URL and sends it instead in an Authorization Bearer header through
        // Browser.EXTRA_HEADERS.
        if (isChromeCustomTabsSupported()) {
            pageUrl = amazonEndpoint + "?appId=" + paymentParams.get("appId") + "&transactionId=" + paymentParams.get("transactionId") + "&token=" + paymentParams.get("token");

            CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
            customTabsIntent.intent.setData(Uri.parse(pageUrl));
            startActivityForResult(customTabsIntent.intent, BROWSER_REQ_CODE);

        } else {
            pageUrl = amazonEndpoint + "?appId=" + paymentParams.get("appId") + "&transactionId=" + paymentParams.get("transactionId");
            browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(pageUrl));

            Bundle headers = new Bundle();
            headers.putString("Authorization", "Bearer ".concat(paymentParams.get("token")));
            browserIntent.putExtra(Browser.EXTRA_HEADERS, headers);

            startActivityForResult(browserIntent, BROWSER_REQ_CODE);
        }

        eventLogger.log(SdkState.Event.REDIRECT_OUTSIDE_THE_APP, toString(), null);
        Log.d(TAG, "URL Loaded : " + amazonEndpoint);
    }

    /**
     * Reads the installed Chrome version name and keeps the text before the first dot. For
     * example, "120.0.6099.43" gives 120 and passes the 45 check, while "44.0" fails. If Chrome is
     * missing or the version is not numeric, an exception is thrown and the result is false.
     */
    public final boolean isChromeCustomTabsSupported() {
        boolean supportStatus = false;

        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            PackageInfo info = pm.getPackageInfo("com.android.chrome", 0);
            String versionName = info.versionName;
            if (versionName.contains(".")) {
                versionName = versionName.substring(0, versionName.indexOf('.'));
            }

            int versionNum = Integer.valueOf(versionName);
            supportStatus = versionNum >= 45;
        } catch (Exception ignore) {
            // Do nothing
        }
        return supportStatus;
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are left to the base class; only the return from the browser
        // triggers verification.
        if (requestCode == BROWSER_REQ_CODE) {
            eventLogger.log(SdkState.Event.REDIRECT_BACK_TO_APP, toString(), null);
            verifyPayment();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cfupipayment);
        provider = ProviderType.Provider.AMAZON;
        eventLogger.log(SdkState.Event.AMAZON_PAY_OPENED, toString(), null);
        // The provider is opened only when waiting is false.
        if (!waiting) {
            startPayment(provider);
        }
    }

}
