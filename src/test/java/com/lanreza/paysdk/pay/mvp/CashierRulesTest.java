/*
 * Checks the cashier's rules through the host harness it inherits. It covers the static card
 * checks on CardStore, how a vdm user's phone is fetched before a wallet order, and how a phone
 * given by the host skips that lookup. It also covers how the home list and the wallets and banks
 * screens fill from CacheStore or bundled assets once serverDown points the SDK at a closed port.
 * The config tests build their cached JSON with section and row. googlePayIsNot resets the
 * payments client's ready flag, which one test turns on, so it cannot reach later tests.
 */
package com.lanreza.paysdk.pay.mvp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.http.CardStore;
import app.pay.common.BasePayTask;
import app.pay.sdk.feature.helper.OrderStatusHelper;
import app.pay.sdk.util.PreferenceStore;
import app.util.CacheStore;
import impl.PayTask;

import com.google.android.apps.nbu.paisa.inapp.client.api.PaymentsClient;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.mvp.card.option.CardOptionActivity;
import com.lanreza.paysdk.pay.mvp.main.PayNativeActivity;
import com.lanreza.paysdk.pay.mvp.netbanking.NetBankingActivity;
import com.lanreza.paysdk.pay.mvp.wallets.WalletsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.List;

/** The rules the cashier's screens rest on: the card checks, and where the lists come from without the server. */
public class CashierRulesTest extends CashierTest {

    @After
    public void googlePayIsNot() {
        PaymentsClient.setReadyToPay(false);
    }

    @Test
    public void aNewCardNeedsNumberHolderMonthYearAndCvvASavedCardItsIdAndCvv() {
        // The two accepted cards span the range: a 16- or 15-digit number, a month with or without
        // a leading zero, a two- or four-digit year, and a three- or four-digit cvv.
        assertTrue(CardStore.isNewCardValid("4111111111111111", "Asha Rao", "12", "27", "123"));
        assertTrue(CardStore.isNewCardValid("378282246310005", "Asha Rao", "1", "2027", "1234"));
        // Each bad entry breaks one field of the first valid card: a short number, spaces in the
        // number, an empty holder, month 13 or 0, a three-digit year, a two-digit cvv, and a null
        // cvv, which must come back false rather than throw.
        String[][] bad = {{"41111111111", "Asha Rao", "12", "27", "123"}, {"4111 1111 1111 1111", "Asha Rao", "12", "27", "123"},
                {"4111111111111111", "", "12", "27", "123"}, {"4111111111111111", "Asha Rao", "13", "27", "123"},
                {"4111111111111111", "Asha Rao", "0", "27", "123"}, {"4111111111111111", "Asha Rao", "12", "207", "123"},
                {"4111111111111111", "Asha Rao", "12", "27", "12"}, {"4111111111111111", "Asha Rao", "12", "27", null}};
        for (String[] card : bad) {
            // The joined fields form the assertion message, so a failure names the card that
            // passed wrongly.
            assertFalse(String.join(",", card), CardStore.isNewCardValid(card[0], card[1], card[2], card[3], card[4]));
        }
        // A saved card needs a non-empty id and a cvv like 123, while 12a fails; the first
        // argument is null in every case here.
        assertTrue(CardStore.isSavedCardValid(null, "card_1", "123"));
        assertFalse(CardStore.isSavedCardValid(null, "", "123"));
        assertFalse(CardStore.isSavedCardValid(null, "card_1", "12a"));
    }

    @Test
    public void aVdmUsersTaskGoesToTheChannelOnceTheUsersPhoneIsLookedUp() throws Exception {
        // The server knows u1 under token-1 with a phone, but the order carries an empty phone, so
        // the SDK must fetch it by uid before the wallet order can carry it.
        server.pay.addVdmUser("u1", "token-1", "9000000001");
        PayNativeActivity cashier = openCashier(new PayOrder("m1", "o1", "u1", "100", "in", ""), "vdm");
        List<String> rows = await(() -> rows(cashier));
        // Tapping by label keeps the test independent of where the wallet row sits in the config.
        tap(cashier.fragment.listView, rows.indexOf("Amazon Pay"));
        assertEquals("u1", lastCall("/api/pay/pay/get_phone").get("uid"));
        assertEquals("9000000001", lastOrder().getString("phone_number"));
        assertOrderSent("Wallets", "1007");
    }

    @Test
    public void theHostsPhoneListsItsCardsWithNoLookup() throws Exception {
        // The card is saved under the same phone that openFromCashier's order carries, so the list
        // is fetched straight from that phone; the get_phone assertion proves no lookup happened.
        server.pay.saveCard("9876543210", "4111111111111111", "Asha Rao");
        CardOptionActivity options = openFromCashier(CardOptionActivity.class, home -> CardOptionActivity.start(home, "o1", 10003));
        assertEquals(List.of("Saved cards", "XXXX XXXX XXXX 1111", "Add a new card"), await(() -> rows(options.listView)));
        assertTrue(server.calls("/api/pay/pay/get_phone").isEmpty());
    }

    @Test
    public void aRememberedUpiAppThatIsNoLongerInstalledGetsNoPreferredRow() throws Exception {
        // A past UPI success is recorded for a package that is never installed in this test, so
        // the cashier drops the remembered choice and the list opens with the wallets section
        // instead of a preferred row.
        PreferenceStore.put(RuntimeEnvironment.getApplication(), "version_code", "15");
        OrderStatusHelper.checkOrderStatus(RuntimeEnvironment.getApplication(), "cashfree_WAP", PaymentOption.UPI,
                new PayTask.UpiTask("com.phonepe.app", BasePayTask.LogTag.PayChannel.DEFAULT));
        PayNativeActivity cashier = openCashier(new PayOrder("m1", "o1", "u1", "100", "in", "9876543210"), "guest");
        assertEquals("Wallets and UPI apps", await(() -> rows(cashier)).get(0));
    }

    /** The SDK ran before (its caches stand), and now no server answers. */
    void serverDown() throws Exception {
        PreferenceStore.put(RuntimeEnvironment.getApplication(), "version_code", "15");
        // Binding port 0 gets a free port, and closing it at once leaves an address where nothing
        // listens; setting it as paysdk.host overrides the server origin from setup, so requests
        // fail instead of reaching that server.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("paysdk.host", "http://127.0.0.1:" + closed.getLocalPort());
        }
    }

    /**
     * Builds one enabled section; rows is an already joined, comma-separated list and may be
     * empty. For example, section("recently", 1, "") gives
     * {"type":"recently","enable":1,"priority":1,"dataList":[]}.
     */
    static String section(String type, int priority, String rows) {
        return "{\"type\":\"" + type + "\",\"enable\":1,\"priority\":" + priority + ",\"dataList\":[" + rows + "]}";
    }

    /**
     * Builds one enabled row; label and code are inserted unescaped, so they must not contain
     * quotes.
     */
    static String row(int viewType, String label, String code, int priority) {
        return "{\"viewType\":" + viewType + ",\"data\":\"" + label + "\",\"code\":\"" + code + "\",\"priority\":" + priority + ",\"enable\":1}";
    }

    @Test
    public void theCashiersConfigComesFromACacheOfMoreThanTwoSectionsElseFromTheAsset() throws Exception {
        serverDown();
        CacheStore cache = CacheStore.getInstance(RuntimeEnvironment.getApplication());
        String others = section("others", 2, row(9, "Card", "", 1) + "," + row(6, "Wallets", "", 2));
        // Only two sections are cached here, so this cache is passed over and the rows come from
        // the asset, whose labels differ from the cached Card and Wallets.
        cache.put("home_config_debug_cache", "[" + section("recently", 1, "") + "," + others + "]");
        PayNativeActivity cashier = openCashier(new PayOrder("m1", "o1", "u1", "100", "in", "9876543210"), "guest");
        assertEquals(List.of("Wallets and UPI apps", "Paytm Wallet", "Amazon Pay", "Other payment options", "Credit / Debit Card",
                "UPI", "Net Banking", "Wallets"), await(() -> rows(cashier)));
        // a wallet's order finds no server: the failure shows, and the loading its task began ends
        tap(cashier.fragment.listView, 1);
        // await treats false as not yet, so this loops until the result fragment is added, and
        // assertNotNull fails only after the wait runs out.
        assertNotNull(await(() -> cashier.resultFragment != null && cashier.resultFragment.isAdded()));
        assertFalse(cashier.loadingDialog.dialog.isShowing());

        // wallets last, and Google Pay ready: its row ends the wallets section
        PaymentsClient.setReadyToPay(true);
        // With three sections the cache is used: the empty recently section adds no rows, others
        // (priority 2) comes before options (priority 3), and the row with priority 5 follows the
        // one with priority 2.
        String wallets = section("options", 3, row(5, "Paytm Wallet", "1006", 2) + "," + row(5, "Google Pay", "1009", 5));
        cache.put("home_config_debug_cache", "[" + section("recently", 1, "") + "," + others + "," + wallets + "]");
        PayNativeActivity again = openCashier(new PayOrder("m1", "o2", "u1", "100", "in", "9876543210"), "guest");
        // The wait holds out for all six rows rather than accepting the first non-empty list.
        assertEquals(List.of("Other payment options", "Card", "Wallets", "Wallets and UPI apps", "Paytm Wallet", "Google Pay"),
                await(() -> rows(again) != null && rows(again).size() == 6 ? rows(again) : null));
    }

    @Test
    public void withoutTheServerWalletsAndBanksComeFromTheCacheElseTheAssets() throws Exception {
        serverDown();
        CacheStore cache = CacheStore.getInstance(RuntimeEnvironment.getApplication());
        cache.put("wallets_debug_cache", "[{\"name\":\"MobiKwik\",\"code\":\"1002\",\"enable\":1}]");
        cache.put("cashfree_WAP_banking_all_debug_cache", "");
        cache.put("cashfree_WAP_banking_popular_debug_cache", "");
        WalletsActivity wallets = openFromCashier(WalletsActivity.class, home -> WalletsActivity.start(home, "o1", 10002));
        // One cached wallet yields the WALLETS header plus that wallet.
        assertEquals(List.of("WALLETS", "MobiKwik"), await(() -> rows(wallets.listView)));

        // With the wallet cache emptied, reopening the screen on the same intent takes its rows
        // from the asset: nine of them.
        cache.put("wallets_debug_cache", "");
        WalletsActivity fromAsset = open(WalletsActivity.class, wallets.getIntent());
        assertEquals(9, await(() -> rows(fromAsset.listView)).size());

        // The banks screen reuses the wallets screen's intent with only the class changed, so it
        // gets the same order extras.
        NetBankingActivity banks = open(NetBankingActivity.class, new android.content.Intent(wallets.getIntent())
                .setClass(wallets, NetBankingActivity.class));
        List<String> bankRows = await(() -> rows(banks.listView));
        // Popular banks start at index 1 and "All banks" sits at index 6, so there are five
        // popular banks; 17 rows then leave ten in the full list after index 6.
        assertEquals(List.of("Popular banks", "State Bank of India"), bankRows.subList(0, 2));
        assertEquals("All banks", bankRows.get(6));
        assertEquals(17, bankRows.size());
    }
}
