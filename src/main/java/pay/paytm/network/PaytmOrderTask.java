/*
 * HTTP request whose parseBody turns the response body into an OrderPaytmResponse and marks it
 * successful when the request status is 1.
 */
package pay.paytm.network;

import android.app.Activity;

import app.http.HttpRequest;
import app.http.RequestParams;

import com.lanreza.paysdk.inpay.paytm.network.response.OrderPaytmResponse;

public class PaytmOrderTask extends HttpRequest<OrderPaytmResponse> {
	@Override
	public boolean shouldEncode() {
		return true;
	}

	@Override
	public OrderPaytmResponse parseBody(String bodyString) {

		OrderPaytmResponse order = null;
		try {
			order = super.parseBody(bodyString);
			// status is inherited from HttpRequest; the order's status is set to 1 only when it is
			// 1 and parsing produced an order.
			if (status == 1 && order != null) {
				order.setStatus(1);
			}

		} catch (Exception e) {
			e.printStackTrace();
			order = null;
		}

		return order;
	}

	public PaytmOrderTask(Activity act, RequestParams<OrderPaytmResponse> params, String name) {
		super(act, params, name);
	}

}
