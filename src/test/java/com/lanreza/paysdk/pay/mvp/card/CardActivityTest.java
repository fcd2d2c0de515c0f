/*
 * Runs the card path for a vdm user whose phone the server knows. The card options screen lists
 * saved cards, a saved card's page pays with a typed cvv or deletes the card, and the new-card
 * page checks its fields as they are typed before it pays. Each test opens the cashier, starts
 * CardOptionActivity from it and follows the screens through their started intents. sentToChannel
 * then rebuilds what the payment library receives: it hands the session's card task to a
 * PayCashFreeOrder with a fixed order response and reads back the values PaymentLauncher stored.
 */
package com.lanreza.paysdk.pay.mvp.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.pay.cashfree.CashfreeOrderParams;
import app.pay.cashfree.PayCashFreeOrder;
import impl.PayTask;

import com.cashfree.pg.PaymentLauncher;
import com.google.gson.Gson;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.inpay.cashfree.network.response.OrderCashfreeResponse;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.mvp.CashierTest;
import com.lanreza.paysdk.pay.mvp.card.option.CardOptionActivity;
import com.lanreza.paysdk.pay.mvp.main.PayNativeActivity;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

/** P3: saved cards of a vdm user, paying with one or deleting it, paying with a new card. */
public class CardActivityTest extends CashierTest {

    @Test
    public void aVdmUsersSavedCardsAreListedPaidWithAndDeleted() throws Exception {
        server.pay.addVdmUser("u1", "token-1", "9000000001");
        // first keeps the id the server returned for this card, to compare with the card_id sent
        // and deleted later.
        String first = server.pay.saveCard("9000000001", "4111111111111111", "Asha Rao");
        server.pay.saveCard("9000000001", "5500000000000004", "Asha Rao");
        PayNativeActivity home = openCashier(new PayOrder("m1", "o1", "u1", "100", "in", ""), "vdm");
        CardOptionActivity.start(home, "o1", 10003);
        CardOptionActivity options = open(CardOptionActivity.class, nextStarted(home));

        List<String> cards = await(() -> rows(options.listView));
        // The card saved second is listed before the first, so row 2 tapped below is the card kept
        // in first.
        assertEquals(List.of("Saved cards", "XXXX XXXX XXXX 0004", "XXXX XXXX XXXX 1111", "Add a new card"), cards);
        // The phone is looked up with the host's token, and the card list is then requested by
        // that phone.
        assertEquals("token-1", server.calls("/api/pay/pay/get_phone").get(0).params.get("token"));
        Map<String, String> listed = server.calls("/api/pay/pay/get_bank_card_list").get(0).params;
        assertEquals("9000000001", listed.get("phone_number"));
        assertEquals("cashfree", listed.get("pay_type"));

        // a saved card: its page asks the cvv and pays, or deletes the card
        tap(options.listView, 2);
        CardActivity saved = open(CardActivity.class, nextStarted(options));
        // A saved card's number field is disabled, so only the cvv is typed.
        assertFalse(saved.cardNumberInput.isEnabled());
        saved.cvvInput.setText("456");
        saved.submitButton.performClick();
        assertEquals("Card", lastOrder().getString("pay_option"));
        Map<String, String> sent = sentToChannel(saved, "o1");
        // For a saved card the channel gets savedCard with the saved id and the typed cvv, not a
        // card number.
        assertEquals(List.of("savedCard", first, "456"), List.of(sent.get("paymentOption"), sent.get("card_id"), sent.get("card_cvv")));
        // The delete runs on a fresh page opened on the same intent.
        CardActivity again = open(CardActivity.class, saved.getIntent());
        again.deleteCardButton.performClick();
        assertEquals(first, lastCall("/api/pay/pay/del_bank_card").get("card_id"));
        assertTrue(await(() -> again.isFinishing()));
        // The page finishes with 20001 after a delete; passing that result back to the options
        // screen leaves only the remaining card under the header.
        assertEquals(20001, shadowOf(again).getResultCode());
        shadowOf(options).receiveResult(new Intent(again.getIntent()), 20001, null);
        assertEquals(List.of("Saved cards", "XXXX XXXX XXXX 0004", "Add a new card"),
                await(() -> rows(options.listView).size() == 3 ? rows(options.listView) : null));
    }

    @Test
    public void aNewCardIsCheckedAsItIsTypedAndPays() throws Exception {
        server.pay.addVdmUser("u1", "token-1", "9000000001");
        server.pay.saveCard("9000000001", "5500000000000004", "Asha Rao");
        PayNativeActivity home = openCashier(new PayOrder("m1", "o1", "u1", "100", "in", ""), "vdm");
        CardOptionActivity.start(home, "o1", 10003);
        CardOptionActivity options = open(CardOptionActivity.class, nextStarted(home));
        // The rows are the header, the saved card and the add-card row, so index 2 is "Add a new
        // card".
        assertEquals(3, await(() -> rows(options.listView)).size());
        tap(options.listView, 2);
        CardActivity added = open(CardActivity.class, nextStarted(options));
        // The number is typed with spaces, and the sent card_number comes out without them.
        added.cardNumberInput.setText("4111 1111 1111 1111");
        added.cardNameInput.setText("Asha Rao");
        // Month 13 leaves submit disabled; changing it to 12/27 enables submit, and the expiry is
        // sent as month 12 and year 27.
        added.expiryInput.setText("13/27");
        added.cvvInput.setText("123");
        assertFalse(added.submitButton.isEnabled());
        added.expiryInput.setText("12/27");
        assertTrue(added.submitButton.isEnabled());
        added.submitButton.performClick();
        // The wait ends once exactly one order call has arrived.
        assertNotNull(await(() -> server.calls("/api/pay/pay/order").size() == 1));
        JSONObject order = lastOrder();
        assertEquals("o1", order.getString("m_order_id"));
        assertEquals("Card", order.getString("pay_option"));
        assertEquals("9000000001", order.getString("phone_number"));
        Map<String, String> sent = sentToChannel(added, "o1");
        assertEquals(List.of("card", "4111111111111111", "12", "27", "Asha Rao", "123"), List.of(sent.get("paymentOption"),
                sent.get("card_number"), sent.get("card_expiryMonth"), sent.get("card_expiryYear"), sent.get("card_holder"), sent.get("card_cvv")));
    }

    /** What the channel gets for the session's card task once its order is answered. */
    static Map<String, String> sentToChannel(Activity screen, String orderId) {
        // The channel gets hand-built params and an order response parsed from fixed JSON, so
        // payCard runs as if the order had been answered.
        PayCashFreeOrder channel = new PayCashFreeOrder(screen, null);
        channel.payImpl = new CashfreeOrderParams();
        channel.payImpl.activity = screen;
        channel.payImpl.orderResponse = new Gson().fromJson("{\"appId\":\"a1\",\"orderId\":\"o1\",\"orderAmount\":\"100\","
                + "\"customerEmail\":\"a@b.in\",\"customerPhone\":\"9000000001\",\"token\":\"t1\"}", OrderCashfreeResponse.class);
        // The session's resultCallback for the order is the card task the page created; the cast
        // fails if it holds another kind of task.
        channel.payCard((PayTask.CardTask) PayService.getPayClient(orderId).session.resultCallback);
        // Returns the values the launcher stored from payCard, keyed by field name.
        return PaymentLauncher.getInstance().paymentData.store.values;
    }
}
