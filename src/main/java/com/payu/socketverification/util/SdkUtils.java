/*
 * Static helpers for SDK event reporting and response handling. buildEventJson assembles a JSON
 * event record from the caller's values, a formatted timestamp and the host app's version name,
 * and parseStatus pulls a status string out of a JSON response. The remaining helpers cancel
 * timers and decode Base64. Most failures are caught and replaced by fallback values ("", "{}",
 * "failure") instead of being thrown, so callers must treat those values as "unknown".
 */
package com.payu.socketverification.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkUtils {

    /**
     * Uses the pattern yyyy-MM-dd HH:mm:ss with the default locale and time zone, and returns an
     * empty string if formatting throws.
     */
    private static String currentTimestamp() {
        try {
            Date date = new Date(System.currentTimeMillis());
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return dateFormat.format(date);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String buildEventJson(Context context, String key,
                                        String value, String merchantKey, String txnid) {
        try {
            JSONObject jsonObj = new JSONObject();
            jsonObj.put("txnid", txnid);
            jsonObj.put("merchant_key", merchantKey);
            jsonObj.put("page_type", "");
            jsonObj.put("event_key", key);
            // URL-encoding turns "a b&c" into "a+b%26c". A null value throws inside encode, which
            // the catch below turns into the "{}" result.
            jsonObj.put("event_value", URLEncoder.encode(value,"UTF-8"));
            jsonObj.put("bank", "");
            jsonObj.put("package_name", context.getPackageName());
            jsonObj.put("ts", currentTimestamp());
            // Stores the version name, which is empty when the package lookup fails.
            jsonObj.put("version_code", getAppVersionName(context));
            return jsonObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "{}";
    }

    public static void cancelTimer(Timer timer) {
        if (timer != null) {
            // purge drops the cancelled tasks from the timer's queue. A null timer is accepted, so
            // callers can pass a field that was never started.
            timer.cancel();
            timer.purge();
        }
    }

    public static String base64Decode(String base64Value) {
        // Decodes with the platform default charset. Malformed Base64 makes decode throw
        // IllegalArgumentException, which is not caught here.
        return new String(Base64.decode(base64Value, Base64.DEFAULT));

    }

    private static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            DebugLog.logTagged("PayU", "Version name " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Expects a shape like {"result":{"status":"success"}}. The lookup key is lowercased to
     * "status", so a "Status" key is not found. A missing "result" or "status" key, or a parse
     * failure, yields "failure".
     */
    public static String parseStatus(String result) {
        String status = "failure";
        try {

            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.has("result")) {
                JSONObject jsonObject1 = jsonObject.getJSONObject("result");
                if (jsonObject1.has("Status".toLowerCase())) {
                    status = jsonObject1.getString("Status".toLowerCase());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return status;
    }


}
