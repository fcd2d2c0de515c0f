/*
 * Presents the net-banking bank list from two lists, all banks and popular banks. Task 1 saves
 * both lists to the cache. Task 2 refills whichever list is empty from the cache and, if both stay
 * empty, from the channel's bundled assets. After task 2, or straight after a network success,
 * refreshAdapter flattens both lists into one sectioned list on the activity's list view.
 * NetBankingListCallback and NetBankingViewDelegate work through this presenter's public fields,
 * and detach clears the activity so late work is ignored.
 */
package app.pay.netbanking;

import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import app.common.CardCache;
import app.common.JsonUtil;
import app.pay.list.item.BaseListAdapter;
import app.pay.list.item.NetBankingAdapter;
import app.util.CacheStore;
import app.util.Logger;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PaySdk;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.PayChannel;
import com.lanreza.paysdk.pay.model.HeaderListData;
import com.lanreza.paysdk.pay.model.NetBanking;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.mvp.netbanking.NetBankingActivity;

import java.util.List;

public class NetBankingPresenter extends NetBankingBase {
    public final Logger.Tag logger = new Logger.Tag("NetBankingPresenter");

    public NetBankingView<NetBankingBase> view;
    public ComponentActivity activity;
    public PayChannel paymentProvider;
    public String orderId;

    public List<HeaderListData> headers;
    public List<NetBanking> allBanks;
    public List<NetBanking> popularBanks;

    /**
     * The view must be a NetBankingActivity; the presenter registers itself with it so the
     * activity can call back into this presenter.
     */
    public NetBankingPresenter(ComponentActivity activity, NetBankingView<NetBankingBase> view) {
        this.activity = activity;
        this.view = view;

        ((NetBankingActivity) this.view).setPresenter(this);
    }

    /**
     * Null and empty lists both count as having no items, so a missing response list is treated
     * the same as an empty one.
     */
    public final boolean hasItems(List list) {
        return list != null && !list.isEmpty();
    }

    @Override
    public void detach() {
        super.detach();
        activity = null;
    }

    @Override
    public void startAsyncTask(int flag) {
        // After detach, neither the cache save nor the cache and asset load runs.
        if (activity == null) return;

        Logger.debug(logger, "startAsyncTask " + flag);
        if (flag == 1) {
            // save the fetched lists to the cache
            CacheStore cacheStore = CacheStore.getInstance(PaySdk.getApplication());
            // Without a provider, the channel passed to CardCache is null.
            String channel = paymentProvider != null ? paymentProvider.getId() : null;
            // Each list is saved independently, so an empty popular list does not stop the
            // all-banks list from being cached. A serialisation result that is empty is not
            // written to the store.
            if (hasItems(allBanks)) {
                CardCache.saveAll(channel, allBanks);
                String json = JsonUtil.toJson(allBanks);
                if (!TextUtils.isEmpty(json)) {
                    cacheStore.put(getCacheKey(true), json);
                    Logger.debug(logger, "save all cache finish");
                }
            }
            if (hasItems(popularBanks)) {
                CardCache.savePopular(channel, popularBanks);
                String json = JsonUtil.toJson(popularBanks);
                if (!TextUtils.isEmpty(json)) {
                    cacheStore.put(getCacheKey(false), json);
                    Logger.debug(logger, "save popular cache finish");
                }
            }
        } else if (flag == 2) {
            // load the lists from the cache, else from the bundled assets
            CacheStore cacheStore = CacheStore.getInstance(PaySdk.getApplication());
            // Only lists that are still empty are loaded, so a list already filled is kept and
            // only the missing one comes from the cache.
            if (!hasItems(allBanks)) {
                String json = cacheStore.get(getCacheKey(true));
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Logger.debug(logger, "load all cache");
                        allBanks = JsonUtil.fromJson(json, NetBanking.class);
                    } catch (Exception e) {
                        // A cache entry that fails to parse resets the list to null. This lets the
                        // asset fallback below run if the other list is also empty.
                        allBanks = null;
                        e.printStackTrace();
                    }
                }
            }
            if (!hasItems(popularBanks)) {
                String json = cacheStore.get(getCacheKey(false));
                if (!TextUtils.isEmpty(json)) {
                    try {
                        Logger.debug(logger, "load popular cache");
                        popularBanks = JsonUtil.fromJson(json, NetBanking.class);
                    } catch (Exception e) {
                        popularBanks = null;
                        e.printStackTrace();
                    }
                }
            }
            // Assets are read only when both lists are empty, so one cached list is shown on its
            // own. Without a paymentProvider the call throws, the exception is caught here, and
            // both lists end up null.
            if (!hasItems(allBanks) && !hasItems(popularBanks)) {
                try {
                    Logger.debug(logger, "load assets cache");
                    // Popular is parsed first, but if the all-banks asset then fails, both lists
                    // are cleared together, so a half-loaded pair is never kept.
                    popularBanks = JsonUtil.fromJson(JsonUtil.readAsset(activity.getApplicationContext(), paymentProvider.getPopularBanksAssetPath()), NetBanking.class);
                    allBanks = JsonUtil.fromJson(JsonUtil.readAsset(activity.getApplicationContext(), paymentProvider.getAllBanksAssetPath()), NetBanking.class);
                } catch (Exception e) {
                    popularBanks = null;
                    allBanks = null;
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void asyncTaskFinish(int flag) {
        Logger.debug(logger, "asyncTaskFinish " + flag);
        // Only task 2 refreshes here. Task 1 only writes the cache, and the network callback
        // already showed the list before starting it.
        if (flag == 2) {
            refreshAdapter();
        }
    }

    /**
     * Example: provider id cashfree_WAP in a release build gives cashfree_WAP_banking_all_cache
     * for all=true and cashfree_WAP_banking_popular_cache for false. Debug builds add _debug_, so
     * debug and release data never share an entry. Returns null when no provider is set.
     */
    public final String getCacheKey(boolean all) {
        if (paymentProvider == null) return null;

        String subKey;
        if (PayService.getInstance().isDebug()) {
            subKey = all ? "banking_all_debug_cache" : "banking_popular_debug_cache";
        } else {
            subKey = all ? "banking_all_cache" : "banking_popular_cache";
        }
        return paymentProvider.getId() + "_" + subKey;
    }

    public final void refreshAdapter() {
        // After detach the activity is null, so lists that arrive late are dropped.
        if (activity == null) return;

        // headers is reused and cleared, so it must exist before the first refresh; each refresh
        // rebuilds it from scratch.
        headers.clear();

        if (hasItems(popularBanks)) {
            for (NetBanking banking : popularBanks) {
                if (banking.isEnable()) headers.add(banking);
            }

            // The popular header goes at index 0 only when at least one popular bank is enabled,
            // so a fully disabled popular list leaves no empty section.
            if (!headers.isEmpty()) headers.add(0, new HeaderListData(activity.getString(R.string.pay_banking_popular)));
        }

        if (hasItems(allBanks)) {
            // Example: 3 enabled popular banks plus their header make size 4, so enabled all-banks
            // start at index 4 and the all header is inserted at 4, ahead of them. With no enabled
            // all-banks the size stays 4 and no header is added.
            int allHeaderIndex = headers.size();
            for (NetBanking banking : allBanks) {
                if (banking.isEnable()) headers.add(banking);
            }

            if (headers.size() > allHeaderIndex) headers.add(allHeaderIndex, new HeaderListData(activity.getString(R.string.pay_banking_all)));
        }

        if (view != null) {
            NetBankingActivity netBankingActivity = (NetBankingActivity) view;
            // A new adapter is built on every refresh rather than updating the old one, and the
            // activity is set as its listener.
            BaseListAdapter adapter = new NetBankingAdapter(netBankingActivity, headers);
            adapter.listener = netBankingActivity;
            netBankingActivity.listView.setAdapter(adapter);
            ((AbstractBasePayActivity) view).hideLoading();
        }
    }

}
