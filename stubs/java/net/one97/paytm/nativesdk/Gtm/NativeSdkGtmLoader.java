// Stand-in for the Paytm native SDK's url table (a billing SDK that no registry serves).
package net.one97.paytm.nativesdk.Gtm;

import net.one97.paytm.nativesdk.PaytmSDK;
import net.one97.paytm.nativesdk.Utils.Server;

public final class NativeSdkGtmLoader {

    private NativeSdkGtmLoader() {
    }

    /** The payment options url of an order. */
    public static String getFetchPay(String mid, String orderId) {
        String host = PaytmSDK.server == Server.STAGING ? "https://securegw-stage.paytm.in" : "https://securegw.paytm.in";
        return host + "/theia/api/v2/fetchPaymentOptions?mid=" + mid + "&orderId=" + orderId;
    }
}
