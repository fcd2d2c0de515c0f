/*
 * Chooses which registered payment channel handles an order and starts it. Pay types are strings
 * of a provider and a platform joined by an underscore, such as "cashfree_WAP", and they are
 * looked up against the adapters PaySdk returns, with the first match winning. An accepted server
 * response is cached per merchant, country and channel id, so a later failure can reuse it before
 * falling back to fixed per-country defaults. Instances hold one order and a listener, which
 * startPay and handleFail cast to PaymentContext to reach the activity, SDK handle and token for
 * the launch.
 */
package pay.option;

import android.app.Activity;
import android.text.TextUtils;

import app.pay.PaymentContext;
import app.util.CacheStore;
import app.util.Logger;
import app.common.JsonUtil;
import c.a.a.h.pay.PayCallback;
import impl.BasePayOrder;
import impl.DefaultPayOrder;
import impl.PayTask;

import com.lanreza.paysdk.PaySdk;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.PayAdapter;
import com.lanreza.paysdk.pay.PayChannel;
import com.lanreza.paysdk.pay.model.PayOption;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.model.PaymentOptionInfo;
import com.lanreza.paysdk.pay.network.response.PayOptionResponse;

import java.util.List;

/**
 * 获取支付类型
 * 1.保存支付类型
 * 2.判断支付类型是否支持
 * 3.获取支持的支付类型
 */
public class PayOptionLogic {
    public static final Logger.Tag LOG = new Logger.Tag("PayOptionLogic");
    /**
     * Read by PayOptionCallback and by handleFail; handleFail dereferences it directly, so it must
     * be non-null before that call.
     */
    public PayOrder order;
    /**
     * When non-null it must be a PaymentContext, because startPay and handleFail cast it; when
     * null, both methods skip the toast and the launch.
     */
    public PayOptionListener callback;

    /**
     * 创建支付
     *
     * @param context  上下文
     * @param callback 支付回调
     * @param order    订单信息
     * @param pt       支付任务
     * @return 支付对象
     */
    public static BasePayOrder createPayment(Activity context, PayCallback callback, PayOrder order, PayTask pt) {
        if (order != null) {
            // The order derives the type from the task's option and token. The first adapter that
            // claims the type and returns a non-null order wins, and later adapters are not tried.
            String iPayType = order.getPayType(pt.paymentOption, pt.payToken);
            if (!TextUtils.isEmpty(iPayType)) {
                for (PayAdapter adp : PaySdk.getAdapters()) {
                    if (adp.canHandle(iPayType)) {
                        BasePayOrder payment = adp.createPayOrder(context, callback, iPayType);
                        if (payment != null) {
                            return payment;
                        }
                    }
                }
            }
        }

        // Reached on a null order, an empty type, or when no adapter produced an order.
        return new DefaultPayOrder(context, callback);
    }

    /**
     * @return error message
     */
    public static String checkEnvironment() {
        // Checks run in sequence and the first problem found is returned; null means every check
        // passed.
        if (PaySdk.getApplication() == null) {
            return "Please init first";
        }

        // A single adapter that is not integrated fails the whole check.
        for (PayAdapter adp : PaySdk.getAdapters()) {
            if (!adp.isIntegrated()) {
                return "not support " + adp.getName() + ", please contact us";
            }
        }

        // Both activity classes must be loadable by name; a missing one is reported as a message
        // rather than thrown.
        try {
            Class.forName("com.lanreza.paysdk.pay.mvp.simple.SimplePayActivity");
        } catch (ClassNotFoundException e) {
            return "not support SimplePay, please contact us";
        }

        try {
            Class.forName("com.lanreza.paysdk.pay.mvp.main.PayNativeActivity");
        } catch (ClassNotFoundException e) {
            return "not support PayNative, please contact us";
        }

        return null;
    }

    /**
     * 默认国家地区
     *
     * @return 默认国家地区
     */
    public static String defaultRegion() {
        // Every empty country seen in this class is replaced with this value, so an empty country
        // behaves as "in".
        return "in";
    }

    /**
     * Whether the country is a supported local region
     *
     * @param country 国家
     * @return true-本地区域
     */
    public static boolean isLocalRegion(String country) {
        // The match is exact and case-sensitive, so "IN" is not treated as local.
        return "in".equals(country) || "id".equals(country);
    }

    /**
     * get pay Type
     *
     * @param mid       商户 id
     * @param country   国家
     * @param channelId 渠道 id
     * @param paytask   支付任务
     */
    public static String resolvePayType(String mid, String country, String channelId, PayTask paytask) {
        String iPayType = "";
        // The cache is read with the country as given, before any defaulting, so an empty country
        // uses a history key with an empty country part.
        PayOptionResponse response = fetchPayOption(mid, country, channelId);
        if (response != null && response.getData() != null) {
            iPayType = response.getData().getPayType();
        }

        // A cached type is returned only if it passes the same country check the callback applied
        // when storing it.
        if (isValidPayType(country, iPayType)) {
            return iPayType;
        }

        if (TextUtils.isEmpty(country)) {
            country = PayOptionLogic.defaultRegion();
        }

        // Example: country "id" with no valid cached type returns "payermax_WAP" only when some
        // adapter has that channel, and null otherwise. Every other country, including non-local
        // ones such as "us", falls through to the cashfree defaults below.
        switch (country) {
            case "id": {
                if (findPayProvider("payermax_WAP") != null) {
                    return "payermax_WAP";
                }

                return null;
            }
        }

        // local(default)
        if (paytask != null) {
            if (paytask instanceof PayTask.UpiTask) {
                return "cashfree_WAP";
            }
            else if (paytask instanceof PayTask.CardTask) {
                return "cashfree_WAP";
            }
            else if (paytask instanceof PayTask.OptionTask) {
                return "cashfree_WAP";
            }
            else if (paytask instanceof PayTask.WebPayTask) {
                return "cashfree_WEB";
            }
        }

        return "cashfree_WAP";
    }

    /**
     * 是否是支持的map类型
     *
     * @param country 国家地区
     * @param payType 支付的类型
     * @return true or false
     */
    public static boolean isValidPayType(String country, String payType) {
        if (TextUtils.isEmpty(payType)) {
            return false;
        }

        // The type must first map to a registered channel, and only then is the country checked,
        // so an unregistered type is rejected for every country.
        PayChannel channel = findPayProvider(payType);
        if (channel == null) {
            return false;
        }

        if (TextUtils.isEmpty(country)) {
            country = PayOptionLogic.defaultRegion();
        }

        // Countries other than "in" and "id" reject every type.
        if (!isLocalRegion(country)) {
            return false;
        }

        // Example: ("id", "cashfree_WAP") is false even with a cashfree channel registered, while
        // ("", "paytm_WEB") is treated as "in" and is true if paytm_WEB has a channel.
        switch (country) {
            case "id": {
                if ("payermax_WAP".equals(payType)) {
                    return true;
                }
                return false;
            }

            case "in":
            default: {
                // local
                if ("cashfree_WAP".equals(payType)) {
                    return true;
                }
                if ("cashfree_WEB".equals(payType)) {
                    return true;
                }
                if ("paytm_WAP".equals(payType)) {
                    return true;
                }
                if ("paytm_WEB".equals(payType)) {
                    return true;
                }
            }
            break;
        }
        return false;
    }

    /**
     * 有没有扩展的支付类型
     *
     * @param order  订单信息
     * @param option 支付选项
     * @param code   支付code
     * @return true or false
     */
    public static boolean hasExtPayType(PayOrder order, PaymentOption option, String code) {
        if (order == null) {
            return false;
        }

        // Checks only the exact option and code pair that fillPaymentOptions recorded; unlike
        // getExtPayType, there is no fallback to "all".
        return !TextUtils.isEmpty(order.getExtPayType(new PaymentOptionInfo(option, code)));
    }

    /**
     * 支付选项是否可用
     *
     * @param payType 支付类型
     * @param option  支付选项
     * @param code    支付code
     * @return 是否可用
     */
    public static boolean isOptionAvailable(String payType, PaymentOption option, String code) {
        if (TextUtils.isEmpty(code) || option == null) {
            return false;
        }

        // With no pay type, any adapter that supports the option and code is enough. With a pay
        // type, only that type's channel decides, and an unknown type yields false.
        if (TextUtils.isEmpty(payType)) {
            for (PayAdapter adp : PaySdk.getAdapters()) {
                if (adp.isOptionSupported(option, code)) {
                    return true;
                }
            }
        }
        else {
            PayChannel pc = findPayProvider(payType);
            if (pc != null) {
                return pc.supportsOptionCode(option, code);
            }
        }

        return false;
    }

    /**
     * 获取支付类型
     *
     * @param option 支付选项
     * @param code   支付code
     * @param order  下单的对象
     * @return 支付类型
     */
    public static String getExtPayType(PayOrder order, PaymentOption option, String code) {
        // Lookup order is the exact code, then the "all" wildcard, then the order's selected type.
        // Example: a code with nothing stored for it, but a type stored under "all", returns the
        // "all" entry; an empty code is tried once, as "all".
        if (TextUtils.isEmpty(code)) {
            code = "all";
        }

        // The order is dereferenced without a check, so it must be non-null.
        String ret = order.getExtPayType(new PaymentOptionInfo(option, code));
        if (TextUtils.isEmpty(ret) && !"all".equals(code)) {
            ret = order.getExtPayType(new PaymentOptionInfo(option, "all"));
        }

        if (TextUtils.isEmpty(ret)) {
            ret = order.getSelectPayType(); // use default pay code
        }

        return ret;
    }

    /**
     * 当前支付类型是否支持
     */
    public static boolean isPayTypeSupported(String iPayType) {
        // The type is matched against adapter names, not channels, and the first adapter with an
        // equal name decides. An empty type, or a type no adapter is named after, counts as
        // supported.
        if (!TextUtils.isEmpty(iPayType)) {
            for (PayAdapter adp : PaySdk.getAdapters()) {
                if (TextUtils.equals(adp.getName(), iPayType)) {
                    return adp.isSupported();
                }
            }
        }

        return true;
    }

    /**
     * Find the pay provider by payType
     *
     * @param payType 支付类型
     * @return PayChannel
     */
    public static PayChannel findPayProvider(String payType) {
        if (TextUtils.isEmpty(payType)) {
            return null;
        }

        // Adapters are asked in the order PaySdk returns them, so a type offered by two adapters
        // resolves to the earlier one.
        for (PayAdapter adp : PaySdk.getAdapters()) {
            PayChannel pc = adp.findChannel(payType);
            if (pc != null) {
                return pc;
            }
        }

        return null;
    }

    /**
     * Joins a provider type and a platform with an underscore and defaults the platform to "WAP":
     * ("paytm", "WEB") gives "paytm_WEB" and ("paytm", null) gives "paytm_WAP". The type is
     * appended as is, so a null type becomes "null_WAP".
     */
    public static String buildPayType(String type, String platform) {
        final String separator = "_";

        StringBuilder sb = new StringBuilder();
        sb.append(type).append(separator);
        sb.append(TextUtils.isEmpty(platform) ? "WAP" : platform);

        return sb.toString();
    }

    /**
     * Null parts become empty but keep their separators: mid "m1", a null country and channel "c2"
     * give "history_pay_type_m1__c2". PayOptionCallback writes under this key and fetchPayOption
     * reads it, so both sides must build it the same way.
     */
    public static String buildHistoryKey(String mid, String country, String channelId) {
        StringBuilder sb = new StringBuilder();
        sb.append("history_pay_type_");
        sb.append(mid == null ? "" : mid).append("_");
        sb.append(country == null ? "" : country).append("_");
        sb.append(channelId == null ? "" : channelId);

        return sb.toString();
    }

    public static PayOptionResponse fetchPayOption(String mid, String country, String channelId) {
        // Reads only the local cache, never the network, and returns null when nothing is stored
        // under the key.
        CacheStore cacheStore = CacheStore.getInstance(PaySdk.getApplication());

        // history option
        String historyKey = buildHistoryKey(mid, country, channelId);
        String text = cacheStore.get(historyKey);
        if (!TextUtils.isEmpty(text)) {
            // The text is the JSON that PayOptionCallback saved, so its pay types already carry
            // the platform suffix.
            return JsonUtil.GSON.fromJson(text, PayOptionResponse.class);
        }

        return null;
    }

    public static void fillPaymentOptions(PayOrder order, PayOptionResponse response) {
        // The response itself must be non-null; only its data and option list are checked for
        // null.
        if (order == null || response.getData() == null || response.getData().getPayOptionList() == null) {
            return;
        }

        List<PayOption> options = response.getData().getPayOptionList();
        if (options == null || options.size() <= 0) {
            return;
        }

        for (PayOption option : options) {
            String optionString = "";
            // Maps server option names to PaymentOption names; an unrecognised name is passed on
            // as the empty string.
            switch (option.getOption()) {
                case "card":
                    optionString = "Card";
                    break;

                case "upi":
                    optionString = "Upi";
                    break;

                case "net_banking":
                    optionString = "Net Banking";
                    break;

                case "wallets":
                    optionString = "Wallets";
                    break;

                case "simplepay":
                    optionString = "SimplePay";
                    break;
            }
            PaymentOption paymentOption = PaymentOption.get(optionString);
            // Each option's own pay type gets the order's client type suffix, in the same way as
            // the top-level type in PayOptionCallback.
            String payTypewithPlatform = buildPayType(option.getPayType(), order.getClientType());
            PayChannel pc = findPayProvider(payTypewithPlatform);
            if (pc != null && pc.supportsOption(paymentOption)) {// 支持的支付option
                PaymentOptionInfo optionInfo;
                // A non-wallet option is recorded as soon as the channel supports the option. A
                // wallet also needs the channel to accept its specific code; otherwise that entry
                // is skipped.
                if (paymentOption != PaymentOption.WALLETS) {
                    optionInfo = new PaymentOptionInfo(paymentOption, option.getCode());
                }
                else if (pc.supportsOptionCode(paymentOption, option.getCode())) {
                    optionInfo = new PaymentOptionInfo(paymentOption, option.getCode());
                }
                else {
                    continue;
                }

                // getExtPayType and hasExtPayType later read these entries back by option and
                // code.
                order.putExtPayType(optionInfo, payTypewithPlatform);
            }
        }
    }

    public PayOptionLogic(PayOrder order, PayOptionListener callback) {
        this.order = order;
        this.callback = callback;
    }

    public final void handleFail() {
        String mid = order.getMid();
        String country = order.getCountry();
        String channelId = order.getChannelId();
        // Without a valid cached type, the result is the country default: "cashfree_WAP" for "in",
        // for an empty country or for a non-local country, and "payermax_WAP" or null for "id".
        String iPayType = resolvePayType(mid, country, channelId, null);
        Logger.info(LOG, "handleFail get pay option :" + iPayType);

        // The check is repeated because resolvePayType's defaults are not validated. For a country
        // such as "us", the default "cashfree_WAP" fails here and the toast is shown.
        if (!isValidPayType(order.getCountry(), iPayType)) {
            if (callback != null) {
                //完全无支付方式提示
                PayService.showErrorToastOn(((PaymentContext) callback).sdk, "Did not find a suitable PayType");
            }
        }
        else {
            // Re-reads the cached response so that per-option types are restored on the order
            // before launching; with no cache, the order keeps whatever per-option types it
            // already had.
            PayOptionResponse pr = fetchPayOption(order.getMid(), order.getCountry(), order.getChannelId());
            if (pr != null) {
                fillPaymentOptions(order, pr);
            }
            startPay(iPayType);
        }
    }

    public void startPay(String iPayType) {
        if (callback != null) {
            PaymentContext paymentContext = (PaymentContext) callback;
            // The activity reference can yield null, and that case is reported as a toast instead
            // of a launch.
            Activity act = paymentContext.activityRef.get();
            if (act == null) {
                PayService.showErrorToastOn(paymentContext.sdk, "act is null");
            }
            else {
                // restart pay
                paymentContext.order.setPayType(iPayType);
                // The lookup returns null for an empty or unregistered type, and that case is
                // reported with the message "iPayType is null".
                PayChannel payChannel = findPayProvider(iPayType);
                if (payChannel != null) {
                    payChannel.startPay(act, paymentContext.order, paymentContext.userSource, paymentContext.token, paymentContext.requestCode);
                }
                else {
                    PayService.showErrorToastOn(paymentContext.sdk, "iPayType is null");
                }
            }
        }
    }

    /**
     * Carries no methods; the only use made of a listener here is the cast to PaymentContext.
     */
    public interface PayOptionListener {
    }
}
