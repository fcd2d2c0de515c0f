/*
 * Abstract presenter base for the UPI app screen, adding nothing to AbstractBasePresenter.
 */
package app.pay.upi;

import app.presenter.AbstractBasePresenter;

public abstract class UpiBase extends AbstractBasePresenter {
}
