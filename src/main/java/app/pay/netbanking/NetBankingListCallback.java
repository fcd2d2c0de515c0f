/*
 * Receives the net-banking list response and hands it to the presenter. Usable lists are shown at
 * once and then saved to the cache by task 1. A null response, two empty lists or an error start
 * task 2, which loads cached or bundled lists instead.
 */
package app.pay.netbanking;

import app.http.ResponseListener;
import app.util.Logger;

import com.lanreza.paysdk.pay.network.response.NetBankingListResponse;

public class NetBankingListCallback implements ResponseListener {

    public final NetBankingPresenter presenter;

    public NetBankingListCallback(NetBankingPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onSuccess(Object data, Object extra, boolean isLocal) {
        // The cast assumes this listener only receives NetBankingListResponse data; any other type
        // would throw ClassCastException.
        NetBankingListResponse response = (NetBankingListResponse) data;
        if (response == null) {
            Logger.error(presenter.logger, "response null");
            presenter.runTask(2, true);
            return;
        }

        presenter.allBanks = response.getAllList();
        presenter.popularBanks = response.getPopularList();
        if (!presenter.hasItems(presenter.allBanks)
                && !presenter.hasItems(presenter.popularBanks)) {
            // nothing received: fall back to the cached or bundled lists
            presenter.runTask(2, true);
        } else {
            // The adapter is rebuilt before the save task starts, so the list appears without
            // waiting for the cache write.
            presenter.refreshAdapter();
            // save banks
            presenter.runTask(1, false);
        }
    }

    @Override
    public void onError(Exception exception, Object o) {
        Logger.error(presenter.logger, "onResponseFailure :" + (exception != null ? exception.getMessage() : "null"));
        presenter.runTask(2, true);
    }

}
