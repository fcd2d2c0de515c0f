/*
 * Abstract presenter base for the net-banking screen, adding nothing to AbstractBasePresenter.
 */
package app.pay.netbanking;

import app.presenter.AbstractBasePresenter;

public abstract class NetBankingBase extends AbstractBasePresenter {
}
