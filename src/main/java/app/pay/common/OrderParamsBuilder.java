/*
 * Fills a request map from a PayOrder for the backend's order calls, skipping every null or empty
 * value, so those keys are absent rather than blank.
 */
package app.pay.common;

import android.text.TextUtils;

import com.lanreza.paysdk.pay.model.PayOrder;

import java.util.Map;

/**
 * The fields of the SDK backend's order requests (pay/order and the card requests).
 */
public final class OrderParamsBuilder {

    private OrderParamsBuilder() {
    }

    /** The gateway part of a pay type: "cashfree_WAP" gives "cashfree". */
    public static String channelOf(String payType) {
        if (payType == null) {
            return null;
        }
        int cut = payType.lastIndexOf('_');
        // Keeps the text before the last underscore: "a_b_c" gives "a_b", a type with no
        // underscore is kept whole, and "_x" gives an empty string, which put then drops.
        return cut < 0 ? payType : payType.substring(0, cut);
    }

    /** Puts the order's fields for a pay/order request on the channel of payType. */
    public static void fillParams(PayOrder order, BasePayTask.LogTag tag, String payType, Map<String, String> map) {
        // A null order leaves the map as it was.
        if (order == null) {
            return;
        }
        put(map, "mid", order.getMid());
        put(map, "m_order_id", order.getmOrderId());
        put(map, "uid", order.getUid());
        put(map, "amount", order.getPayAmount());
        put(map, "country", order.getCountry());
        put(map, "channel_id", order.getChannelId());
        put(map, "user_source", order.getUserSource());
        put(map, "token", order.getToken());
        put(map, "pay_type", channelOf(payType));
        // An order without a client type is sent as WAP.
        put(map, "client_type", TextUtils.isEmpty(order.getClientType()) ? "WAP" : order.getClientType());
        put(map, "phone_number", TextUtils.isEmpty(order.getPhoneNumber()) ? order.getVdmPhoneNumber() : order.getPhoneNumber());
        if (tag != null) {
            put(map, "pay_option", tag.getTypeName());
            put(map, "pay_code", tag.orderCode);
        }
        // extInfo goes in last, so its non-empty entries overwrite any field set above with the
        // same key, such as mid.
        for (Map.Entry<String, String> entry : order.extInfo.entrySet()) {
            put(map, entry.getKey(), entry.getValue());
        }
    }

    static void put(Map<String, String> map, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
