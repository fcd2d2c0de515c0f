/*
 * A WebView subclass that holds checkout state the activity reads: whether an action template is
 * available, and the event logger. It sends customer-ID and login events into the page by running
 * JavaScript. loadPaymentForm builds the checkout page from a raw HTML template and the payment
 * params and loads it as data. setPaymentEventLog must be called before triggerLogin or
 * setCustomerID, which use the logger unguarded, and the script calls run only on KitKat and
 * later.
 */
package com.cashfree.pg.ui.web_checkout;

import app.http.HostOverride;
import sdk.payment.core.tracking.SdkState;
import sdk.core.internal.data.logging.EventLogger;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.webkit.WebView;

import com.cashfree.pg.R;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

public class CFWebView extends WebView {
    /**
     * Gates showCustIdUI and showOtpUI in the activity; it stays false until
     * setActionTemplateAvailable changes it.
     */
    public boolean actionTemplateAvailable = false;

    public EventLogger eventLogger;

    public String baseUrl = "";

    public String lastCustomerId = "";

    public CFWebView(Context applicationContext) {
        super(applicationContext);
    }

    public CFWebView(Context applicationContext, AttributeSet attrs) {
        super(applicationContext, attrs);
    }

    public CFWebView(Context applicationContext, AttributeSet attrs, int defStyleAttr) {
        super(applicationContext, attrs, defStyleAttr);
    }

    public CFWebView(Context applicationContext, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(applicationContext, attrs, defStyleAttr, defStyleRes);
    }

    public CFWebView(Context applicationContext, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(applicationContext, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * The event is logged on every call, but the script runs only on KitKat and later. quote
     * escapes the ID, so a"b is sent as "a\"b".
     */
    public void triggerLogin(String custID) {
        eventLogger.log(SdkState.Event.NB_LOGIN_TRIG, toString(), null);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String script = " loginTriggered(" + JSONObject.quote(custID) + ");";
            this.evaluateJavascript(script, null);
        }
    }

    public boolean isActionTemplateAvailable() {
        Log.d("CFWebView", "actionTemplateAvailable :" + actionTemplateAvailable);
        return actionTemplateAvailable;
    }

    /**
     * Static setter that returns the value it stores, so callers can use it inline.
     */
    public static boolean setActionTemplateAvailable(CFWebView view, boolean available) {
        view.actionTemplateAvailable = available;
        return available;
    }

    public void setCustomerID(String savedCustId, String fullUrl) {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // savedCustId must be non-null. An empty value sends no script and logs no event.
            if(!savedCustId.isEmpty()) {
                eventLogger.log(SdkState.Event.SET_SAVED_CUST_ID, toString(), null);
                this.evaluateJavascript(" handleCustId(" + JSONObject.quote(savedCustId) + ", " + JSONObject.quote(fullUrl) + ");", null);
            }
        }
    }

    public void setPaymentEventLog(EventLogger eventLog) {
        this.eventLogger = eventLog;
    }

    // Fill the form template with the payment fields and load it
    public static void loadPaymentForm(CFWebView view, HashMap<String, String> params) {
        // "PROD" selects the prod endpoint string, and any other stage, including a missing one,
        // selects the test endpoint. The chosen string then passes through HostOverride.apply.
        String baseUrl = HostOverride.apply("PROD".equals(params.get("stage")) ? view.getContext().getText(R.string.endpoint_prod).toString() : view.getContext().getText(R.string.endpoint_test).toString());
        InputStream is = view.getResources().openRawResource(R.raw.cashfree_pay_form);
        StringBuilder template = new StringBuilder();
        String line;
        // Template lines are joined without newlines, and a read error keeps whatever had been
        // read up to that point.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            while ((line = reader.readLine()) != null) {
                template.append(line);
            }
        } catch (IOException e) {
            //Ignore, this is static data
        }

        StringBuilder html = new StringBuilder();
        // Every param becomes a hidden field except keys starting with "_fb". Values are
        // HTML-escaped, so "A&1" becomes "A&amp;1", and a null value becomes the text "null".
        for (String key: params.keySet()) {
            if (!key.startsWith("_fb")) {
                html.append(String.format("<input type=\"hidden\" name=\"%s\" value=\"%s\"/>", key, TextUtils.htmlEncode(String.valueOf(params.get(key)))));
            }
        }
        // These two fixed fields come after the params, so a param with the same name appears
        // twice in the form.
        html.append(String.format("<input type=\"hidden\" name=\"%s\" value=\"%s\"/>", "hideHeader", "1"));
        html.append(String.format("<input type=\"hidden\" name=\"%s\" value=\"%s\"/>", "appVersion", "1.5.1"));
        // The template is used as a format string, with the base URL and the hidden fields as its
        // two arguments in that order.
        String html_str = String.format(template.toString(), baseUrl, html.toString());
        Log.d("CFWebView", "Form loaded");
        view.loadDataWithBaseURL("", html_str, "text/html", Xml.Encoding.UTF_8.name(), "");
    }
}
