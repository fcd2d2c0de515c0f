/*
 * The presenter contract of the pay list screen: it loads the screen's configuration and reacts to
 * a tapped list row.
 */
package app.pay.home;

import app.base.BasePresenter;

import com.lanreza.paysdk.pay.model.PayNativeListData;

/**
 * detach(), called from onDestroy, comes from BasePresenter.
 */
public interface PayNativeBase extends BasePresenter {

    void loadHomeConfig();

    void onItemClick(PayNativeListData item);
}
