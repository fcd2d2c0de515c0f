/*
 * Drives the native pay home screen: it loads the order, obtains the list of home sections, turns
 * them into rows for the fragment's list adapter, and routes row taps to the matching payment
 * flow. With an order present, the sections come from a remote config request whose list text is
 * later written to a cache by task 2. Without an order, or when that request fails or returns an
 * empty list, task 1 reads the cache or a bundled asset, and asyncTaskFinish then builds the list.
 * Tasks are tracked by id in requestTasks, so a restart cancels the previous run and detach can
 * cancel pending ones. Every use of the view casts it to PayNativeFragment, so the host passed in
 * must be one.
 */
package app.pay.home;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.CacheStore;
import app.util.Logger;
import app.util.MainThreadPoster;
import app.http.CardStore;
import app.http.RequestParams;
import app.http.ResponseListener;
import app.pay.common.BasePayTask;
import app.common.JsonUtil;
import app.pay.sdk.feature.helper.OrderStatusHelper;
import app.pay.config.ConfigRequest;
import c.a.a.h.pay.ResultCallback;
import impl.PayTask;
import app.pay.list.item.NativeListAdapter;
import pay.option.PayOptionLogic;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.HomeConfig;
import com.lanreza.paysdk.pay.model.PayNativeListData;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.mvp.card.option.CardOptionActivity;
import com.lanreza.paysdk.pay.mvp.netbanking.NetBankingActivity;
import com.lanreza.paysdk.pay.mvp.upi.UpiClientActivity;
import com.lanreza.paysdk.pay.mvp.wallets.WalletsActivity;
import com.lanreza.paysdk.pay.network.response.HomeConfigResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HomePresenter implements MainThreadPoster.RequestTask.Listener, PayNativeBase {
    public static final Logger.Tag TAG = new Logger.Tag("PayNativeMain");
    public ComponentActivity activity;
    public Context appContext;
    /**
     * Null until loadOrder finds an order; without it the remote config request, wallet and net
     * banking rows, the promo query, the order check and every tap are skipped.
     */
    public PayOrder payOrder;
    /**
     * Holds the response's list text between a successful request and task 2, which writes it to
     * the cache and then clears it.
     */
    public String configJson;
    /**
     * Master list of rows built from the sections; the adapter never holds these objects, only
     * copies of them.
     */
    public List<PayNativeListData> listItems = new ArrayList<>();
    /**
     * -1 until a wallet row with code 1009 is seen in an options section; any other value makes
     * buildItemList run the wallet query for that code.
     */
    public int promoPriority = -1;
    public int recentlyPriority = -1;
    public PayNativeHost view;
    public List<HomeConfig> homeConfigs;
    /**
     * Keyed by task id: 1 loads sections from cache or asset, 2 saves the fetched list text to the
     * cache.
     */
    public Map<Integer, MainThreadPoster.RequestTask> requestTasks = new HashMap<>();

    @Override
    public void detach() {
        for (Map.Entry<Integer, MainThreadPoster.RequestTask> entry : requestTasks.entrySet()) {
            MainThreadPoster.RequestTask task = entry.getValue();
            // Only unfinished tasks started as cancelable are interrupted; task 2 is started
            // non-cancelable, so a cache write in progress is left to complete.
            if (task != null && task.getStatus() != AsyncTask.Status.FINISHED && task.cancelable) {
                task.cancel(true);
            }
        }
        // After release, buildItemList and onItemClick return early.
        activity = null;
        view = null;
    }

    public void loadOrder(String orderID) {
        // A null or empty id leaves payOrder as it was.
        if (!TextUtils.isEmpty(orderID)) {
            payOrder = PayService.getInstance().getPayOrder(orderID);
            if (payOrder != null && view != null) {
                String amount = payOrder.getPayAmount();
                PayNativeFragment fragment = (PayNativeFragment) view;
                // The order's amount is formatted into the fragment's amount label through a
                // string resource.
                fragment.amountView.setText(fragment.getString(R.string.pay_native_pay_amount, amount));
            }
        }
    }

    @Override
    public void loadHomeConfig() {
        if (view != null) {
            ((PayNativeFragment) view).showLoading();
        }
        // No order means no network request, so the cached or bundled sections are used directly.
        if (payOrder == null) {
            startRequestTask(1, true);
        } else {
            ComponentActivity activity = this.activity;
            final boolean isDebug = PayService.getInstance().isDebug();
            ResponseListener listener = new ResponseListener() {
                @Override
                public void onError(Exception error, Object extras) {
                    Logger.warn(TAG, "onResponseFailure :" + (error != null ? error.getMessage() : "null"));
                    // A failed request falls back to the same local load as the no-order path.
                    startRequestTask(1, true);
                }

                @Override
                public void onSuccess(Object ret, Object extras, boolean similar) {
                    HomeConfigResponse configResponse = (HomeConfigResponse) ret;
                    // A null response or an empty section list is treated like a failure and also
                    // falls back to the local load.
                    if (configResponse == null || configResponse.getAllList() == null
                            || configResponse.getAllList().size() == 0) {
                        Logger.warn(TAG, "homeConfig list null");
                        startRequestTask(1, true);
                        return;
                    }
                    homeConfigs = configResponse.getAllList();
                    // The list is built from the fresh sections first, and the cache write runs
                    // afterwards as a separate task.
                    buildItemList();
                    // configJson must be set before task 2 starts, because that task reads it.
                    configJson = configResponse.getListText();
                    startRequestTask(2, false);
                }
            };
            RequestParams<HomeConfigResponse> params = new RequestParams<>();
            // The debug flag of the service picks a separate host for the config request.
            params.baseUrl = isDebug ? "http://203.0.113.10:8009/api/appconfig/" : "https://api.paysdk.example/api/appconfig/";
            params.path = "config/get";
            params.listener = listener;
            TreeMap<String, String> map = new TreeMap<>();
            // Fixed group parameter sent with the config/get request.
            map.put("group", "pay_home_v2");
            params.params = map;
            params.debug = isDebug;
            new ConfigRequest(activity, params, "config/get").execute();
        }
    }

    @SuppressWarnings("Convert2streamapi")
    public final void buildItemList() {
        // After release the activity is null, so a config that arrives late is dropped.
        if (activity == null) {
            return;
        }
        // With no sections, listItems keeps its previous rows and those rows are pushed to the
        // adapter again below.
        if (homeConfigs != null && homeConfigs.size() != 0) {
            listItems.clear();

            //homeConfig数据
            Collections.sort(homeConfigs);
            // Sections are visited in sorted order, so each header and its rows land in listItems
            // in that order.
            for (HomeConfig homeConfig : homeConfigs) {
                // Disabled sections and sections of type "card" add nothing.
                if (!homeConfig.isEnable() || "card".equals(homeConfig.getType())) {
                    continue;
                }
                if ("recently".equals(homeConfig.getType())) {
                    // A "recently" section adds no row; only its priority is kept.
                    recentlyPriority = homeConfig.getPriority();
                } else if ("options".equals(homeConfig.getType())) {
                    // Each options section starts with a header row of view type 0 that carries
                    // the section's priority.
                    PayNativeListData headerData = new PayNativeListData.Builder(0,
                            appContext.getString(R.string.pay_native_wallets_options_header))
                            .priority(homeConfig.getPriority()).enable(1).build();
                    listItems.add(headerData);

                    Collections.sort(homeConfig.getDataList());
                    for (PayNativeListData data : homeConfig.getDataList()) {
                        // A UPI app row is kept only when its package code is in the list
                        // CardStore returns for the order's UPI pay type and that package is
                        // installed with a non-empty label and an icon. For example, a listed
                        // package that is not installed makes getPackageInfo throw
                        // NameNotFoundException, and the row is dropped.
                        if (data.viewType == 3) {
                            String value = payOrder != null ? payOrder.getPayType(PaymentOption.UPI, null) : null;
                            String[] upiList = CardStore.getUpiPackages(activity, value);
                            boolean match = false;
                            for (String s : upiList) {
                                if (TextUtils.equals(s, data.code)) {
                                    match = true;
                                    break;
                                }
                            }
                            if (!match) {
                                continue;
                            }
                            PackageManager packageManager = activity.getApplicationContext().getPackageManager();
                            try {
                                PackageInfo packageInfo = packageManager.getPackageInfo(data.code, PackageManager.GET_GIDS);
                                if (packageInfo != null) {
                                    String appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
                                    Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
                                    if (!TextUtils.isEmpty(data.code)
                                            && !TextUtils.isEmpty(appName)
                                            && icon != null) {
                                        // The row's display text and icon are replaced with the
                                        // installed app's label and icon.
                                        data.data = appName;
                                        data.iconDrawable = icon;
                                        listItems.add(data);
                                    }
                                }
                            } catch (PackageManager.NameNotFoundException e) {
                                e.printStackTrace();
                            }
                        } else if (data.viewType == 5 && "1009".equals(data.code)) {
                            // The wallet row with code 1009 is not added here; its priority is
                            // stored, and the query near the end of this method is made for it.
                            promoPriority = data.priority;
                        } else if (data.viewType == 5) {
                            // Without an order, all other wallet rows are dropped.
                            if (payOrder != null) {
                                String walletValue = payOrder.getPayType(PaymentOption.WALLETS, data.code);
                                // A wallet row is added only when PayOptionLogic reports the
                                // order's wallet pay type as available for that wallet code.
                                if (PayOptionLogic.isOptionAvailable(walletValue, PaymentOption.WALLETS, data.code)) {
                                    listItems.add(data);
                                }
                            }
                        } else if (data.viewType == 7) {
                            // A net banking row is added only when the order has an extra pay type
                            // for that bank code under net banking.
                            if (payOrder != null && PayOptionLogic.hasExtPayType(payOrder, PaymentOption.NET_BANKING, data.code)) {
                                listItems.add(data);
                            }
                        }
                    }
                } else if ("others".equals(homeConfig.getType())) {
                    PayNativeListData headerData = new PayNativeListData.Builder(0,
                            appContext.getString(R.string.pay_native_other_options_header))
                            .priority(homeConfig.getPriority()).enable(1).build();
                    listItems.add(headerData);

                    Collections.sort(homeConfig.getDataList());
                    for (PayNativeListData data : homeConfig.getDataList()) {
                        // "others" accepts only view types 9, 4, 6 and 8, which onItemClick opens
                        // as separate screens.
                        if (data.viewType == 9 || data.viewType == 4
                                || data.viewType == 6 || data.viewType == 8) {
                            listItems.add(data);
                        }
                    }
                }
            }
        }

        // Each row goes through PayNativeListData.copy, and the adapter's list is replaced as a
        // whole before it is notified.
        if (view != null && listItems != null) {
            List<PayNativeListData> items = new ArrayList<>();
            for (PayNativeListData data : listItems) {
                PayNativeListData newData = PayNativeListData.copy(data);
                items.add(newData);
            }
            NativeListAdapter adapter = ((PayNativeFragment) view).adapter;
            if (adapter != null) {
                adapter.items.clear();
                adapter.items.addAll(items);
                adapter.notifyDataSetChanged();
            }

            // The wallet query for code 1009 runs only when a promo priority was recorded and an
            // order exists, and a GooglePayInserter built on this presenter receives the result.
            if (appContext != null && promoPriority != -1 && payOrder != null) {
                String value = payOrder.getPayType(PaymentOption.WALLETS, "1009");
                CardStore.queryPayOption(appContext, value, PaymentOption.WALLETS, "1009",
                        new GooglePayInserter(this));
            }
            if (payOrder != null) {
                // The order is checked with a HistoryLoadCallback built on this presenter.
                OrderStatusHelper.checkOrder(payOrder, new HistoryLoadCallback(this));
            }
        }
        // The list is shown and the loading hidden even when no sections were found.
        if (view != null) {
            RecyclerView recyclerView = ((PayNativeFragment) view).listView;
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            AbstractBasePayActivity payActivity = ((PayNativeFragment) view).activity;
            if (payActivity != null) {
                payActivity.hideLoading();
            }
        }
    }

    @Override
    public void startAsyncTask(int taskId) {
        // Task 1 tries the cache first, then the bundled asset, and leaves homeConfigs unchanged
        // if both fail.
        if (taskId == 1) {
            String json = null;
            try {
                // Debug and release keep separate cache entries, under the same keys that task 2
                // writes.
                String key = PayService.getInstance().isDebug() ? "home_config_debug_cache" : "home_config_cache";
                // If activity is null here, the exception is caught and the cache is treated as
                // empty.
                json = CacheStore.getInstance(activity.getApplicationContext()).get(key);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(json)) {
                Logger.info(TAG, "load cache");
                List<HomeConfig> result = null;
                try {
                    result = JsonUtil.fromJson(json, HomeConfig.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A cached list is accepted only if it has more than two sections; for example, a
                // cache that parses to two entries falls through to the asset.
                if (result != null && result.size() > 2) {
                    homeConfigs = result;
                    return;
                }
            }
            try {
                Logger.info(TAG, "load local");
                // The bundled asset is the last fallback; if it parses to an empty list or any
                // step throws, homeConfigs keeps its earlier value.
                json = JsonUtil.readAsset(activity.getApplicationContext(), "data/PayHomeConfig.json");
                List<HomeConfig> list = JsonUtil.fromJson(json, HomeConfig.class);
                if (list.size() != 0) {
                    homeConfigs = list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (taskId == 2) {
            // Task 2 writes only when there is text and the presenter is still attached to an
            // activity.
            if (configJson != null && configJson.length() > 0) {
                if (activity != null) {
                    String key = PayService.getInstance().isDebug() ? "home_config_debug_cache" : "home_config_cache";
                    CacheStore.getInstance(activity.getApplicationContext()).put(key, configJson);
                    // Clearing configJson after the write keeps a repeated task 2 from writing the
                    // same text again.
                    configJson = null;
                    Logger.info(TAG, "save cache finish");
                }
            }
        }
    }

    @Override
    public void onItemClick(PayNativeListData data) {
        Logger.debug(TAG, "onItemClick :" + data.viewType);
        // Every branch below needs the activity to start a screen or task, and the order to supply
        // the order id.
        if (activity == null || payOrder == null) {
            Logger.debug(TAG, "onItemClick error:" + activity + ", " + payOrder);
            return;
        }
        String orderId = payOrder.getmOrderId();

        switch (data.viewType) {
            case 6:
                // Each separate screen opens with its own request code (10002 wallets, 10004 UPI,
                // 10003 card, 10001 net banking), followed by BasePayTask.navigate with the
                // matching mode.
                WalletsActivity.start(activity, orderId, 10002);
                BasePayTask.navigate(activity, orderId, BasePayTask.NavigationMode.WALLETS);
                break;
            case 5:
            case 7: {
                // View type 5 is a wallet and 7 a net banking bank; both need an order id and an
                // option code, and the tap is ignored if either is empty.
                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(data.code)) {
                    String optionDisplayName = data.data;
                    String optionCode = data.code;
                    String iconUrl = data.iconUri;
                    // The row's text, code and icon address are passed to the option task, with
                    // the payment option chosen by view type.
                    PaymentOption option = data.viewType == 5 ?
                            PaymentOption.WALLETS : PaymentOption.NET_BANKING;
                    new PayTask.OptionTask(optionDisplayName, optionCode, option, BasePayTask.LogTag.PayChannel.DEFAULT, iconUrl).start(orderId, new ResultCallback() {
                        @Override
                        public void onStart() {
                            if (view != null) {
                                ((PayNativeFragment) view).showLoading();
                            }
                        }
                    }, activity);
                }
                break;
            }
            case 3: {
                if (!TextUtils.isEmpty(orderId) && !TextUtils.isEmpty(data.code)) {
                    // A UPI app row starts a UPI task with the app's package code.
                    new PayTask.UpiTask(data.code, BasePayTask.LogTag.PayChannel.DEFAULT).start(orderId, new ResultCallback() {
                        @Override
                        public void onStart() {
                            if (view != null) {
                                ((PayNativeFragment) view).showLoading();
                            }
                        }

                        // Once the request is made only the loading is dismissed, and the home screen
                        // stays open.
                        @Override
                        public void onRequestFinish() {
                            if (view != null) {
                                AbstractBasePayActivity payActivity = ((PayNativeFragment) view).activity;
                                if (payActivity != null) {
                                    payActivity.hideLoading();
                                }
                            }
                        }
                    }, activity);
                }
                break;
            }
            case 4: {
                // The UPI client screen opens only with a non-empty order id, but navigate is
                // called in both cases.
                if (!TextUtils.isEmpty(orderId)) {
                    UpiClientActivity.start(activity, orderId, 10004);
                }
                BasePayTask.navigate(activity, orderId, BasePayTask.NavigationMode.UPI);
                break;
            }
            case 9:
                CardOptionActivity.start(activity, orderId, 10003);
                BasePayTask.navigate(activity, orderId, BasePayTask.NavigationMode.CARD);
                break;
            case 8:
                NetBankingActivity.start(activity, orderId, 10001);
                BasePayTask.navigate(activity, orderId, BasePayTask.NavigationMode.NET_BANKING);
                break;
            default:
                break;
        }
    }

    public void startRequestTask(int task, boolean cancelable) {
        // An unfinished task with the same id is cancelled before the new one starts, whatever its
        // cancelable flag, unlike in detach.
        if (requestTasks.containsKey(task)) {
            MainThreadPoster.RequestTask existTask = requestTasks.get(task);
            if (existTask != null && existTask.getStatus() != AsyncTask.Status.FINISHED) {
                existTask.cancel(true);
                requestTasks.remove(existTask);
            }
        }
        MainThreadPoster.RequestTask requestTask = new MainThreadPoster.RequestTask(task, cancelable, this);
        // put replaces any earlier entry, so the map holds the newest task for each id.
        requestTasks.put(task, requestTask);
        requestTask.start();
    }

    @Override
    public void asyncTaskFinish(int taskId) {
        // Only task 1 leads to a list build; task 2 only writes the cache.
        if (taskId == 1) {
            buildItemList();
        }
    }

    public HomePresenter(ComponentActivity activity, PayNativeHost view) {
        this.activity = activity;
        this.view = view;
        // The activity must not be null, since its application context is read at once; appContext
        // stays set after detach.
        this.appContext = this.activity.getApplicationContext();
    }
}
