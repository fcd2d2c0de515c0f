/*
 * Stores one PayNativeListData row as JSON under a single preference key. checkOrderStatus writes
 * the row after a payment, and checkOrder parses it, refreshes a UPI app's label and icon from the
 * installed package, and reports either the row or a failure to the callback. reset clears the
 * row. Each write replaces the previous row, so only the latest option is kept.
 */
package app.pay.sdk.feature.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.common.JsonUtil;
import app.pay.sdk.util.PreferenceStore;
import impl.PayTask;

import com.lanreza.paysdk.PaySdk;
import com.lanreza.paysdk.pay.model.PayNativeListData;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;

/**
 * Remembers the last option a payment succeeded with, which the cashier offers again as the
 * preferred payment.
 */
public final class OrderStatusHelper {

    static final String KEY = "pay_history";

    private OrderStatusHelper() {
    }

    /** Receives the preferred-payment row. */
    public interface Callback {
        void onHistoryLoaded(PayNativeListData data);

        void onHistoryLoadFail();
    }

    /** Forgets the history (a new SDK version starts without it). */
    public static void reset(Context context) {
        PreferenceStore.remove(context, KEY);
    }

    /** Hands the remembered row for the order's payment to the callback. */
    public static void checkOrder(PayOrder order, Callback callback) {
        // Without an application the read is skipped, so the callback gets onHistoryLoadFail.
        String json = PaySdk.getApplication() == null ? null : PreferenceStore.get(PaySdk.getApplication(), KEY, null);
        PayNativeListData data = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Unreadable JSON counts as no history rather than as an error.
                data = JsonUtil.GSON.fromJson(json, PayNativeListData.class);
            } catch (Exception e) {
                data = null;
            }
        }
        // Rows of viewType 3 have their code looked up as an installed package name.
        if (data != null && data.viewType == 3) {
            // a UPI app's row shows the app's label and icon, as the cashier's own UPI rows do; none once it is gone
            PackageManager packages = PaySdk.getApplication().getPackageManager();
            try {
                ApplicationInfo app = packages.getApplicationInfo(data.code, 0);
                data.data = app.loadLabel(packages).toString();
                data.iconDrawable = app.loadIcon(packages);
            } catch (PackageManager.NameNotFoundException e) {
                data = null;
            }
        }
        // order is checked only here, after the stored row has been read and refreshed.
        if (data == null || order == null) {
            callback.onHistoryLoadFail();
        } else {
            callback.onHistoryLoaded(data);
        }
    }

    /** After a successful payment: remembers a wallet, bank or UPI app the task paid with. */
    public static void checkOrderStatus(Context context, String payType, PaymentOption option, PayTask task) {
        // Nothing is stored unless the context, the task, payType and the task's payToken are all
        // present.
        if (context == null || task == null || TextUtils.isEmpty(payType) || TextUtils.isEmpty(task.payToken)) {
            return;
        }
        PayNativeListData data = null;
        // A wallet gets type 5 and net banking type 7, keyed by the option id, with the pay token
        // as code and the task's extraData as icon uri. A UPI task gets type 3, with the token in
        // both places.
        if (task instanceof PayTask.OptionTask && (option == PaymentOption.WALLETS || option == PaymentOption.NET_BANKING)) {
            PayTask.OptionTask optionTask = (PayTask.OptionTask) task;
            data = new PayNativeListData.Builder(option == PaymentOption.WALLETS ? 5 : 7, optionTask.optionId)
                    .code(task.payToken).enable(1).build();
            data.iconUri = optionTask.extraData;
        } else if (task instanceof PayTask.UpiTask) {
            data = new PayNativeListData.Builder(3, task.payToken).code(task.payToken).enable(1).build();
        }
        // Any other task or option leaves the stored row as it was.
        if (data != null) {
            PreferenceStore.put(context, KEY, JsonUtil.toJson(data));
        }
    }
}
