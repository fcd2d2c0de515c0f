package app.wallets;

import app.base.BasePresenter;

/**
 * The view a presenter holds; the presenter registers itself with it.
 */
public interface ViewRef<P> {
    void setPresenter(BasePresenter presenter);
}
