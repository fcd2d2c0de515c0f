/*
 * Describes the Paytm channel to the pay framework: its fixed ids, the options and wallet codes it
 * serves, and whether both Paytm SDK classes can be loaded. It builds PaytmOrderImpl orders, hands
 * the start of a payment to SimplePayActivity, and initialises the native SDK with the
 * application. Installed UPI apps are read from the Paytm payments helper into upiOptions, keyed
 * by package name. getUpiPackages then flattens that map into an array.
 */
package app.pay.paytm;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import app.common.PayOptionListener;
import c.a.a.h.pay.PayCallback;
import impl.BasePayOrder;

import com.lanreza.paysdk.pay.PayChannel;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.mvp.simple.SimplePayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.one97.paytm.nativesdk.PaytmSDK;
import net.one97.paytm.nativesdk.instruments.upicollect.models.UpiOptionsModel;

public class PaytmPaymentProvider implements PayChannel {

    /**
     * Keyed by package name, so an app that the SDK lists twice is kept once. The map is refilled
     * on every loadUpiApps call.
     */
    public Map<String, UpiOptionsModel> upiOptions = new HashMap<>();

    @Override
    public String getId() {
        return "paytm_WAP";
    }

    @Override
    public String getSubChannelName() {
        return null;
    }

    @Override
    public String getExtraChannelName() {
        return null;
    }

    @Override
    public String getNetbankingChannelName() {
        return "paytm_netbanking_v2";
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public boolean isSdkAvailable() {
        // Both the classic transaction SDK and the native SDK must load; if either class is
        // absent, the channel reports that no SDK is available.
        try {
            Class.forName("com.paytm.pgsdk.TransactionManager");
            Class.forName("net.one97.paytm.nativesdk.PaytmSDK");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }


    @Override
    public BasePayOrder createPayOrder(Activity activity, PayCallback listener) {
        return new PaytmOrderImpl(activity, listener);
    }

    @Override
    public void init(Application application) {
        PaytmSDK.init(application);
    }

    @Override
    public void startPay(Activity activity, PayOrder order, String orderData, String payToken, int requestCode) {
        SimplePayActivity.start(activity, order, orderData, payToken, requestCode);
    }

    @Override
    public String[] getUpiPackages(Context context) {
        if (context == null) {
            return null;
        }
        // The map is rebuilt first, so the array reflects the apps installed at the time of this
        // call. The array order follows HashMap iteration and is not fixed.
        loadUpiApps(context);
        String[] apps = new String[upiOptions.size()];
        int counter = 0;
        for (Map.Entry<String, UpiOptionsModel> entry : upiOptions.entrySet()) {
            apps[counter++] = entry.getValue().getResolveInfo().activityInfo.packageName;
        }
        return apps;
    }

    @Override
    public boolean supportsOption(PaymentOption option) {
        // Only WALLETS and SimplePay are served; any other option, null included, gives false.
        return option == PaymentOption.WALLETS || option == PaymentOption.SimplePay;
    }

    @Override
    public boolean supportsOptionCode(PaymentOption option, String code) {
        if (option == null || TextUtils.isEmpty(code)) {
            return false;
        }

        if (option == PaymentOption.WALLETS) {
            return PaytmWalletCodes.isWalletCode(code);
        }

        // Any option other than WALLETS gives false here, SimplePay included, because codes are
        // checked only for wallets.
        return false;
    }

    /**
     * No check is made: the option is answered available at once; the listener must not be null.
     */
    @Override
    public void checkAvailability(Context context, PaymentOption option, String code, PayOptionListener listener) {
        listener.onAvailable();
    }


    public final void loadUpiApps(Context context) {
        if (context == null) {
            return;
        }

        // Clearing before the fill drops apps uninstalled since the last call; a null list from
        // the SDK leaves the map empty.
        upiOptions.clear();
        ArrayList<UpiOptionsModel> upiModels = PaytmSDK.getPaymentsHelper().getUpiAppsInstalled(context);
        if (upiModels != null) {
            for (UpiOptionsModel model : upiModels) {
                upiOptions.put(model.getResolveInfo().activityInfo.packageName, model);
            }
        }
    }
}
