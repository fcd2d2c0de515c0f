/*
 * Turns the initiate answer's JSON into package-visible fields that UpiIntentLauncher reads to
 * build the UPI pay link. parse never throws: input that is not valid JSON gives null. Each app in
 * the server's list becomes a UpiApp that keeps its raw JSON. The push settings are wrapped in
 * PushServiceConfig, whose getters return null for absent keys.
 */
package com.payu.upisdk.upiintent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The server's answer to the intent flow's initiate request. */
public class StatusResponse {
    String merchantName;
    String returnUrl;
    String merchantVpa;
    String referenceId;
    String txnId;
    /**
     * Starts empty, so a missing or empty appList leaves an empty list rather than null.
     */
    List<UpiApp> appList = new ArrayList<>();
    /**
     * Stays 0 when the key is absent or not a number, since optInt falls back to 0.
     */
    int isUpiAvailable;
    String errorMessage;
    PushServiceConfig pushServiceConfig;

    /** Reads the answer; null when there is none or it is not a JSON object. */
    static StatusResponse parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject answer = new JSONObject(json);
            StatusResponse response = new StatusResponse();
            // A missing key leaves an empty string in these fields rather than null.
            response.merchantName = answer.optString("merchantName");
            response.returnUrl = answer.optString("returnUrl");
            response.merchantVpa = answer.optString("merchantVpa");
            response.referenceId = answer.optString("referenceId");
            response.txnId = answer.optString("txnId");
            response.isUpiAvailable = answer.optInt("isUpiAvailable");
            response.errorMessage = answer.optString("errorMessage");
            JSONArray apps = answer.optJSONArray("appList");
            for (int i = 0; apps != null && i < apps.length(); i++) {
                // getJSONObject throws when an entry is not an object, and that JSONException
                // discards the whole answer, not just the entry.
                JSONObject app = apps.getJSONObject(i);
                // Server entries carry no icon; like every UpiApp, they compare by package name
                // alone.
                UpiApp upiApp = new UpiApp(app.optString("name"), null, app.optString("packageName"));
                upiApp.serverInfo = app.toString();
                response.appList.add(upiApp);
            }
            JSONObject push = answer.optJSONObject("pushServiceConfig");
            // Always set, to an empty object when the key is absent, so callers can use the
            // getters without a null check.
            response.pushServiceConfig = new PushServiceConfig(push != null ? push : new JSONObject());
            return response;
        } catch (JSONException e) {
            return null;
        }
    }

    /** How the payment is to be verified: by the push service unless upiPushDisabled is not "0". */
    static class PushServiceConfig {
        private final JSONObject values;

        PushServiceConfig(JSONObject values) {
            this.values = values;
        }

        String getUpiPushDisabled() {
            // Passing null as the fallback makes a missing key return null, unlike the empty
            // string that the one-argument optString gives.
            return values.optString("upiPushDisabled", null);
        }

        String getUpiServicePollInterval() {
            return values.optString("upiServicePollInterval", null);
        }

        String getSdkUpiPushExpiry() {
            return values.optString("sdkUpiPushExpiry", null);
        }

        String getSdkUpiVerificationInterval() {
            return values.optString("sdkUpiVerificationInterval", null);
        }

        String getPushServiceUrl() {
            return values.optString("pushServiceUrl", null);
        }
    }
}
