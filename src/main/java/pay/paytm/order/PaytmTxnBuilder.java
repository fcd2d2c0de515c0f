/*
 * Copies fields of a server order response into a parameter map keyed by Paytm transaction names.
 * It then builds the SDK PaytmOrder from the order id, merchant id, token, amount and callback URL
 * read back from that map.
 */
package pay.paytm.order;

import android.text.TextUtils;

import com.lanreza.paysdk.inpay.paytm.network.response.OrderPaytmResponse;
import com.paytm.pgsdk.PaytmOrder;

import java.util.HashMap;

public class PaytmTxnBuilder {
	/**
	 * The map is kept across calls and never cleared, so a field that is empty in a later response
	 * keeps its value from an earlier one.
	 */
	public HashMap<String, String> paramMap = new HashMap<String, String>();

	public PaytmOrder buildTxnRequest(OrderPaytmResponse paytmOrder) {

		// Each optional field is stored only when non-empty; a null or empty getter result leaves
		// the key unset.
		if (!TextUtils.isEmpty(paytmOrder.getWebSite())) {
			paramMap.put("WEBSITE", paytmOrder.getWebSite());
		}

		if (!TextUtils.isEmpty(paytmOrder.getIndustryTypeId())) {
			paramMap.put("INDUSTRY_TYPE_ID", paytmOrder.getIndustryTypeId());
		}

		if (!TextUtils.isEmpty(paytmOrder.getMid())) {
			paramMap.put("MID", paytmOrder.getMid());
		}

		if (!TextUtils.isEmpty(paytmOrder.getOrderId())) {
			paramMap.put("ORDER_ID", paytmOrder.getOrderId());
		}

		if (!TextUtils.isEmpty(paytmOrder.getUid())) {
			paramMap.put("CUST_ID", paytmOrder.getUid());
		}

		if (!TextUtils.isEmpty(paytmOrder.getChannelId())) {
			paramMap.put("CHANNEL_ID", paytmOrder.getChannelId());
		}
		
		if (!TextUtils.isEmpty(paytmOrder.getMobileNo())) {
			paramMap.put("MOBILE_NO", paytmOrder.getMobileNo());
		}

		if (!TextUtils.isEmpty(paytmOrder.getPayAmount())) {
			paramMap.put("TXN_AMOUNT", paytmOrder.getPayAmount());
		}

		if (!TextUtils.isEmpty(paytmOrder.getCheckSum())) {
			paramMap.put("CHECKSUMHASH", paytmOrder.getCheckSum());
		}

		if (!TextUtils.isEmpty(paytmOrder.getCallbackUrl())) {
			paramMap.put("CALLBACK_URL", paytmOrder.getCallbackUrl());
		}

		String txnToken = paytmOrder.getToken();
		// The token is stored unconditionally, even when it is null.
		paramMap.put("TXN_TOKEN", txnToken);

		// Keys that were never set read back as null here.
		return new PaytmOrder(paramMap.get("ORDER_ID"), paramMap.get("MID"), paramMap.get("TXN_TOKEN"), paramMap.get("TXN_AMOUNT"),
				paramMap.get("CALLBACK_URL"));
	}

}
