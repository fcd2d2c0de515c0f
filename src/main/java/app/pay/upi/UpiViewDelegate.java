/*
 * Result callback tied to a UpiPresenter. Starting a payment shows the screen's loading indicator
 * and finishing closes the UPI activity, each only while the presenter still has a view.
 */
package app.pay.upi;

import c.a.a.h.pay.ResultCallback;

import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.mvp.upi.UpiClientActivity;

public class UpiViewDelegate extends ResultCallback {

  public final UpiPresenter presenter;

  public UpiViewDelegate(UpiPresenter presenter) {
    this.presenter = presenter;
  }

  @Override
  public void onFinish() {
    if (presenter.view != null) {
      ((UpiClientActivity) presenter.view).finish();
    }
  }

  @Override
  public void onStart() {
    if (presenter.view != null) {
      ((AbstractBasePayActivity) presenter.view).showLoading();
    }
  }

}
