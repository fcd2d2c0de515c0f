/*
 * Logs one pay_order_transaction analytics event for a Paytm order. The event combines the request
 * order, the server's order response, optional tag details, and the payment option and token from
 * the task.
 */
package pay.paytm.order;

import android.app.Activity;

import c.a.a.h.analytics.AnalyticsReporter;
import impl.PayTask;
import app.pay.common.BasePayTask;
import app.pay.common.BasePayTask.LogTag;

import com.lanreza.paysdk.inpay.paytm.network.response.OrderPaytmResponse;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;

public class PaytmPayReporter extends BasePayTask {

	/**
	 * Returns without logging if order, orderResponse or activity is null. A null tag or task is allowed
	 * and only fills in default values.
	 */
	public static void reportPayOrder(Activity activity, PayOrder order, OrderPaytmResponse orderResponse,
			LogTag tag, PayTask task) {
		if (order == null || orderResponse == null || activity == null) {
			return;
		}

		// Empty strings stand in for the tag fields when no tag is given, so every key is still
		// logged.
		String type = "";
		String name = "";
		String code = "";
		String level = "";
		if(tag != null){
			type = tag.getTypeName();
			name = tag.orderName;
			code = tag.orderCode;
			level = String.valueOf(tag.orderLevel);
		}
		// With no task, a null option and a null token are passed on to getPayType.
		PaymentOption paymentOption = null;
		String payToken = null;
		if(task != null){
			paymentOption = task.paymentOption;
			payToken = task.payToken;
		}
		// The uid is passed both as the event's user argument and as the uid key.
		AnalyticsReporter.getInstance().log(activity, "pay_order_transaction", order.getUid(),
				"game_pay_mid",order.getMid(),
				"m_order_id",order.getmOrderId(),
				"order_id", orderResponse.getOrderId(), "uid",order.getUid(), "user_source",order.getUserSource(), 
				"pay_channel", order.getPayType(paymentOption,payToken),
				"phone", orderResponse.getMobileNo(), 
				"pay_sdk_anm","pay_sdk",
				"pay_type_name",type,
				"pay_order_name",name,
				"pay_order_code",code,
				"pay_order_level",level
				);
		
	}

}
