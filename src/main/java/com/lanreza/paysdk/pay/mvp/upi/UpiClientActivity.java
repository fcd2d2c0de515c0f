/*
 * Lists the UPI apps that can pay a given order and starts a payment with the app the user taps.
 * onCreate builds a UpiPresenter unless one was set through setPresenter. It then gives the
 * presenter the order id from the intent, titles the page from PayService, resets the presenter's
 * upiApps list, calls runTask(1, true) and records a page-show event. A tap reaches selectClient
 * through onItemClick, which hands the app's package name to a UpiTask; the presenter is detached
 * in onDestroy.
 */
package com.lanreza.paysdk.pay.mvp.upi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.base.BasePresenter;
import app.util.Logger;
import app.pay.common.BasePayTask;
import app.pay.list.item.BaseListAdapter;
import app.pay.upi.UpiBase;
import app.pay.upi.UpiViewDelegate;
import app.pay.upi.UpiPresenter;
import app.pay.upi.UpiView;
import impl.PayTask;

import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.HeaderListData;
import com.lanreza.paysdk.pay.model.UpiClient;
import com.lanreza.paysdk.pay.mvp.base.PayOptionsSelectionActivity;

import java.util.ArrayList;

/**
 * UPI payment selection interface
 * 选择UPI客户端界面
 */
public class UpiClientActivity extends PayOptionsSelectionActivity<UpiClient> implements BaseListAdapter.OnItemClickListener, UpiView<UpiBase> {

    public UpiBase presenter;


    /**
     * With an empty order id or a null activity nothing is launched, so the caller gets no result
     * for requestCode.
     */
    public static void start(Activity activity, String orderId, int requestCode) {
        if (!TextUtils.isEmpty(orderId) && activity != null) {
            Intent intent = new Intent(activity, UpiClientActivity.class);
            intent.putExtra("orderId", orderId);
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public int getEmptyTipRes() {
        return R.string.pay_upi_not_found_tip;
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.detach();
        }
    }


    /**
     * Needs a presenter and a non-empty order id; otherwise the tap is ignored. The task reports
     * back through a UpiViewDelegate wrapping the presenter, runs on the presenter's activity and
     * is tagged with the SELECTION channel.
     */
    public void selectClient(UpiClient item) {
        if (presenter != null) {
            UpiPresenter upiPresenter = (UpiPresenter) presenter;
            Logger.debug(upiPresenter.logger, "itemClick:" + item.getName());
            if (!TextUtils.isEmpty(upiPresenter.orderId)) {
                String packageName = item.getPackageName();
                BasePayTask.LogTag.PayChannel origin = BasePayTask.LogTag.PayChannel.SELECTION;
                new PayTask.UpiTask(packageName, origin).start(upiPresenter.orderId, new UpiViewDelegate(upiPresenter), upiPresenter.activity);
            }
        }
    }

    @Override
    public String getOrderId() {
        // Returns null until a presenter exists.
        return presenter != null ? ((UpiPresenter) presenter).orderId : null;
    }

    @Override
    public void onBackPressed() {
        // The back event is tracked after the default back handling, and only while the presenter
        // still holds an activity.
        super.onBackPressed();
        if (presenter != null) {
            UpiPresenter upiPresenter = (UpiPresenter) presenter;
            ComponentActivity activity = upiPresenter.activity;
            if (activity != null) {
                BasePayTask.trackPageBack(activity, upiPresenter.orderId, BasePayTask.NavigationMode.UPI);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter takes this screen as both its activity and its view, which is why its view
        // field leads back to this screen below.
        if (presenter == null) {
            presenter = new UpiPresenter(this, this);
        }
        Intent intent = getIntent();
        UpiPresenter upiPresenter = (UpiPresenter) presenter;
        if (intent != null) {
            upiPresenter.orderId = intent.getStringExtra("orderId");
        }
        // Only a null id is checked here; an empty string passes this check.
        if (upiPresenter.orderId == null) {
            Logger.error(upiPresenter.logger, "mOrderId can not null");
            UpiView<UpiBase> view = upiPresenter.view;
            if (view != null) {
                ((UpiClientActivity) view).finish();
            }
        }
        UpiView<UpiBase> viewRef = upiPresenter.view;
        if (viewRef != null) {
            String title = PayService.getInstance().getOrderTitle(upiPresenter.orderId);
            ((PayOptionsSelectionActivity) viewRef).setPageTitle(title);
        }
        // The app list is reset to empty before runTask is called.
        upiPresenter.upiApps = new ArrayList<>();
        if (presenter != null) {
            ((UpiPresenter) presenter).runTask(1, true);
        }

        if (presenter != null) {
            UpiPresenter current = (UpiPresenter) presenter;
            ComponentActivity activity = current.activity;
            if (activity != null) {
                BasePayTask.trackPageShow(activity, current.orderId, BasePayTask.NavigationMode.UPI);
            }
        }
    }


    @Override
    public void onItemClick(View itemView, HeaderListData item, int position) {
        selectClient((UpiClient) item);
    }


    @Override
    public void setPresenter(BasePresenter presenter) {
        // Stored as UpiBase, and onCreate keeps it instead of building its own. The methods here
        // cast it to UpiPresenter, so a presenter set here must be of that type.
        this.presenter = (UpiBase) presenter;
    }

}
