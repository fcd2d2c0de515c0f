/*
 * Collects the card fields and hands them to the card presenter, which owns the order and the
 * checking; the activity only reads the views and forwards calls. Every edit reports the fields to
 * refreshSubmitState, and the submit button sends them to submitCard, both in the same split form.
 * The presenter must be set before onCreate reaches handleIntent, and it is detached on destroy.
 */
package com.lanreza.paysdk.pay.mvp.card;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.pay.card.CardPresenter;
import app.pay.card.CardBase;
import app.pay.card.ViewRef;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.model.Card;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;

/**
 * Card entry: a new card (number, name, expiry MM/YY, cvv, save), or the cvv of a saved card,
 * which can also be deleted. Its result to the card list: 20001 reload, 20002 paid.
 */
public class CardActivity extends AbstractBasePayActivity implements ViewRef<CardBase> {

    public CardBase presenter;
    public EditText cardNumberInput;
    public EditText cardNameInput;
    public EditText expiryInput;
    public EditText cvvInput;
    public CheckBox saveCardOption;
    public TextView deleteCardButton;
    public Button submitButton;

    /**
     * The result comes back to the caller's onActivityResult under requestCode. This variant sends
     * action 2 and no card extra.
     */
    public static void start(Activity activity, String orderId, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CardActivity.class)
                .putExtra("orderId", orderId).putExtra("action", 2), requestCode);
    }

    /**
     * Sends action 1 with the Card as an extra, so Card must be a type that Intent extras accept.
     */
    public static void start(Activity activity, String orderId, Card card, int requestCode) {
        activity.startActivityForResult(new Intent(activity, CardActivity.class)
                .putExtra("orderId", orderId).putExtra("action", 1).putExtra("card", card), requestCode);
    }

    /**
     * The only place the field is assigned; the rest of the class calls the presenter through the
     * CardBase type.
     */
    public void setPresenter(CardPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public int getLayoutId() {
        return R.layout.nemo_pay_act_card;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cardNumberInput = findViewById(R.id.pay_card_ed_number);
        cardNameInput = findViewById(R.id.pay_card_ed_name);
        expiryInput = findViewById(R.id.pay_card_ed_expiry);
        cvvInput = findViewById(R.id.pay_card_ed_cvv);
        saveCardOption = findViewById(R.id.pay_card_cb_save);
        deleteCardButton = findViewById(R.id.pay_card_delete);
        submitButton = findViewById(R.id.pay_card_submit);
        // The new CardPresenter is not stored here, so handleIntent below needs the field already
        // filled through setPresenter, or it throws NullPointerException.
        if (presenter == null) {
            new CardPresenter(this, this);
        }
        // The starting intent, with its orderId, action and card extras, reaches the presenter
        // before openCardSelection is called.
        presenter.handleIntent(getIntent());
        presenter.openCardSelection();
        // One watcher serves all four inputs, so any edit sends the whole form to
        // refreshSubmitState, never a single field.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                submit(false);
            }
        };
        cardNumberInput.addTextChangedListener(watcher);
        cardNameInput.addTextChangedListener(watcher);
        expiryInput.addTextChangedListener(watcher);
        cvvInput.addTextChangedListener(watcher);
        submitButton.setOnClickListener(v -> submit(true));
        deleteCardButton.setOnClickListener(v -> presenter.deleteCard());
        // Runs once on the starting field contents, before any edit, so the presenter sees the
        // form as it opens.
        submit(false);
    }

    /**
     * Hands the fields to the presenter, which checks them (and pays).
     */
    void submit(boolean pay) {
        // Spaces are stripped, so "4111 1111 1111 1111" arrives as sixteen digits.
        String number = cardNumberInput.getText().toString().replace(" ", "");
        String name = cardNameInput.getText().toString().trim();
        // Expiry is split on '/'. "07/27" gives month "07" and year "27"; "07" alone gives year
        // ""; an empty field gives month "", because split returns one empty string.
        String[] expiry = expiryInput.getText().toString().split("/");
        String month = expiry[0].trim();
        String year = expiry.length > 1 ? expiry[1].trim() : "";
        String cvv = cvvInput.getText().toString();
        if (pay) {
            // The presenter takes the year before the month, the reverse of the field's MM/YY
            // order.
            presenter.submitCard(name, number, year, month, cvv);
        } else {
            presenter.refreshSubmitState(name, number, year, month, cvv);
        }
    }

    @Override
    public String getOrderId() {
        // Returns null while the presenter is unset rather than throwing.
        return presenter == null ? null : presenter.getOrderId();
    }

    @Override
    public void onBackPressed() {
        // The presenter's openCardAdd runs after the activity has started finishing.
        super.onBackPressed();
        presenter.openCardAdd();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the presenter's tie to this view; no presenter call follows it.
        presenter.detach();
    }
}
