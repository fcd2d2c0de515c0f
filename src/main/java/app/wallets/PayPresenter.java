/*
 * Empty abstract layer over AbstractBasePresenter for payment presenters.
 */
package app.wallets;

import app.presenter.AbstractBasePresenter;

public abstract class PayPresenter extends AbstractBasePresenter {



}
