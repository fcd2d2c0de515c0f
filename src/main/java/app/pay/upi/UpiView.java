package app.pay.upi;

import app.base.BasePresenter;

/**
 * The UPI screen a presenter registers itself with; the presenter casts it to UpiClientActivity.
 */
public interface UpiView<T> {
    void setPresenter(BasePresenter presenter);
}
