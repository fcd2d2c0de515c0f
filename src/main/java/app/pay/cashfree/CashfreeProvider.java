/*
 * Implements the payment-channel contract for Cashfree. It declares which payment options and
 * wallet codes the channel handles and supplies the channel id, the net-banking asset paths and
 * the UPI package list. It also builds the order object and starts the native pay screen. Wallet
 * availability is answered through a listener, with the Google Pay readiness check wrapped in
 * CashfreeGpayCallback.
 */
package app.pay.cashfree;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import app.common.PayOptionListener;
import c.a.a.h.pay.PayCallback;
import impl.BasePayOrder;

import com.lanreza.paysdk.PaySdk;
import com.lanreza.paysdk.pay.PayChannel;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.mvp.main.PayNativeActivity;

public class CashfreeProvider implements PayChannel {

    @Override
    public void init(Application app) {
    }

    @Override
    public boolean supportsOption(PaymentOption option) {
        // Any other option, including null, is reported unsupported.
        return option == PaymentOption.CARD || option == PaymentOption.UPI
                || option == PaymentOption.NET_BANKING || option == PaymentOption.WALLETS;
    }

    /**
     * True only for WALLETS with a non-empty code present in CashfreeWalletCodes.
     */
    @Override
    public boolean supportsOptionCode(PaymentOption option, String code) {
        if (!TextUtils.isEmpty(code) && option != null) {
            return (option == PaymentOption.WALLETS)
                    && CashfreeWalletCodes.isWalletCode(code);
        }

        return false;
    }

    @Override
    public String getId() {
        // This id prefixes the net-banking cache keys built by NetBankingPresenter and is passed
        // to CardCache as the channel name. Changing it means previously cached lists are no
        // longer found under the new keys.
        return "cashfree_WAP";
    }

    @Override
    public String[] getUpiPackages(Context context) {
        // The context argument is not used; the package list is queried with the SDK's application
        // context instead.
        return com.cashfree.pg.PaymentLauncher.getInstance().getUpiAppPackages(PaySdk.getApplication().getApplicationContext());
    }

    @Override
    public BasePayOrder createPayOrder(Activity activity, PayCallback callback) {
        return new PayCashFreeOrder(activity, callback);
    }

    @Override
    public String getAllBanksAssetPath() {
        // NetBankingPresenter reads this bundled asset only when neither the network nor the cache
        // yields any bank list.
        return "data/cashfreeAllNetBankingList.json";
    }

    @Override
    public String getPopularBanksAssetPath() {
        return "data/cashfreePopularNetBankingList.json";
    }

    @Override
    public String getNetbankingChannelName() {
        return "cashfree_netbanking_v2";
    }

    @Override
    public boolean isPanCardRequired() {
        return false;
    }

    @Override
    public void startPay(Activity context, PayOrder order, String sessionToken, String channel, int what) {
        PayNativeActivity.start(context, order, sessionToken, channel, what);
    }

    @Override
    public boolean isSdkAvailable() {
        try {
            // Both the Cashfree launcher class and the Google Pay in-app client class must be on
            // the classpath. If either is missing, ClassNotFoundException is thrown and the
            // channel is reported as unavailable.
            Class.forName("com.cashfree.pg.PaymentLauncher");
            Class.forName("com.google.android.apps.nbu.paisa.inapp.client.api.PaymentsClient");
            return true;
        } catch (ClassNotFoundException e) {
            // do not support
        }
        return false;
    }

    @Override
    public void checkAvailability(Context context, PaymentOption option, String code, PayOptionListener listener) {
        // A missing code, option or context reports unavailable at once, as does every option and
        // code pair other than the one handled below. Only that pair reports later, from the
        // readiness callback.
        if (TextUtils.isEmpty(code) || option == null || context == null) {
            listener.onUnavailable();
        } else if (option == PaymentOption.WALLETS && "1009".equals(code)) {
            // wallet code 1009 is checked through the Google Pay readiness callback
            com.cashfree.pg.PaymentLauncher.getInstance().checkGooglePayReady(context, new CashfreeGpayCallback(this, listener));
        } else {
            listener.onUnavailable();
        }
    }

}
