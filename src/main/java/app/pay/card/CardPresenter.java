/*
 * Drives the card entry screen for one order, either for entering a new card or for paying with a
 * saved one, chosen by the action extra that handleIntent reads. handleIntent has to run first: it
 * sets orderId, action and card, which the submit, validation, delete and navigation methods then
 * read. The view reference is the CardActivity itself and is cast back for every UI call.
 * Submitting validates the input, builds a PayTask.CardTask and starts it. Deleting posts a
 * request and, on any outcome, empties the shared CardCache and closes the screen.
 */
package app.pay.card;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.ComponentActivity;

import app.http.CardStore;
import app.http.RequestParams;
import app.http.ResponseListener;
import app.util.Logger;
import app.pay.common.BasePayTask;
import app.common.CardCache;
import app.pay.common.OrderParamsBuilder;
import app.pay.network.DeleteCardRequest;
import c.a.a.h.pay.ResultCallback;
import impl.PayTask;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.Card;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.mvp.card.CardActivity;
import com.lanreza.paysdk.pay.network.response.DeleteCardResponse;

import java.util.TreeMap;

public class CardPresenter implements CardBase {

    public final Logger.Tag logTag = new Logger.Tag("CardPresenter");

    /**
     * Cleared by detach. submitCard and deleteCard return early when it is null, so a call after
     * detach does nothing there.
     */
    public ComponentActivity activity;

    /**
     * Has to be the CardActivity instance: the constructor and every UI call cast it to
     * CardActivity or AbstractBasePayActivity, so any other ViewRef implementation throws
     * ClassCastException.
     */
    public ViewRef<CardBase> view;

    // 2: new card, 1: saved card
    public int action = 2;

    public String orderId;

    /**
     * Set only when the intent is in saved-card mode. With action 1 but no card parcel it stays
     * null, and every method then treats the screen as new-card.
     */
    public Card card;

    public CardPresenter(ComponentActivity activity, ViewRef<CardBase> view) {
        this.activity = activity;
        this.view = view;
        ((CardActivity) view).setPresenter(this);
    }

    @Override
    public void detach() {
        activity = null;
    }

    @Override
    public void openCardSelection() {
        // Picks the navigation target from the current mode, so with the default action of 2 this
        // goes to NEW_CARD.
        if (isCardMode()) {
            BasePayTask.navigate(activity, orderId, BasePayTask.NavigationMode.SAVED_CARD);
        } else {
            BasePayTask.navigate(activity, orderId, BasePayTask.NavigationMode.NEW_CARD);
        }
    }

    @Override
    public void openCardAdd() {
        if (isCardMode()) {
            // Makes the same mode choice as openCardSelection, but uses navigateWithResult instead
            // of navigate.
            BasePayTask.navigateWithResult(activity, orderId, BasePayTask.NavigationMode.SAVED_CARD);
        } else {
            BasePayTask.navigateWithResult(activity, orderId, BasePayTask.NavigationMode.NEW_CARD);
        }
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public void submitCard(String name, String number, String year, String month, String cvv) {
        if (activity == null) {
            Logger.error(logTag, "submitCard fail, Activity null");
            return;
        }
        PayOrder order = PayService.getInstance().getPayOrder(orderId);
        // A new card is flagged for saving only when an order exists and reports a real phone. A
        // missing order gives false.
        final boolean saveCard = order != null && order.isRealPhone();
        PayTask.CardTask task = null;
        // The saved-card branch runs only in saved-card mode with a parcelled card; otherwise the
        // input is checked as a new card. refreshSubmitState makes the same choice with the same
        // validators, so the submit button is enabled exactly when this method would build a task.
        if (!isCardMode() || card == null) {
            // 检查新卡信息
            if (CardStore.isNewCardValid(number, name, month, year, cvv)) {
                // CardTask takes number, month, year, name, cvv, which is not the parameter
                // order of submitCard.
                task = new PayTask.CardTask(number, month, year, name, cvv);
                task.cardId = null;
                task.cardSaved = saveCard;
            } else {
                Logger.error(logTag, "Card info error");
            }
        } else {
            // 检查已保存的卡
            if (CardStore.isSavedCardValid(number, card.getCardId(), cvv)) {
                String cardID = card.getCardId();
                // Only number and cvv go into the task. The saved card's id travels in cardId
                // and the card is always flagged as saved.
                task = new PayTask.CardTask(number, null, null, null, cvv);
                task.cardId = cardID;
                task.cardSaved = true;
            }
        }

        // If validation failed, task stays null and nothing starts. The saved-card branch logs
        // nothing in that case.
        if (task != null) {
            // The activity is passed to the task, which is why the null check at the top matters.
            task.start(orderId, new ResultCallback() {
                @Override
                public void onStart() {
                    if (view != null) ((AbstractBasePayActivity) view).showLoading();
                }

                @Override
                public void onFinish() {
                    // On finish the screen returns result code 20002 to its caller and closes.
                    if (view != null) {
                        CardActivity cardActivity = (CardActivity) view;
                        cardActivity.setResult(20002);
                        cardActivity.finish();
                    }
                }
            }, activity);
        }
    }

    @Override
    public void deleteCard() {
        final PayOrder order = PayService.getInstance().getPayOrder(orderId);
        final String phone = CardStore.phoneOf(order);
        // Any missing piece ends the call silently with no loading shown. The pieces are the
        // order, the selected card, an attached activity and a phone from CardStore.phoneOf.
        if (order == null || card == null || activity == null || TextUtils.isEmpty(phone)) return;

        if (view != null) ((AbstractBasePayActivity) view).showLoading();
        // The activity and card id are captured now, so the request keeps using them even if
        // detach clears the field while it runs.
        ComponentActivity host = activity;
        final String cardId = card.getCardId();

        final String mid = order.getMid();
        final boolean dev = PayService.getInstance().isDebug();
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(Exception e, Object oError) {
                if (e != null) {
                    Logger.error(logTag, "delete card onResponseFailure :" + e.getMessage());
                } else {
                    Logger.error(logTag, "delete card onResponseFailure");
                }
                // Failure and success both empty the shared cache under its lock. The option
                // list's next requestCards then finds the cache empty and refetches from the
                // server instead of showing stale cards.
                synchronized (CardCache.cards) {
                    CardCache.cards.clear();
                }
                if (view != null) {
                    CardActivity cardActivity = (CardActivity) view;
                    cardActivity.setResult(20001);
                    cardActivity.hideLoading();
                    cardActivity.finish();
                }
            }

            @Override
            public void onSuccess(Object oSuccess, Object oType, boolean isChanged) {
                DeleteCardResponse response = (DeleteCardResponse) oSuccess;
                if (response != null) {
                    if (response.isSuc()) {
                        Logger.info(logTag, "delete card success");
                    } else {
                        Logger.error(logTag, "delete card Error :" + response.getMsg());
                    }
                }
                // Whatever the response says, the cache is reset and the screen closes with 20001,
                // the same as onError. A null response only skips the logging.
                synchronized (CardCache.cards) {
                    CardCache.cards.clear();
                }
                if (view != null) {
                    CardActivity cardActivity = (CardActivity) view;
                    cardActivity.setResult(20001);
                    cardActivity.hideLoading();
                    cardActivity.finish();
                }
            }
        };
        RequestParams<DeleteCardResponse> requestParams = new RequestParams<>();
        // The debug flag from PayService selects the base URL and is also passed on as
        // requestParams.debug.
        requestParams.baseUrl = dev ? "http://203.0.113.10:8001/api/pay/" : "https://pay.example/api/pay/";
        requestParams.path = "pay/del_bank_card";
        requestParams.listener = listener;
        // TreeMap keeps the parameters sorted by key. mid is sent only when the order has a
        // non-empty one.
        TreeMap<String, String> data = new TreeMap<>();
        data.put("phone_number", phone);
        data.put("card_id", cardId);
        data.put("pay_type", OrderParamsBuilder.channelOf("cashfree_WAP"));
        if (!TextUtils.isEmpty(mid)) data.put("mid", mid);
        requestParams.debug = dev;
        requestParams.params = data;
        DeleteCardRequest request = new DeleteCardRequest(
                host, requestParams, "pay/del_bank_card");
        request.execute();

    }

    @Override
    public void refreshSubmitState(String name, String number, String year, String month, String cvv) {
        // Without a view there is no submit button to update.
        if (view == null) return;
        if (!isCardMode() || card == null) {
            // 检查新卡
            if (!CardStore.isNewCardValid(number, name, month, year, cvv)) {
                asCardActivity(view).submitButton.setEnabled(false);
            } else {
                asCardActivity(view).submitButton.setEnabled(true);
            }
        } else {
            // 检查旧卡
            if (!CardStore.isSavedCardValid(number, card.getCardId(), cvv)) {
                asCardActivity(view).submitButton.setEnabled(false);
            } else {
                asCardActivity(view).submitButton.setEnabled(true);
            }
        }
    }

    private CardActivity asCardActivity(ViewRef view) {
        return (CardActivity) view;
    }

    @Override
    public void handleIntent(Intent intent) {
        // With a null intent the fields keep their previous values and only the UI setup below
        // runs.
        if (intent != null) {
            // get order
            this.orderId = intent.getStringExtra("orderId");
            // An empty or missing orderId closes the screen before action or card are read, so
            // both keep their defaults.
            if (TextUtils.isEmpty(this.orderId)) {
                Logger.error(logTag, "orderId can not null!");
                if (view != null) ((CardActivity) view).finish();
                return;
            }

            // get mode and card info
            action = intent.getIntExtra("action", 2);
            if (isCardMode()) {
                card = intent.getParcelableExtra("card");
            }
        }

        if (view != null) {
            // Card mode without a parcelled card falls into this new-card layout, matching the
            // fallback in submitCard and refreshSubmitState.
            if (!isCardMode() || card == null) {
                // new card
                CardActivity cardAct = (CardActivity) view;
                cardAct.cardNumberInput.setEnabled(true);
                cardAct.setPageTitle(R.string.pay_new_card_title);
            } else {
                // saved card
                CardActivity view = (CardActivity) this.view;
                String maskedCard = card.getMaskedCard();

                // A saved card needs only CVV entry. Name, expiry and the save option are hidden,
                // the masked number is shown read-only, focus goes to CVV and the delete button
                // appears.
                view.findViewById(R.id.pay_tv_card_name_title).setVisibility(View.GONE);
                view.cardNameInput.setVisibility(View.GONE);
                view.expiryInput.setVisibility(View.GONE);
                view.saveCardOption.setVisibility(View.GONE);
                view.deleteCardButton.setVisibility(View.VISIBLE);
                view.submitButton.setText(R.string.pay_card_proceed);
                view.cardNumberInput.setText(maskedCard);
                view.cardNumberInput.setEnabled(false);
                view.cvvInput.requestFocus();
                view.setPageTitle(R.string.pay_history_card_title);
            }
        }
    }

    /**
     * True only for action 1. Any other value, not just 2, counts as new-card mode.
     */
    public final boolean isCardMode() {
        return action == 1;
    }
}
