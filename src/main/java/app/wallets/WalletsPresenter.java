/*
 * Presents the enabled and available wallet payment options on a WalletsActivity. The wallets list
 * is filled either by WalletsCallback from the network or, through task 2, from the stored JSON
 * cache and then a bundled asset file. Task 1 writes a fresh network list back to that cache.
 * populateWallets filters the list against the current order's pay types into headerList, prepends
 * a title row and installs a WalletAdapter on the activity. Clearing activity in detach makes the
 * task hooks and populateWallets return early.
 */
package app.wallets;

import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import app.pay.list.item.BaseListAdapter;
import app.pay.list.item.WalletAdapter;

import app.util.CacheStore;
import app.util.Logger;
import app.common.CardCache;
import app.common.JsonUtil;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.HeaderListData;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.model.Wallets;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.mvp.wallets.WalletsActivity;

import pay.option.PayOptionLogic;

import java.util.List;

public class WalletsPresenter extends PayPresenter {

    public final Logger.Tag logger = new Logger.Tag("WalletsPresenter");
    public ViewRef<PayPresenter> view;
    public List<Wallets> wallets;
    public String orderId;
    public List<HeaderListData> headerList;
    public ComponentActivity activity;

    /**
     * The view must be a WalletsActivity; any other ViewRef implementation makes the cast below
     * throw ClassCastException.
     */
    public WalletsPresenter(ComponentActivity activity, ViewRef<PayPresenter> view) {
        this.activity = activity;
        this.view = view;

        ((WalletsActivity) this.view).setPresenter(this);
    }

    @Override
    public void detach() {
        super.detach();
        this.activity = null;
    }

    @Override
    public void asyncTaskFinish(int taskId) {
        Logger.info(logger, "asyncTaskFinish " + taskId);

        // Task 2 only loads data in startAsyncTask, so rendering happens here; task 1 needs no
        // redraw because populateWallets already ran before it was started.
        if (taskId == 2) {
            populateWallets();
        }
    }

    @Override
    public void startAsyncTask(int taskId) {
        Logger.info(logger, "startAsyncTask " + taskId);

        if (activity == null) return;

        if (taskId == 1) {
            if (wallets != null && wallets.size() != 0) {
                CardCache.cache(wallets);

                String data = JsonUtil.toJson(wallets);
                if (!TextUtils.isEmpty(data)) {
                    if (activity != null) {
                        // Debug and release modes keep separate cache entries, and task 2 chooses
                        // its key with the same isDebug test when loading.
                        CacheStore.getInstance(activity.getApplicationContext()).put(
                                PayService.getInstance().isDebug() ? "wallets_debug_cache" : "wallets_cache", data);

                        Logger.info(logger, "save cache finish");
                    }
                }
            }
        } else if (taskId == 2) {
            if (wallets == null || wallets.size() == 0) {

                String cacheData = CacheStore.getInstance(activity.getApplicationContext()).get(
                        PayService.getInstance().isDebug() ? "wallets_debug_cache" : "wallets_cache");

                if (!TextUtils.isEmpty(cacheData)) {
                    try {
                        Logger.info(logger, "load cache");
                        wallets = JsonUtil.fromJson(cacheData, Wallets.class);
                        // Returning skips the asset fallback; if parsing throws, control falls
                        // through to read data/WalletsList.json instead.
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    Logger.info(logger, "load assets cache");
                    wallets = JsonUtil.fromJson(JsonUtil.readAsset(activity.getApplicationContext(), "data/WalletsList.json"), Wallets.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    public final void populateWallets() {
        // After onDestroy the activity is null, so a list that arrives late is dropped.
        if (activity == null) return;

        if (wallets != null && !wallets.isEmpty()) {
            headerList.clear();
            for (Wallets wallet : wallets) {

                // The order record is looked up again for each wallet, keyed by orderId, while
                // holding the PayService instance lock.
                PayService payService = PayService.getInstance();
                PayService.OrderRecord orderInfo;
                synchronized (payService) {
                    orderInfo = payService.orders.get(orderId);
                }

                String payType = null;
                if (orderInfo != null && orderInfo.payOrder != null) {
                    payType = orderInfo.payOrder.getPayType(PaymentOption.WALLETS, wallet.getCode());
                }

                // A wallet with no pay type for this order, or with no order record at all, is
                // dropped from the list.
                if (TextUtils.isEmpty(payType)) {
                    continue;
                }

                if (wallet.isEnable() && PayOptionLogic.isOptionAvailable(payType, PaymentOption.WALLETS, wallet.getCode())) {
                    headerList.add(wallet);
                }
            }


            // The title row is added only when at least one wallet passed the filters, so an empty
            // result shows no header.
            if (!headerList.isEmpty()) {
                headerList.add(0, new HeaderListData(activity.getString(R.string.pay_native_wallets).toUpperCase()));
            }
        }

        // The adapter is rebuilt and loading is hidden even when wallets is null or empty; in that
        // case headerList is left as it was.
        if (view != null) {
            WalletsActivity walletsActivity = (WalletsActivity) view;
            BaseListAdapter adapter = new WalletAdapter(walletsActivity, this.headerList);
            adapter.listener = walletsActivity;
            walletsActivity.listView.setAdapter(adapter);
            ((AbstractBasePayActivity) view).hideLoading();
        }

    }
}
