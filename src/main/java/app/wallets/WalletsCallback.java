/*
 * Handles the wallet-list network response for a WalletsPresenter. A non-empty list is stored on
 * the presenter, rendered, and then saved by task 1. An empty, null or failed response starts task
 * 2, which restores a cached list and renders it.
 */
package app.wallets;

import app.http.ResponseListener;

import app.util.Logger;

import com.lanreza.paysdk.pay.network.response.WalletsListResponse;

public class WalletsCallback implements ResponseListener {

    public final WalletsPresenter presenter;

    public WalletsCallback(WalletsPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object response, Object identifier, boolean cached) {
        WalletsListResponse walletsListResponse = (WalletsListResponse) response;

        if (walletsListResponse == null || walletsListResponse.getAllList() == null ||
                walletsListResponse.getAllList().size() == 0) {
            Logger.error(presenter.logger, "wallets list null");
            // Task 2 is cancelable, so leaving the screen can stop the cache fallback.
            presenter.runTask(2, true);
        } else {
            presenter.wallets = walletsListResponse.getAllList();
            presenter.populateWallets();
            presenter.runTask(1, false);
        }
    }

    @Override
    public void onError(Exception exception, Object identifier) {
        Logger.error(presenter.logger, "onResponseFailure :" + ((exception != null) ? exception.getMessage() : "null"));
        presenter.runTask(2, true);
    }
}
