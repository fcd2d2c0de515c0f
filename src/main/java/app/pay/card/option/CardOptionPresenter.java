/*
 * Builds the saved-card list for an order. handleIntent loads the order; requestCards then finds a
 * phone number and fills cards from the shared CardCache or from a card-list request; showCardList
 * renders them. When the order has no real phone and comes from a vdm source, a phone lookup runs
 * first through PhoneCallback, which writes the phone onto the order and calls requestCards again.
 * Each path that reaches a result ends in showCardList, which also hides the loading indicator.
 * The cache is read and written through new Card(card) for each entry.
 */
package app.pay.card.option;

import android.content.Intent;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import app.http.CardStore;
import app.http.RequestParams;
import app.http.ResponseListener;
import app.util.Logger;
import app.pay.list.item.BaseListAdapter;
import app.pay.list.item.CardAdapter;
import app.pay.common.BasePayTask;
import app.common.CardCache;
import app.pay.common.OrderParamsBuilder;
import app.pay.network.CardListRequest;
import app.pay.network.VdmPhoneRequest;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.Card;
import com.lanreza.paysdk.pay.model.HeaderListData;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.mvp.base.AbstractBasePayActivity;
import com.lanreza.paysdk.pay.mvp.base.PayOptionsSelectionActivity;
import com.lanreza.paysdk.pay.mvp.card.option.CardOptionActivity;
import com.lanreza.paysdk.pay.network.response.CardListResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class CardOptionPresenter implements OptionBase {

    public final Logger.Tag logTag = new Logger.Tag("CardOptionPresenter");

    /**
     * Cleared by detach. While it is null, requestCards returns at once and showCardList leaves
     * out the header and add-card rows.
     */
    public ComponentActivity activity;

    public OptionViewRef<OptionBase> view;

    public String orderId;

    /**
     * Looked up in handleIntent and updated by PhoneCallback when a vdm phone arrives.
     */
    public PayOrder order;

    /**
     * Filled in place by requestCards, either from the cache copies or from the server response.
     */
    public List<Card> cards = new ArrayList<>();

    public CardOptionPresenter(ComponentActivity activity, OptionViewRef<OptionBase> view) {
        this.activity = activity;
        this.view = view;
        ((CardOptionActivity) view).setPresenter(this);
    }

    @Override
    public void detach() {
        activity = null;
    }

    @Override
    public void loadCards() {
        requestCards();
    }


    @Override
    public void handleIntent(Intent intent) {
        if (intent != null) {
            this.orderId = intent.getStringExtra("orderId");
            // get order info.
            order = PayService.getInstance().getPayOrder(orderId);
        }

        // A missing orderId extra or an unknown order closes the screen. A later requestCards
        // returns early because order is null.
        if (orderId == null || order == null) {
            Logger.error(logTag, "mOrderId can not null");
            if (view != null) ((CardOptionActivity) view).finish();
        } else {
            if (view != null) {
                ((PayOptionsSelectionActivity) view).showPayAmount(order.getPayAmount());
            }
        }
    }

    @Override
    public void openCardSelection() {
        if (activity != null) {
            BasePayTask.navigate(activity, orderId, BasePayTask.NavigationMode.OPTION);
        }
    }

    @Override
    public void openCardResult() {
        if (activity != null) {
            BasePayTask.navigateWithResult(activity, orderId, BasePayTask.NavigationMode.OPTION);
        }
    }

    /**
     * Rows are the header, then the cards in their stored order, then a Card flagged with
     * setAddCard(true) as the add-card entry. For example, two cached cards give four rows, and no
     * cards give just the header and the add row.
     */
    public void showCardList() {
        if (view != null) {
            ((AbstractBasePayActivity) view).hideLoading();
        }
        List<Object> list = new ArrayList<>();
        if (activity != null) {
            list.add(new HeaderListData(activity.getString(R.string.pay_native_card_header)));
        }
        if (cards != null && cards.size() > 0) {
            list.addAll(cards);
        }

        if (activity != null) {
            Card card = new Card();
            card.setAddCard(true);
            card.setName(activity.getString(R.string.pay_native_add_card));
            list.add(card);
        }

        if (view != null) {
            CardOptionActivity cardOptionActivity = (CardOptionActivity) view;
            BaseListAdapter adapter = new CardAdapter(list);
            // The activity is set as the adapter's listener.
            adapter.listener = cardOptionActivity;
            cardOptionActivity.listView.setAdapter(adapter);
        }

    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    public final void requestCards() {
        if (view == null || activity == null || order == null) return;

        // no real phone yet: vdm users fetch it first.
        if (!order.isRealPhone()) {
            // Without a real phone, only vdm orders try to fetch one. Other orders show the list
            // with no saved cards.
            if ("vdm".equals(order.getUserSource())) {
                // The lookup runs only when neither a vdm phone nor a phone is set yet and mid,
                // uid and token are all present, since those three are sent to VdmPhoneRequest.
                boolean vdm = order != null
                        && activity != null
                        && TextUtils.isEmpty(order.getVdmPhoneNumber())
                        && TextUtils.isEmpty(order.getPhoneNumber())
                        && !TextUtils.isEmpty(order.getMid())
                        && !TextUtils.isEmpty(order.getUid())
                        && !TextUtils.isEmpty(order.getToken());
                if (vdm) {
                    if (view != null) ((AbstractBasePayActivity) view).showLoading();
                    VdmPhoneRequest.create(
                            activity, order.getMid(), order.getUid(), order.getToken(), new PhoneCallback(this)
                    ).execute();
                } else {
                    showCardList();
                }
            } else {
                showCardList();
            }
            return;
        }

        String phone = CardStore.phoneOf(order);
        // A real-phone order for which CardStore.phoneOf yields no phone still ends in the list
        // without saved cards.
        if (TextUtils.isEmpty(phone)) {
            showCardList();
            return;
        }

        List<Card> cardsCache;
        // The shared cache is copied entry by entry under its lock, so the local list stays usable
        // after the lock is released, even while other code clears or refills the cache.
        synchronized (CardCache.cards) {
            cardsCache = new ArrayList<>();
            for (Card card : CardCache.cards) cardsCache.add(new Card(card));
        }

        // Any cached cards skip the network. deleteCard on the card screen empties the cache so
        // that the next load refetches.
        if (cardsCache.size() > 0) {
            Logger.info(logTag, "use local card cache");
            cards.clear();
            cards.addAll(cardsCache);
            showCardList();
            return;
        }

        ((AbstractBasePayActivity) view).showLoading();
        final ComponentActivity host = activity;
        final String mid = order.getMid();
        final boolean dev = PayService.getInstance().isDebug();

        ResponseListener listener = new ResponseListener() {
            @Override
            public void onError(Exception e, Object oError) {
                if (e != null) {
                    Logger.error(logTag, "card onResponseFailure :" + e.getMessage());
                } else {
                    Logger.error(logTag, "card onResponseFailure");
                }
                // On error, the cards already held, if any, are shown again.
                showCardList();
            }

            @Override
            public void onSuccess(Object oSuccess, Object oType, boolean isChanged) {
                CardListResponse response = (CardListResponse) oSuccess;
                if (response != null) {
                    if (response.isSuc() && response.getCardList() != null) {
                        Logger.info(logTag, "card success :" + response.getCardList().size());

                        // The server list is reversed in place before use, so its last entry is
                        // shown first. For example, A, B, C displays as C, B, A.
                        Collections.reverse(response.getCardList());
                        cards.clear();
                        cards.addAll(response.getCardList());

                        // The local name shadows the field only so it can be read inside the lock.
                        // The cache receives copies in the same reversed order.
                        List<Card> cards = CardOptionPresenter.this.cards;
                        synchronized (CardCache.cards) {
                            CardCache.cards.clear();
                            for (Card card : cards) CardCache.cards.add(new Card(card));
                        }
                    } else {
                        // A failed response leaves cards unchanged; showCardList still runs to
                        // hide the loading indicator.
                        Logger.error(logTag, "card Error :" + response.getMsg());
                    }
                }
                showCardList();
            }
        };
        RequestParams<CardListResponse> requestParams = new RequestParams<>();
        requestParams.baseUrl = dev ? "http://203.0.113.10:8001/api/pay/" : "https://pay.example/api/pay/";
        requestParams.path = "pay/get_bank_card_list";
        requestParams.listener = listener;
        TreeMap<String, String> data = new TreeMap<>();
        data.put("phone_number", phone);
        data.put("pay_type", OrderParamsBuilder.channelOf("cashfree_WAP"));
        if (!TextUtils.isEmpty(mid)) data.put("mid", mid);
        requestParams.debug = dev;
        requestParams.params = data;
        CardListRequest request = new CardListRequest(
                host, requestParams, "pay/get_bank_card_list");
        request.execute();
    }
}
