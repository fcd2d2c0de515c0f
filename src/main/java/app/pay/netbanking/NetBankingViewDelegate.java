/*
 * Result callback tied to a NetBankingPresenter. Starting a payment shows the screen's loading
 * indicator and finishing closes the activity, both skipped once the presenter has no view.
 */
package app.pay.netbanking;

import c.a.a.h.pay.ResultCallback;

import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.mvp.netbanking.NetBankingActivity;

public class NetBankingViewDelegate extends ResultCallback {

    public final NetBankingPresenter presenter;

    public NetBankingViewDelegate(NetBankingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFinish() {
        if (presenter.view != null) {
            ((NetBankingActivity) presenter.view).finish();
        }
    }

    @Override
    public void onStart() {
        if (presenter.view != null) {
            ((AbstractBasePayActivity) presenter.view).showLoading();
        }
    }

}
