/*
 * Logs one "pay_order_transaction" analytics event for an order that has been created. The event
 * joins ids from the pay order and the server response with labels from an optional log tag and
 * with the payment option and token from an optional pay task. Nothing is logged when the
 * activity, the pay order or the response is null.
 */
package app.pay.cashfree.report;

import android.app.Activity;

import c.a.a.h.analytics.AnalyticsReporter;
import app.pay.common.BasePayTask;
import impl.PayTask;

import com.lanreza.paysdk.inpay.cashfree.network.response.OrderCashfreeResponse;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;

public class OrderTransactionReporter extends BasePayTask {

    public static void reportOrder(Activity activity, PayOrder payOrder, OrderCashfreeResponse order,
                                   LogTag logTag, PayTask payTask) {

        //无效数据不上报
        if (payOrder == null || order == null || activity == null) {
            return;
        }

        // The four tag fields default to empty strings, so each tag key is still logged with a
        // value when logTag is null.
        String payTypeName = "";
        String payOrderName = "";
        String payOrderCode = "";
        String payOrderLevel = "";
        if (logTag != null) {
            payTypeName = logTag.getTypeName();
            payOrderName = logTag.orderName;
            payOrderCode = logTag.orderCode;
            payOrderLevel = String.valueOf(logTag.orderLevel);
        }

        // With no pay task, a null option and a null token are passed to getPayType.
        PaymentOption option = null;
        String token = null;
        if (payTask != null) {
            option = payTask.paymentOption;
            token = payTask.payToken;
        }

        // After the event name and the uid, the arguments follow as key and value pairs. The uid
        // appears twice: once as the third argument and once under the "uid" key.
        AnalyticsReporter.getInstance().log(activity, "pay_order_transaction",
                payOrder.getUid(),
                "game_pay_mid", payOrder.getMid(),
                "m_order_id", payOrder.getmOrderId(),
                "order_id", order.getOrderId(),
                "uid", payOrder.getUid(),
                "user_source", payOrder.getUserSource(),
                "pay_channel", payOrder.getPayType(option, token),
                "phone", order.getCustomerPhone(),
                "pay_sdk_anm", "pay_sdk",
                "pay_type_name", payTypeName,
                "pay_order_name", payOrderName,
                "pay_order_code", payOrderCode,
                "pay_order_level", payOrderLevel
        );
    }
}
