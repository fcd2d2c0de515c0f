/*
 * Static helpers for the UPI SDK. They build and parse ampersand-separated query strings, create
 * PostDataUpiSdk results, assemble JSON analytics payloads with device, network and version
 * details, probe for optional payment modules through the class loader, and copy service URLs from
 * manifest meta-data into UpiSdkConfig.SINGLETON.config. No instance state is kept. The only
 * shared state is Upi.cbVersion, the SDK version literal 1.0.2 written in three places, and the
 * global config object. Many methods catch their own exceptions and return a fallback such as an
 * empty string, "default", "?", "{}" or null instead of throwing.
 */
package com.payu.upisdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.payu.payuanalytics.analytics.PayUDeviceAnalytics;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.Upi;
import com.payu.upisdk.R;
import com.payu.upisdk.UpiSdkConfig;
import com.payu.upisdk.generatepostdata.PostDataUpiSdk;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class UpiUtils {

    /**
     * Formats the current local time with the pattern yyyy-MM-dd HH:mm:ss. A new formatter is made
     * on each call, so no SimpleDateFormat instance is shared between threads. Returns an empty
     * string if formatting throws.
     */
    private static String formatTimestamp() {
        try {
            final Date date = new Date(System.currentTimeMillis());
            @SuppressLint("SimpleDateFormat") SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return formatter.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Builds a JSON event payload for analytics.
     */
    public static String buildEventPayload(Context context, String eventKey, String eventValue, String merchantKey, String transactionId) {

        // Any exception empties the result to "{}". This includes a null eventValue, because
        // URLEncoder.encode rejects null, and a null context. The event value is URL-encoded as
        // UTF-8, so a space becomes + and & becomes %26; the other values are stored as given.
        try {
            final JSONObject payload = new JSONObject();
            payload.put("txnid", transactionId);
            payload.put("merchant_key", merchantKey);
            payload.put("event_key", eventKey);
            payload.put("event_value", URLEncoder.encode(eventValue, "UTF-8"));
            payload.put("package_name", context.getPackageName());
            payload.put("ts", formatTimestamp());

            // cb_version_name is added only when Upi.cbVersion is non-empty; upi_sdk_version is
            // always present.
            if (!TextUtils.isEmpty(Upi.cbVersion)) {
                payload.put(UpiConstant.CB_VERSION_NAME, Upi.cbVersion);
            }

            // The same 1.0.2 literal appears in applyVersionFields and sendDeviceAnalytics, so all
            // three must change together.
            payload.put(UpiConstant.SDK_VERSION_NAME, "1.0.2");
            payload.put("application_version", getAppVersionName(context));
            return payload.toString();

        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return "{}";
    }

    /**
     * Null-safe. cancel stops future runs, and purge then removes the cancelled tasks from the
     * timer's queue.
     */
    public static void cancelTimer(final Timer timer) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }

    /**
     * Splits on & and then on =, and returns the value of the first pair whose name matches key
     * ignoring case. For example, "txnid=T1&bankcode=TEZ" with key BANKCODE gives "TEZ". Returns
     * an empty string when nothing matches. A pair with no value is skipped, because
     * "a=".split("=") has length 1. A value that itself contains = is cut at it, so "k=a=b" gives
     * "a". A null payuResponse throws.
     */
    @Deprecated
    public static String getQueryParamValue(String payuResponse, String key) {
        String result = "";
        for (String keyValue : payuResponse.split("&")) {
            final String[] pair = keyValue.split("=");
            if (pair.length >= 2) {
                if (pair[0].equalsIgnoreCase(key)) {
                    result = pair[1];
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns an empty map for null input. Names are case-sensitive. When a name repeats, the
     * later value overwrites the earlier one. A token with no = maps its name to an empty string.
     * As in getQueryParamValue, a value is cut at its first =, so "k=a=b" stores "a".
     */
    public static HashMap<String, String> parseQueryParams(String payuResponse) {
        HashMap<String, String> queryParams = new HashMap<>();
        if (payuResponse != null) {
            StringTokenizer stringTokenizer = new StringTokenizer(payuResponse, "&");
            while (stringTokenizer.hasMoreTokens()) {
                String[] pair = stringTokenizer.nextToken().split("=");
                if (pair != null && pair.length > 0) {
                    if (pair[0] != null) {
                        queryParams.put(pair[0], pair.length > 1 ? pair[1] : "");
                    }
                }
            }
        }
        return queryParams;
    }

    /**
     * Decodes with Base64.DEFAULT and builds the text with the platform default charset. Input
     * that is not valid Base64 returns null instead of throwing.
     */
    public static String base64Decode(String encodedValue) {
        try {
            final byte[] bytes = Base64.decode(encodedValue, Base64.DEFAULT);
            return new String(bytes);
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    /**
     * Returns "default" only if the lookup throws; otherwise it returns whatever Settings gives
     * back, which can be null.
     */
    public static String getAndroidId(Context context) {
        String udid = UpiConstant.DEFAULT;
        try {
            udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception exception) {
        }
        return udid;
    }

    /**
     * Returns "default" when the lookup throws, for example a SecurityException when phone-state
     * permission is missing, or a null service.
     */
    public static String getDeviceId(Context context) {
        String imei = UpiConstant.DEFAULT;
        try {
            final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = telephonyManager.getDeviceId();
        } catch (Exception exception) {
        }
        return imei;
    }

    /**
     * Removes at most one trailing &, so "a=1&b=2&" becomes "a=1&b=2". An empty string throws
     * StringIndexOutOfBoundsException from charAt(-1).
     */
    public static String removeTrailingAmpersand(String data) {
        return (data.charAt(data.length() - 1) == '&') ? data.substring(0, data.length() - 1) : data;
    }

    /**
     * Produces "name=value&" with no encoding; a value that holds & or = would be split apart by
     * parseQueryParams. Chain calls and finish with removeTrailingAmpersand.
     */
    public static String appendQueryParam(String name, String value) {
        return name + "=" + value + "&";
    }

    /**
     * Uses the fixed code 5001 and status "ERROR", the same text as UpiConstant.ERROR.
     */
    public static PostDataUpiSdk createDefaultErrorPostData(String result) {
        return createPostData(5001, "ERROR", result);
    }

    public static PostDataUpiSdk createErrorPostData(int errorCode, String result) {
        return createPostData(errorCode, "ERROR", result);
    }

    public static PostDataUpiSdk createPostData(int code, String status, String result) {
        final PostDataUpiSdk postData = new PostDataUpiSdk();
        postData.setCode(code);
        postData.setStatus(status);
        postData.setResult(result);
        return postData;
    }

    /**
     * Only loads the option's class name without initializing it. When the class is missing, logs
     * which package to import and returns false.
     */
    public static boolean isPaymentOptionAvailable(PaymentOption option) {
        try {
            UpiUtils.class.getClassLoader().loadClass(option.getClassName());
        } catch (ClassNotFoundException classNotFoundException) {
            PayuLogger.logError("Please import " + option.getPackageName() + " to make Payment by " + option.toString());
            return false;
        }

        return true;
    }

    /**
     * Returns "?" for a null context, for an exception, and for a connected network that is
     * neither Wi-Fi nor mobile, such as Ethernet, which falls through to the last line. No active
     * or unconnected network gives "Not connected". Mobile subtypes map to labels. For example,
     * LTE gives "4G" and HSPAP gives "3G", while HSDPA gives "HSPA" and an unlisted subtype gives
     * "?".
     */
    private static String getNetworkType(Context context) {
        if (context != null) {
            try {
                final ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                final NetworkInfo info = conManager.getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                        return "WIFI";

                    } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        int networkType = info.getSubtype();
                        switch (networkType) {
                            case TelephonyManager.NETWORK_TYPE_GPRS: //GPRS
                                return "GPRS";

                            case TelephonyManager.NETWORK_TYPE_EDGE:
                                return "EDGE";//EDGE

                            case TelephonyManager.NETWORK_TYPE_UMTS:
                            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            case TelephonyManager.NETWORK_TYPE_HSDPA://HSDPA
                            case TelephonyManager.NETWORK_TYPE_HSUPA://HSUPA
                            case TelephonyManager.NETWORK_TYPE_HSPA ://HSPA
                                return  "HSPA";

                            case TelephonyManager.NETWORK_TYPE_CDMA:
                                return "CDMA";

                            case TelephonyManager.NETWORK_TYPE_1xRTT:
                            case TelephonyManager.NETWORK_TYPE_IDEN: //iDen
                                return "2G";

                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            case TelephonyManager.NETWORK_TYPE_EHRPD://eHRPD
                            case TelephonyManager.NETWORK_TYPE_HSPAP:
                                return "3G";

                            case TelephonyManager.NETWORK_TYPE_LTE ://LTE(4G)
                                return "4G";

                            default:
                                return "?";
                        }
                    }
                } else {
                    return "Not connected";
                }
            } catch (Exception e) {
                return "?";
            }
        }
        return "?";
    }

    /**
     * Returns an empty string if the package lookup fails. The versionName itself may be null.
     */
    private static String getAppVersionName(Context context) {
        try {
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            PayuLogger.logVerbose("Version name " + versionName);
            return versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Reads the bankcode value with getQueryParamValue and returns the first PaymentOption, in
     * enum order, whose payment name equals it ignoring case. Returns null for a null url or when
     * no option matches.
     */
    public static PaymentOption findPaymentOptionByBankCode(String url) {
        if (url != null) {
            String bankCode = getQueryParamValue(url, UpiConstant.BANK_CODE);
            PaymentOption[] options = PaymentOption.values();
            for (PaymentOption option : options) {
                if (option.getPaymentName().equalsIgnoreCase(bankCode)) {
                    return option;
                }
            }
        }
        return null;
    }


    /**
     * Builds a UPI pay intent uri.
     */
    public static String buildUpiUri(String vpa, String payeeName, String amount, String transactionId, String referenceNumber, String cur) {
        final StringBuilder uri = new StringBuilder();
        uri.append("upi://pay?");
        uri.append("pa=");
        uri.append(vpa);
        uri.append("&pn=");
        uri.append(payeeName);
        uri.append("&am=");
        uri.append(amount);
        uri.append("&tr=");
        uri.append(referenceNumber);
        uri.append("&tid=");
        uri.append(transactionId);
        uri.append("&cu=");
        uri.append(cur);
        return uri.toString();
    }

    public static boolean matchesPattern(String data, String regex) {

        // A null or empty input never matches. Otherwise the input is trimmed and must match the
        // whole regex, so "  9876 " with \d+ is true. The regex is compiled on every call, and an
        // invalid one throws PatternSyntaxException.
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(data.trim());
        return matcher.matches();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {

        // A BitmapDrawable returns its own backing bitmap rather than a new one.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        // Any other drawable is drawn at its intrinsic size into a new ARGB_8888 bitmap. A
        // drawable with no intrinsic size reports -1, and createBitmap rejects that.
        final Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Both buttons share one listener, which must tell them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE). A null message leaves the dialog without a message.
     * The caller still has to create and show the dialog from the returned builder.
     */
    public static AlertDialog.Builder buildConfirmDialog(final Activity activity, final DialogInterface.OnClickListener listener, final String positiveButtonName, final String negativeButtonName, String message) {
        final AlertDialog.Builder builder
                = new AlertDialog.Builder(activity, R.style.upi_sdk_dialog);

        if (message != null) {
            builder.setMessage(message);
        }

        builder.setPositiveButton(positiveButtonName, listener);
        builder.setNegativeButton(negativeButtonName, listener);
        return builder;
    }

    /**
     * Writes Upi.cbVersion into the static field cb_version_name and 1.0.2 into upi_sdk_version of
     * the named class. A null or blank cbVersion is skipped.
     */
    public static void applyVersionFields(String className) {
        setStaticStringField(className, Upi.cbVersion, UpiConstant.CB_VERSION_NAME);
        setStaticStringField(className, "1.0.2", UpiConstant.SDK_VERSION_NAME);
    }

    private static void setStaticStringField(String className, String value,
                                             String fieldName) {
        try {
            // Blank values are ignored. Field.set with a null target works only for a static
            // field. A missing class or field, an instance field, or a final field throws here,
            // and the exception is only printed, so the caller never learns of the failure.
            // setAccessible is switched back off after the write.
            if (value != null && !value.trim().equals("")) {
                Class<?> cls = Class.forName(className);
                Field f = cls.getDeclaredField(fieldName);
                f.setAccessible(true);
                f.set(null, value);
                f.setAccessible(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static void configureServiceUrls(Activity activity) {
        try {
            // With no meta-data, the web service URL is PRODUCTION_FETCH_DATA_URL plus
            // MERCHANT_POST_SERVICE_FORM, and the post URL is PAYMENT_URL plus /_payment.
            // Meta-data values replace only the base part; the path is always appended.
            final ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle metaData = info.metaData != null ? info.metaData : Bundle.EMPTY;
            String webServiceUrl = metaData.getString(UpiConstant.PAYU_WEB_SERVICE_URL, UpiConstant.PRODUCTION_FETCH_DATA_URL) + UpiConstant.MERCHANT_POST_SERVICE_FORM;
            String postUrl = metaData.getString(UpiConstant.PAYU_POST_URL, UpiConstant.PAYMENT_URL) + UpiConstant._PAYMENT;

            // Does nothing while the global config is null, so the config must exist before this
            // call. A post URL the caller already set is kept, but the web service URL is always
            // overwritten.
            if (UpiSdkConfig.SINGLETON.config != null) {

                if (TextUtils.isEmpty(UpiSdkConfig.SINGLETON.config.getPostUrl())) {
                    UpiSdkConfig.SINGLETON.config.setPostUrl(postUrl);
                }
                UpiSdkConfig.SINGLETON.config.setWebServiceUrl(webServiceUrl);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void sendDeviceAnalytics(String merchantKey, Activity activity, String txnId) {

        final JSONObject details = new JSONObject();
        try {
            // txnId is parsed as a query string and only its txnid value is used. For example,
            // "txnid=T1&amount=10" gives "T1". A bare id with no = yields null, and JSONObject.put
            // with null removes the key, so txnid is then left out.
            Map<String, String> params = parseQueryParams(txnId);
            details.put("txnid", params.get("txnid"));
            details.put("merchant_key", merchantKey);
            details.put("os_version", "" + Build.VERSION.SDK_INT);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

            // densityDpi is the screen density, not a pixel size.
            details.put("resolution", "" + displayMetrics.densityDpi);
            details.put("device_manufacturer", Build.MANUFACTURER);
            details.put("device_model", Build.MODEL);
            // network_info and network_strength both come from getNetworkType and so carry the
            // same label; only the context passed in differs.
            details.put("network_info", getNetworkType(activity.getApplicationContext()));

            details.put(UpiConstant.SDK_VERSION_NAME, "1.0.2");
            details.put(UpiConstant.CB_VERSION_NAME, Upi.cbVersion);
            details.put("package_name", activity.getPackageName());
            details.put("network_strength", getNetworkType(activity));

            // The JSON is handed to PayUDeviceAnalytics under the cache name
            // cb_local_cache_device. Any failure while building it or logging it is printed and
            // swallowed.
            PayUDeviceAnalytics deviceAnalytics = new PayUDeviceAnalytics(activity.getApplicationContext(), "cb_local_cache_device");
            deviceAnalytics.log(details.toString());
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
}
