/*
 * Handles the result of the vdm phone lookup started by CardOptionPresenter.requestCards. It
 * either resumes the card load with the fetched phone or falls back to showing the list.
 */
package app.pay.card.option;

import android.text.TextUtils;

import app.http.ResponseListener;
import app.util.Logger;

import com.lanreza.paysdk.pay.network.response.OrderPhoneResponse;

public class PhoneCallback implements ResponseListener {

    public final CardOptionPresenter presenter;

    public PhoneCallback(CardOptionPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onError(Exception e, Object oError) {
        if (e != null) {
            Logger.error(presenter.logTag, "vdm phone onResponseFailure :" + e.getMessage());
        } else {
            Logger.error(presenter.logTag, "vdm phone onResponseFailure");
        }
        presenter.showCardList();
    }

    @Override
    public void onSuccess(Object oSuccess, Object oType, boolean isChanged) {
        OrderPhoneResponse response = (OrderPhoneResponse) oSuccess;
        if (response != null) {
            if (response.isSuc() && !TextUtils.isEmpty(response.getPhone())) {
                Logger.info(presenter.logTag, "vdm phone success");
                presenter.order.setVdmPhoneNumber(response.getPhone());
                // Marking the phone as real makes the repeated requestCards skip the vdm branch
                // and take the card-list path, so the lookup is not repeated.
                presenter.order.setRealPhone(true);
                presenter.requestCards();
                return;
            } else {
                // Storing a vdm phone number here means a later requestCards no longer meets the
                // empty-vdm-phone condition, so it will not start another lookup.
                presenter.order.setVdmPhoneNumber("7777777777");
                Logger.error(presenter.logTag, "vdm phone Error :" + response.getMsg());
            }
        }
        // Reached after an unsuccessful lookup or a null response.
        presenter.showCardList();
    }
}
