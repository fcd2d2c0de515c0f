package app.pay.home;

import app.pay.sdk.base.BasePresenter;

import com.lanreza.paysdk.pay.model.PayNativeListData;

/**
 * release(), called from onDestroy, comes from BasePresenter.
 */
public interface PayNativeView extends BasePresenter {

    void showLoadFailure();

    void addPayOption(PayNativeListData payOption);
}
