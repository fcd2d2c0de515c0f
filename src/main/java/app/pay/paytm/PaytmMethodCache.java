/*
 * Shared static slot for a Paytm method response, reset to null by PaytmServiceImpl.clearSdk.
 */
package app.pay.paytm;

import com.lanreza.paysdk.inpay.paytm.network.response.CJPayMethodResponse;

public class PaytmMethodCache {

    public static CJPayMethodResponse paytmMethod;
}
