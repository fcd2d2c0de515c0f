/*
 * Adds card entry, deletion and navigation calls to detach; getOrderId exposes the order the
 * screen works on.
 */
package app.pay.card;

import android.content.Intent;

import app.base.BasePresenter;

/**
 * Operations a card entry screen's presenter exposes; CardPresenter implements them.
 */
public interface CardBase extends BasePresenter {

    void handleIntent(Intent intent);

    void submitCard(String name, String number, String year, String month, String cvv);

    void deleteCard();

    /**
     * Takes the same fields, in the same order, as submitCard.
     */
    public void refreshSubmitState(String name, String number, String year, String month, String cvv);

    public void openCardSelection();

    void openCardAdd();

    String getOrderId();
}
