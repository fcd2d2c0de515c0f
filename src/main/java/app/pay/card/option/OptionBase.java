/*
 * Adds card loading, intent handling, navigation and the order id to detach for the saved-card
 * selection list.
 */
package app.pay.card.option;

import android.content.Intent;

import app.base.BasePresenter;

/**
 * Operations the card selection list presenter exposes; CardOptionPresenter implements them.
 */
public interface OptionBase extends BasePresenter {

    void loadCards();

    void handleIntent(Intent intent);

    void openCardSelection();

    void openCardResult();

    String getOrderId();
}
