/*
 * Lets the user pick a net-banking bank for an order and starts payment with it. onCreate fills a
 * NetBankingPresenter with the order id from the intent and resolves the order's net-banking pay
 * type to a payment provider. It then shows banks from CardCache, or fetches them: through a
 * ListRequest when the provider names a bank-list channel, otherwise through the presenter's own
 * task. Picking an item starts a PayTask.OptionTask for that bank, with a NetBankingViewDelegate
 * wrapping the presenter. Most methods cast the presenter and its view to concrete classes, so any
 * other implementation throws ClassCastException.
 */
package com.lanreza.paysdk.pay.mvp.netbanking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.base.BasePresenter;
import sdk.pay.core.ui.api.request.ListRequest;
import impl.PayTask;
import app.pay.common.BasePayTask;
import app.common.CardCache;
import app.pay.list.item.BaseListAdapter;
import app.pay.netbanking.NetBankingBase;
import app.pay.netbanking.NetBankingListCallback;
import app.pay.netbanking.NetBankingViewDelegate;
import app.pay.netbanking.NetBankingPresenter;
import app.pay.netbanking.NetBankingView;
import pay.option.PayOptionLogic;
import app.util.Logger;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.HeaderListData;
import com.lanreza.paysdk.pay.model.NetBanking;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.mvp.base.PayOptionsSelectionActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class NetBankingActivity extends PayOptionsSelectionActivity<NetBanking> implements BaseListAdapter.OnItemClickListener, NetBankingView<NetBankingBase> {

    private final String TAG = "NPay_" + "NetBankingActivity";
    public NetBankingBase presenter;

    /**
     * Does nothing for an empty order id or a null activity; the id travels as the "orderId"
     * extra.
     */
    public static void start(Activity activity, String orderId, int requestCode) {
        if (TextUtils.isEmpty(orderId) || activity == null) {
            return;
        }
        Intent intent = new Intent(activity, NetBankingActivity.class);
        intent.putExtra("orderId", orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getEmptyTipRes() {
        return R.string.pay_net_banking_not_found_tip;
    }

    @Override
    public void onItemClick(View view, HeaderListData data, int position) {
        // The cast assumes every list item is a NetBanking.
        NetBanking bank = (NetBanking) data;
        payWithBank(bank);
    }

    public void payWithBank(NetBanking bank) {
        if (presenter != null) {
            NetBankingPresenter netBankingPresenter = (NetBankingPresenter) presenter;
            // Nothing starts without a presenter or an order id; the task takes the bank's name,
            // code and icon, is tagged with the bank-list channel, and runs on the presenter's
            // activity.
            if (!TextUtils.isEmpty(netBankingPresenter.orderId)) {
                new PayTask.OptionTask(bank.getName(), bank.getCode(), PaymentOption.NET_BANKING,
                        BasePayTask.LogTag.PayChannel.BANK_LIST, bank.getIcon())
                        .start(netBankingPresenter.orderId, new NetBankingViewDelegate(netBankingPresenter), netBankingPresenter.activity);
            }
        }
    }

    @Override
    public String getOrderId() {
        if (presenter != null) {
            return ((NetBankingPresenter) presenter).orderId;
        }
        return null;
    }

    @Override
    public void onBackPressed() {
        // The page-back event is tracked after the default handling, and only while the presenter
        // still holds an activity.
        super.onBackPressed();
        if (presenter != null) {
            NetBankingPresenter netBankingPresenter = (NetBankingPresenter) presenter;
            ComponentActivity activity = netBankingPresenter.activity;
            if (activity != null) {
                BasePayTask.trackPageBack(activity, netBankingPresenter.orderId, BasePayTask.NavigationMode.NET_BANKING);
            }
        }
    }

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // bind logic
        if (presenter == null) {
            // Built only when none was injected through setPresenter.
            presenter = new NetBankingPresenter(this, this);
        }
        NetBankingPresenter netBankingPresenter = (NetBankingPresenter) presenter;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves the id null, and the check below logs and finishes; onCreate
            // still carries on.
            netBankingPresenter.orderId = intent.getStringExtra("orderId");
        }
        if (netBankingPresenter.orderId == null) {
            Logger.error(netBankingPresenter.logger, "mOrderId can not null");
            if (netBankingPresenter.view != null) {
                ((NetBankingActivity) netBankingPresenter.view).finish();
            }
        }
        if (netBankingPresenter.view != null) {
            String title = PayService.getInstance().getOrderTitle(netBankingPresenter.orderId);
            ((PayOptionsSelectionActivity<?>) netBankingPresenter.view).setPageTitle(title);
        }
        // Headers start as a fresh empty list on each creation.
        netBankingPresenter.headers = new LinkedList<>();
        PayOrder payOrder = PayService.getInstance().getPayOrder(netBankingPresenter.orderId);
        String initError = null;
        // Checks run in a chain: the order, then its net-banking pay type, then a provider for
        // that type. The first failure sets initError, and a found provider is stored on the
        // presenter by the assignment inside the condition.
        if (payOrder == null) {
            initError = "init payOrder is null, finish Activity";
        } else {
            String payType = payOrder.getPayType(PaymentOption.NET_BANKING, null);
            if (TextUtils.isEmpty(payType)) {
                initError = "init payType is null, finish Activity";
            } else if ((netBankingPresenter.paymentProvider = PayOptionLogic.findPayProvider(payType)) == null) {
                initError = "init mPayTypeImpl is null, finish Activity";
            }
        }
        // the page can not work without an order and its pay type
        if (initError != null) {
            // Finishing does not stop onCreate; with no provider, payTypeKey and bankListUrl below
            // are both null.
            if (netBankingPresenter.view != null) {
                ((NetBankingActivity) netBankingPresenter.view).finish();
            }
            Logger.error(netBankingPresenter.logger, initError);
        }

        // open and load
        if (presenter != null && netBankingPresenter.activity != null) {
            String payTypeKey = netBankingPresenter.paymentProvider != null ? netBankingPresenter.paymentProvider.getId() : null;
            String bankListUrl = netBankingPresenter.paymentProvider != null ? netBankingPresenter.paymentProvider.getNetbankingChannelName() : null;
            // Popular banks come directly from the cache for the provider's id.
            netBankingPresenter.popularBanks = CardCache.getPopularBanks(payTypeKey);
            ArrayList<NetBanking> cachedBanks = null;
            if (!TextUtils.isEmpty(payTypeKey)) {
                // copy of the cached bank list
                synchronized (CardCache.netBanks) {
                    List<NetBanking> banks = CardCache.netBanks.get(payTypeKey);
                    if (banks != null) {
                        cachedBanks = new ArrayList<>();
                        for (NetBanking bank : banks) {
                            cachedBanks.add(new NetBanking(bank));
                        }
                    }
                }
            }
            netBankingPresenter.allBanks = cachedBanks;
            // Loading happens only when hasItems finds both lists empty or absent; if either has
            // items, the adapter is refreshed from the cache with no request.
            if (!netBankingPresenter.hasItems(netBankingPresenter.popularBanks) && !netBankingPresenter.hasItems(netBankingPresenter.allBanks)) {
                if (netBankingPresenter.view != null) {
                    ((AbstractBasePayActivity) netBankingPresenter.view).showLoading();
                }
                if (TextUtils.isEmpty(bankListUrl)) {
                    // With no bank-list channel name, the presenter's own task is run instead of a
                    // ListRequest.
                    netBankingPresenter.runTask(2, true);
                } else {
                    // The request uses PayService's debug flag, and its results go to a
                    // NetBankingListCallback that wraps the presenter.
                    ListRequest.create(netBankingPresenter.activity, bankListUrl, PayService.getInstance().isDebug(),
                            new NetBankingListCallback(netBankingPresenter)).execute();
                }
            } else {
                netBankingPresenter.refreshAdapter();
            }
        }
        if (presenter != null) {
            ComponentActivity activity = netBankingPresenter.activity;
            if (activity != null) {
                // The page view is tracked after loading has been started or the cache shown.
                BasePayTask.trackPageShow(activity, netBankingPresenter.orderId, BasePayTask.NavigationMode.NET_BANKING);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }

    }

    /**
     * The cast throws ClassCastException for a presenter that is not a NetBankingBase; calling
     * this before onCreate lets onCreate keep the injected presenter.
     */
    public void setPresenter(BasePresenter presenter) {
        this.presenter = (NetBankingBase) presenter;
    }
}
