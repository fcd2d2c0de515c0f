/*
 * Sends an HTTP request whose body parses into an OrderCashfreeResponse. It asks the base request
 * to encode its parameters, and it marks a parsed order with status 1 when the request's own
 * status is 1.
 */
package app.pay.cashfree.order;

import android.app.Activity;

import app.http.HttpRequest;
import app.http.RequestParams;

import com.lanreza.paysdk.inpay.cashfree.network.response.OrderCashfreeResponse;

public class CashfreeOrderService extends HttpRequest<OrderCashfreeResponse> {

    public CashfreeOrderService(Activity activity, RequestParams<OrderCashfreeResponse> requestParams, String name) {
        super(activity, requestParams, name);
    }

    /**
     * Returns null when parsing fails, so callers must treat null as a failed order.
     */
    @Override
    public OrderCashfreeResponse parseBody(String jsonStr) {
        OrderCashfreeResponse orderResponse;
        try {
            orderResponse = super.parseBody(jsonStr);
            // The inherited status is copied onto the parsed order only when both are set, and a
            // null parse result is returned as it is.
            if (status == 1 && orderResponse != null) {
                orderResponse.setStatus(1);
            }

        } catch (Exception e) {
            e.printStackTrace();
            orderResponse = null;
        }
        return orderResponse;
    }

    /**
     * 是否需要加密参数
     */
    @Override
    public boolean shouldEncode() {
        return true;
    }
}
