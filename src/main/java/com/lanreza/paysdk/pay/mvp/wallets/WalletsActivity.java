/*
 * Lists the wallets that can pay a given order and starts a payment with the wallet the user taps.
 * onCreate builds a WalletsPresenter unless one was set through setPresenter. It then gives the
 * presenter the order id from the intent, titles the page from PayService and resets its header
 * list. Wallets come from a copy of CardCache.wallets when that cache has entries; otherwise a
 * WalletsRequest runs while the loading view shows, and its WalletsCallback receives the reply. A
 * tap reaches selectWallet through onItemClick and starts an OptionTask for that wallet. Page-show
 * and back events are tracked, and the presenter is detached in onDestroy.
 */
package com.lanreza.paysdk.pay.mvp.wallets;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.base.BasePresenter;
import app.util.Logger;
import app.pay.common.BasePayTask;
import app.common.CardCache;
import app.pay.list.item.BaseListAdapter;
import app.pay.core.module.net.request.WalletsRequest;
import app.wallets.PayPresenter;
import app.wallets.ViewRef;
import app.wallets.WalletsViewBridge;
import app.wallets.WalletsCallback;
import app.wallets.WalletsPresenter;
import impl.PayTask;

import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.HeaderListData;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.model.Wallets;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.mvp.base.PayOptionsSelectionActivity;

import java.util.ArrayList;

/**
 * Wallet payment selection interface
 * 选择钱包界面
 */
public class WalletsActivity extends PayOptionsSelectionActivity<Wallets> implements BaseListAdapter.OnItemClickListener, ViewRef<PayPresenter> {

    public PayPresenter presenter;

    /**
     * With an empty order id or a null activity nothing is launched, so the caller gets no result
     * for requestCode.
     */
    public static void start(Activity activity, String orderId, int requestCode) {
        if (!TextUtils.isEmpty(orderId) && activity != null) {
            Intent intent = new Intent(activity, WalletsActivity.class);
            intent.putExtra("orderId", orderId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public int getEmptyTipRes() {
        return R.string.pay_wallets_not_found_tip;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }


    /**
     * Requires both the presenter's activity and a non-empty order id. The wallet's name, code and
     * icon go to an OptionTask with the WALLETS option and the SELECTION channel, and the task
     * reports back through a WalletsViewBridge wrapping the presenter.
     */
    public void selectWallet(Wallets item) {
        if (presenter != null) {
            WalletsPresenter walletsPresenter = (WalletsPresenter) presenter;
            Logger.debug(walletsPresenter.logger, "itemClick:" + item.getName());
            if (walletsPresenter.activity != null && !TextUtils.isEmpty(walletsPresenter.orderId)) {
                String name = item.getName();
                String code = item.getCode();
                String icon = item.getIcon();
                BasePayTask.LogTag.PayChannel origin = BasePayTask.LogTag.PayChannel.SELECTION;
                PaymentOption option = PaymentOption.WALLETS;
                new PayTask.OptionTask(name, code, option, origin, icon).start(walletsPresenter.orderId, new WalletsViewBridge(walletsPresenter), walletsPresenter.activity);
            }
        }
    }

    @Override
    public String getOrderId() {
        // Returns null until a presenter exists.
        return presenter != null ? ((WalletsPresenter) presenter).orderId : null;
    }

    @Override
    public void onBackPressed() {
        // The back event is tracked after the default back handling, and only while the presenter
        // still holds an activity.
        super.onBackPressed();
        if (presenter != null) {
            WalletsPresenter walletsPresenter = (WalletsPresenter) presenter;
            ComponentActivity activity = walletsPresenter.activity;
            if (activity != null) {
                BasePayTask.trackPageBack(activity, walletsPresenter.orderId, BasePayTask.NavigationMode.WALLETS);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built with this screen as both its activity and its view, so the view reference read
        // below points back to this screen.
        if (presenter == null) {
            presenter = new WalletsPresenter(this, this);
        }
        Intent intent = getIntent();
        WalletsPresenter walletsPresenter = (WalletsPresenter) presenter;
        if (intent != null) {
            walletsPresenter.orderId = intent.getStringExtra("orderId");
        }
        // Only null is checked here; an empty id passes this check.
        if (walletsPresenter.orderId == null) {
            Logger.error(walletsPresenter.logger, "mOrderId can not null");
            ViewRef<PayPresenter> view = walletsPresenter.view;
            if (view != null) {
                ((WalletsActivity) view).finish();
            }
        }
        ViewRef<PayPresenter> viewRef = walletsPresenter.view;
        if (viewRef != null) {
            String title = PayService.getInstance().getOrderTitle(walletsPresenter.orderId);
            ((PayOptionsSelectionActivity) viewRef).setPageTitle(title);
        }
        // The header list is reset to empty on every creation, before the wallets are loaded.
        walletsPresenter.headerList = new ArrayList<>();
        if (presenter != null) {
            WalletsPresenter current = (WalletsPresenter) presenter;
            // Without an activity on the presenter, loading is skipped entirely and the list stays
            // empty.
            if (current.activity != null) {
                // Work on a copy of the cached wallets; fetch them when the cache is empty
                ArrayList<Wallets> list;
                // The copy is made while holding the lock on the cached list, so the loop sees no
                // interleaved change from code that locks the same list. Each entry goes through
                // the Wallets copy constructor.
                synchronized (CardCache.wallets) {
                    list = new ArrayList<>();
                    for (Wallets wallets : CardCache.wallets) {
                        list.add(new Wallets(wallets));
                    }
                }
                current.wallets = list;
                // Example: three cached wallets give a list of size 3, so populateWallets runs at
                // once and no request is sent. An empty cache shows the loading view and sends a
                // WalletsRequest, with the debug flag taken from PayService.
                if (list.size() > 0) {
                    current.populateWallets();
                } else {
                    ViewRef<PayPresenter> view = current.view;
                    if (view != null) {
                        ((AbstractBasePayActivity) view).showLoading();
                    }
                    WalletsRequest.create(current.activity, PayService.getInstance().isDebug(), new WalletsCallback(current)).execute();
                }
            }
        }

        if (presenter != null) {
            WalletsPresenter current = (WalletsPresenter) presenter;
            ComponentActivity activity = current.activity;
            if (activity != null) {
                BasePayTask.trackPageShow(activity, current.orderId, BasePayTask.NavigationMode.WALLETS);
            }
        }
    }


    @Override
    public void onItemClick(View itemView, HeaderListData item, int position) {
        selectWallet((Wallets) item);
    }


    @Override
    public void setPresenter(BasePresenter presenter) {
        // Stored as PayPresenter, and onCreate keeps it instead of building a WalletsPresenter.
        // The methods here cast it to WalletsPresenter, so a presenter set here must be of that
        // type.
        this.presenter = (PayPresenter) presenter;
    }

}
