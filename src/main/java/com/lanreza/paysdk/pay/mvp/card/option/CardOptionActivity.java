/*
 * Lists the cards for an order and opens the card page for the one the user picks. A presenter
 * does the loading: onCreate builds it unless setPresenter injected one earlier, hands it the
 * launch intent, then has it load the cards and open the selection. The activity asks the
 * presenter for the order id. A tap starts CardActivity for result under one request code, in add
 * mode or with the saved card, and onActivityResult then reloads the list or closes the page. Back
 * presses and destruction are passed on to the presenter.
 */
package com.lanreza.paysdk.pay.mvp.card.option;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.base.BasePresenter;
import app.pay.common.BasePayTask;
import app.pay.list.item.BaseListAdapter;
import app.pay.card.option.CardOptionPresenter;
import app.pay.card.option.OptionBase;
import app.pay.card.option.OptionViewRef;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.Card;
import com.lanreza.paysdk.pay.model.HeaderListData;
import com.lanreza.paysdk.pay.mvp.base.PayOptionsSelectionActivity;
import com.lanreza.paysdk.pay.mvp.card.CardActivity;

public class CardOptionActivity extends PayOptionsSelectionActivity<Card> implements BaseListAdapter.OnItemClickListener, OptionViewRef<OptionBase> {
    /**
     * Set from onCreate onward, and setPresenter can replace it before then; every later call
     * still checks it for null.
     */
    public OptionBase presenter;


    /**
     * The cast throws ClassCastException for a presenter that is not an OptionBase; set it before
     * onCreate so onCreate keeps it.
     */
    public void setPresenter(BasePresenter presenter) {
        this.presenter = (OptionBase) presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // bind logic
        if (presenter == null) {
            // Built only when none was injected, so a presenter given through setPresenter takes
            // precedence.
            presenter = new CardOptionPresenter(this, this);
        }
        presenter.handleIntent(getIntent());
        // open and load
        if (presenter != null) {
            presenter.loadCards();
        }
        if (presenter != null) {
            presenter.openCardSelection();
        }
    }

    /**
     * Does nothing for a null activity or an empty order id; the id travels as the "orderId" extra
     * and the caller gets the result under requestCode.
     */
    public static void start(Activity activity, String orderId, int requestCode) {
        if (TextUtils.isEmpty(orderId) || activity == null) {
            return;
        }

        Intent intent = new Intent(activity, CardOptionActivity.class);
        intent.putExtra("orderId", orderId);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onItemClick(View view, HeaderListData data, int position) {
        // The cast assumes every list item is a Card; any other HeaderListData subtype throws
        // ClassCastException here.
        selectCard((Card) data);
    }

    public void selectCard(Card card) {
        String orderId = getOrderId();
        // Nothing is opened without a card or without an order id, which is null whenever the
        // presenter is.
        if (null == card || TextUtils.isEmpty(orderId)) {
            return;
        }
        BasePayTask.NavigationMode navigationMode;
        // The add-card entry starts CardActivity with no card, while a saved card is passed along;
        // both use the request code that onActivityResult checks.
        if (card.isAddCard()) {
            CardActivity.start(this, orderId, 10001);
            navigationMode = BasePayTask.NavigationMode.ADD_CARD;
        }else {
            CardActivity.start(this, orderId, card, 10001);
            navigationMode = BasePayTask.NavigationMode.SAVED_CARD;
        }
        // Tracked after the page is started, with the mode of the branch taken.
        BasePayTask.trackSelect(this, orderId, navigationMode);
    }

    @Override
    public String getOrderId() {
        if(presenter != null) {
            return presenter.getOrderId();
        }

        return null;
    }

    @Override
    public int getEmptyTipRes() {
        return R.string.pay_card_not_found_tip;
    }

    /**
     * Result of the card page: reload the cards or close this page.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only results from the card page count; any other result code leaves the list as it is.
        if(10001 == requestCode) {
            if(20001 == resultCode) {
                if(null != presenter) {
                    presenter.loadCards();
                }
            } else if(20002 == resultCode) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The presenter hears of the back press after the default handling has run.
        super.onBackPressed();
        if(presenter != null) {
            presenter.openCardResult();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(presenter != null) {
            presenter.detach();
        }
    }
}
