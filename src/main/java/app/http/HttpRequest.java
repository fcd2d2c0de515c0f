/*
 * Builds a form request from RequestParams, adds app and device fields, signs it, sends it
 * asynchronously with OkHttp and turns the reply into a T. buildParams merges config.params with
 * device fields into a key-sorted map and adds a sign. execute sends that map as a POST form or a
 * GET query and enqueues the call. On the OkHttp callback thread, parseResponse decodes the body
 * and parseBody maps it to T. A Delivery runnable is then posted through MainThreadPoster to reach
 * the listener. Subclasses fix T through their generic superclass and may override shouldEncode
 * and parseBody.
 */
package app.http;

import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.TextUtils;
import android.util.Log;

import app.pay.sdk.util.DeviceInfo;
import app.util.Logger;
import app.util.MainThreadPoster;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import lombok.SneakyThrows;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONObject;

/**
 *  请求基类
 */
public class HttpRequest<T> {
    /**
     * Static, so every new HttpRequest overwrites the tag and logger used by all instances and by
     * the Delivery classes; the anm of the last request constructed wins.
     */
    public static String tag;
    public static Logger.Tag logger;

    public final Gson gson;
    public final JsonParser parser;

    public Context context;
    public RequestParams<T> config;

    /**
     * Copied from config.listener in the constructor; Delivery runnables read it when they run,
     * not when they are posted.
     */
    public ResponseListener<T> listener;
    /**
     * Created on the first execute and reused by later calls on this instance; a client set
     * beforehand is used as is.
     */
    public OkHttpClient client;
    /**
     * Holds the last parsed status value, starting at 0; a reply without a status key leaves the
     * previous value in place.
     */
    public int status;

    public HttpRequest(Context context, RequestParams<T> config, String anm) {
        tag = "http_" + anm;
        logger = new Logger.Tag(tag);
        this.config = config;
        gson = new Gson();
        parser = new JsonParser();
        listener = config.listener;
        //防止内存泄露
        this.context = context != null ?
                context.getApplicationContext() : null;
    }


    /**
     * 拼接参数 and 签名
     */
    public final Map<String, String> buildParams() {
        // Works on config.params itself, so the SDK and game fields put below stay in the caller's
        // map after the call.
        Map<String, String> params = config.params;
        Map<String, String> temp = new TreeMap<String, String>();

        boolean isLogRequest = (config != null &&
                !TextUtils.isEmpty(config.path) && config.path.equals("/log"));

        // The /log path only gets uid from clientId; every other path gets the SDK identifiers
        // and, when a context is present, the app label, package and version.
        if (isLogRequest) {
            if (!TextUtils.isEmpty(config.clientId)) {
                params.put("uid", config.clientId);
            }
        } else {
            params.put("pay_sdk_anm", "pay_sdk");
            params.put("pay_sdk_ver_name", "1.2.3");
            params.put("pay_sdk_ver_code", String.valueOf(15));

            if (context != null) {
                String game;
                try {
                    game = String.valueOf(context.getApplicationContext().getPackageManager()
                            .getApplicationLabel(context.getApplicationInfo()));
                } catch (Exception e) {
                    e.printStackTrace();
                    game = null;
                }
                if (!TextUtils.isEmpty(game)) {
                    params.put("game_name", game);
                }

                String pkg;
                try {
                    pkg = context.getApplicationContext().getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).packageName;
                } catch (Exception e) {
                    e.printStackTrace();
                    pkg = null;
                }
                if (!TextUtils.isEmpty(pkg)) {
                    params.put("game_pkg", pkg);
                }

                String verName;
                try {
                    verName = context.getApplicationContext().getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionName;
                } catch (Exception e) {
                    e.printStackTrace();
                    verName = null;
                }
                if (!TextUtils.isEmpty(verName)) {
                    params.put("game_ver_name", verName);
                }

                int code;
                try {
                    code = context.getApplicationContext().getPackageManager()
                            .getPackageInfo(context.getPackageName(), 0).versionCode;
                } catch (Exception e) {
                    e.printStackTrace();
                    code = 0;
                }
                // String.valueOf of an int is never empty, so game_ver_code is always sent, as "0"
                // when the package lookup throws.
                String verCode = String.valueOf(code);
                if (!TextUtils.isEmpty(verCode)) {
                    params.put("game_ver_code", verCode);
                }
            }
        }

        // Device fields go into temp rather than params, so in encoded mode they stay in plain
        // form next to request_data instead of being encrypted with the caller's params.
        if (context != null) {
            String osVer = String.valueOf(Build.VERSION.SDK_INT);
            if (!TextUtils.isEmpty(osVer)) {
                temp.put("osver", osVer);
            }

            String planguage;
            try {
                planguage = context.getResources().getConfiguration().locale.getLanguage();
                if (!TextUtils.isEmpty(planguage)) {
                    planguage = planguage.toLowerCase();
                }
            } catch (Exception e) {
                // Any failure while reading the locale falls back to "unknown"; the country lookup
                // below does the same.
                planguage = "unknown";
            }
            temp.put("planguage", planguage);

            String networkType = DeviceInfo.getNetworkType(context);
            temp.put("network_type", networkType);

            String country;
            try {
                country = context.getResources().getConfiguration().locale.getCountry();
                if (!TextUtils.isEmpty(country)) {
                    country = country.toLowerCase();
                }
            } catch (Exception e) {
                country = "unknown";
            }
            temp.put("country", country);

            temp.put("mod", Build.MODEL);
            temp.put("brd", Build.BRAND);

            if (config != null && !TextUtils.isEmpty(config.clientId)) {
                temp.put("clientid", config.clientId);
            }

            String googleId = DeviceInfo.gaid;
            if (!TextUtils.isEmpty(googleId)) {
                temp.put("gaid", googleId);
            }
        }

        // In encoded mode the caller's params, including is_encode=1, travel only inside
        // request_data, and they are not sent at all if encodeParams yields null or empty.
        // Otherwise they are merged into temp, replacing any device field with the same key.
        if (shouldEncode()) {
            params.put("is_encode", "1");
            if (!TextUtils.isEmpty(HttpRequest.encodeParams(params))) {
                temp.put("request_data", HttpRequest.encodeParams(params));
            }
        } else {
            temp.putAll(params);
        }

        //是否添加签名
        boolean skipSign = config.skipSign;

        // TreeMap keeps keys sorted, which fixes the order of the sign source. anm=vgame goes in
        // first, so a temp entry named anm would replace it.
        Map<String, String> request_params = new TreeMap<String, String>();
        request_params.put("anm", "vgame");
        request_params.putAll(temp);

        // key=value pairs joined with '&', in key order
        StringBuilder signSource = new StringBuilder();
        for (Map.Entry<String, String> entry : request_params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                signSource.append(entry.getKey() + "=" + entry.getValue() + "&");
            }
        }
        // Drops the trailing '&'. For an empty map the length would be -1, so it is clamped to 0.
        // Example: {anm=vgame, osver=30} gives "anm=vgame&osver=30".
        int length = signSource.length() - 1;
        signSource.setLength(length < 0 ? 0 : length);
        String source = signSource.toString();

        // The sign covers every entry except sign itself, because it is added after the source
        // string is built; with skipSign a fixed marker is sent instead.
        if (skipSign) {
            request_params.put("sign", "s_k_i_p");
        } else {
            // The digest input is the source, then '&' and a fixed suffix, turned into bytes with
            // the platform default charset.
            byte[] bytes = (source + "&SIGN_KEY_PLACEHOLDER").getBytes();
            String sign;
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(bytes);
                byte[] hash = digest.digest();
                StringBuilder hex = new StringBuilder();
                for (int i = 0; i < hash.length; i++) {
                    // Masking with 0xff avoids negative values. Single-digit parts are zero-padded
                    // so each byte gives two hex characters, e.g. 0x0a becomes "0a", for 32 in
                    // all.
                    String part = Integer.toHexString(hash[i] & 0xff);
                    if (part.length() == 1) {
                        hex.append('0');
                    }
                    hex.append(part);
                }
                sign = hex.toString();
            } catch (NoSuchAlgorithmException e) {
                // A null sign stays in the map; execute skips null values, so no sign field is
                // sent in that case.
                sign = null;
            }
            request_params.put("sign", sign);
        }

        // Debug logging prints the full URL and every parameter, including sign.
        if (Logger.isDebug()) {
            Log.w(tag, config.baseUrl + config.path);
            Log.w(tag, "param ->" + Arrays.toString(request_params.entrySet().toArray()));
        }
        return request_params;
    }


    public void execute() {
        // When debug logging is off and a debugger is attached, the process ends itself before any
        // request is built.
        if (!Logger.isDebug() && Debug.isDebuggerConnected()) {
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
        }
        try {
            Map<String, String> params = buildParams();
            Request.Builder okHttpRequestBuilder = new Request.Builder();

            // The URL goes through HostOverride.apply, and tag(this) ties the OkHttp request to
            // this instance.
            String url = HostOverride.apply(config.baseUrl + config.path);
            okHttpRequestBuilder.url(url).tag(this);

            FormBody.Builder builder = new FormBody.Builder();
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();

            boolean isGET = "GET".equals(config.method);

            // Entries with a null key or value are skipped, because FormBody.Builder needs both.
            if (!isGET) {
                while (it.hasNext()) {
                    Map.Entry<String, String> item = it.next();
                    if (item.getValue() != null && item.getKey() != null) {
                        builder.add(item.getKey(), String.valueOf(item.getValue()));
                    }
                }
                RequestBody body = builder.build();
                okHttpRequestBuilder.post(body);
            } else {
                //get参数从URL走
                String getUrl = CardStore.buildUrl(config.baseUrl, config.path, params);
                // This replaces the URL set above; it is built from the raw baseUrl and path, not
                // from the HostOverride result.
                okHttpRequestBuilder.url(getUrl);
            }

            // FORCE_NETWORK skips any HTTP cache, so the reply comes from the server.
            okHttpRequestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
            Request request = okHttpRequestBuilder.build();

            if (client == null) {
                client = new OkHttpClient.Builder()
                        .build();
            }

            Call call = client.newCall(request);

            // These callbacks run on an OkHttp worker thread. Parsing happens there, and only the
            // listener call is handed to MainThreadPoster.
            call.enqueue(new Callback() {

                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null) {
                        //主线程回调
                        MainThreadPoster.post(new FailureDelivery(HttpRequest.this, e));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    final HttpRequest<T> req = HttpRequest.this;

                    try {
                        // Only 2xx replies are parsed. Other codes post NullResultDelivery, which
                        // calls onError with no exception and no identifier.
                        if (response.isSuccessful()) {
                            final T obj = req.parseResponse(response);

                            if (listener != null) {
                                //主线程回调
                                MainThreadPoster.post(new SuccessDelivery(HttpRequest.this, obj, response));
                            }

                        } else {
                            //主线程回调
                            MainThreadPoster.post(new NullResultDelivery(HttpRequest.this));
                        }
                    } catch (final Exception e) {
                        // Failures while reading or decoding the body end here, including the
                        // IOException rethrown by parseResponse, and reach the listener through
                        // ExceptionDelivery.
                        Logger.error(HttpRequest.logger, "network response exception=" + e.getMessage());

                        if (listener != null) {
                            //主线程回调
                            MainThreadPoster.post(new ExceptionDelivery(HttpRequest.this, e));
                        }

                    } finally {
                        // The body is closed after every outcome. parseResponse has already read
                        // all its bytes, so SuccessDelivery only keeps the closed Response for its
                        // cache check.
                        if (response != null && response.body() != null) {
                            response.body().close();
                        }
                    }
                }
            });

        } catch (Exception e) {
            // Failures before the call is enqueued, in buildParams or while building the request,
            // are reported with a null exception.
            if (listener != null) {
                //主线程回调
                MainThreadPoster.post(new FailureDelivery(HttpRequest.this, null));
            }
        }
    }


    // model 继承子类实现
    public T parseBody(String content) {
        // Example: {"status":1,"data":{"id":5}} yields T from {"id":5}. {"status":0,"msg":"x"}
        // maps the whole reply to T so the caller can read it. A reply without status uses
        // whatever status holds from before.
        T t = null;
        try {
            JsonElement root = this.parser.parse(content);
            if (root.getAsJsonObject().has("status")) {
                status = root.getAsJsonObject().get("status").getAsInt();
                if (status != 1) {
                    return gson.fromJson(content, getType());
                }
            }
            // With status 1, data is used when present; otherwise the whole root object is used.
            if (status == 1) {
                JsonElement jsonElement = root.getAsJsonObject().has("data") ?
                        root.getAsJsonObject().get("data") : root.getAsJsonObject();
                if (jsonElement != null && !jsonElement.isJsonNull()) {
                    if (jsonElement.isJsonObject()) {
                        t = gson.fromJson(jsonElement, getType());
                    } else {
                        // A non-object data element is only used in encoded mode. Its JSON text,
                        // with the quotes still on for a string, goes to CardStore.decrypt, and
                        // the result is mapped to T; otherwise null is returned.
                        if (shouldEncode()) {
                            String str = CardStore.decrypt(jsonElement.toString());
                            if (!TextUtils.isEmpty(str)) {
                                t = gson.fromJson(str, getType());
                            }
                        }
                        return t;
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, a non-object root and a getType failure all end here and give null.
            e.printStackTrace();
        }
        return t;
    }


    @SneakyThrows
    public final T parseResponse(Response response) {
        ResponseBody body;
        if ((body = response.body()) == null) {
            return null;
        }

        byte[] bytes;
        if ((bytes = body.bytes()) == null) {
            return null;
        }

        try {
            // UTF-8 is the default. A charset parameter in Content-Type replaces it, and a header
            // that MediaType cannot parse keeps UTF-8.
            String charsetName = "UTF-8";
            Headers headers;
            if ((headers = response.headers()) != null) {
                String contentType = headers.get("Content-Type"); //Content-Type: text/html; charset=ISO-8859-1
                if (!TextUtils.isEmpty(contentType)) {
                    MediaType mediaType;
                    try {
                        mediaType = MediaType.parse(contentType);
                        if (mediaType != null) {
                            Charset charset = mediaType.charset();
                            if (charset != null) {
                                charsetName = charset.name();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            String string = new String(bytes, charsetName);
            Logger.debug(logger, string);
            return parseBody(string);

        } catch (Error error) {
            // Only Errors are caught here; exceptions inside parseBody are already handled there.
            error.printStackTrace();
            return null;
        }
    }


    /**
     * Returning true switches both directions: buildParams sends params as encrypted request_data,
     * and parseBody decrypts non-object data.
     */
    public boolean shouldEncode() {
        return false;
    }


    @SuppressWarnings("unchecked")
    public Class<T> getType() {
        //get clazz <xxx, T> 泛型Type的位置可能不固定，最好固定第一个为T
        Class<T> clazz = null;
        // Works only on a subclass declared as extending HttpRequest<SomeClass>. On a plain
        // HttpRequest the superclass is Object, which is not a ParameterizedType, so the cast
        // throws. The first type argument must itself be a Class.
        Type genType = getClass().getGenericSuperclass(); //包含父类信息
        if (genType != null) {
            clazz = (Class<T>) ((ParameterizedType) genType)
                    .getActualTypeArguments()[0];
        }
        return clazz;
    }


    /**
     * Empty keys and values are dropped, e.g. {a=1, b=""} becomes {"a":"1"} before
     * CardStore.encrypt; any exception gives null.
     */
    public static String encodeParams(Map<String, String> source) {
        String result = "";
        try {
            JSONObject jsonObject = new JSONObject();
            Iterator<String> iterator = source.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = source.get(key);
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                jsonObject.put(key, value);
            }
            result = CardStore.encrypt(jsonObject.toString());
        } catch (Exception e) {
            result = null;
        }
        return result;
    }

}
