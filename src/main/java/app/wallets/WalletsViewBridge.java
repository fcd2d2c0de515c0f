package app.wallets;

import c.a.a.h.pay.ResultCallback;

import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.mvp.wallets.WalletsActivity;

/**
 * Relays result callbacks to the presenter's view. onFinish casts it to WalletsActivity and
 * onStart casts it to AbstractBasePayActivity.
 */
public class WalletsViewBridge extends ResultCallback {

    public final WalletsPresenter presenter;

    public WalletsViewBridge(WalletsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onFinish() {
        // A null view means there is no screen to act on, so the callback does nothing.
        if (presenter.view != null) {
            ((WalletsActivity) presenter.view).finish();
        }
    }

    @Override
    public void onStart() {
        if(presenter.view != null) {
            ((AbstractBasePayActivity) presenter.view).showLoading();
        }
    }
}
