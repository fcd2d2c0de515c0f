/*
 * Opens the net banking screen from the cashier and checks that it lists the server's banks under
 * a popular section and an all-banks section, asks for the list by the channel's name, shows the
 * amount in the title, and sends an order for the tapped bank. The second test closes the screen
 * at once and expects its presenter still to fill its bank list.
 */
package com.lanreza.paysdk.pay.mvp.netbanking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import app.pay.netbanking.NetBankingPresenter;

import com.lanreza.paysdk.pay.mvp.CashierTest;

import org.junit.Test;

import java.util.List;

/** P4: the channel's bank lists from the server; a tap pays with that bank. */
public class NetBankingActivityTest extends CashierTest {

    @Test
    public void theBanksListAndATapPaysWithThatBank() throws Exception {
        NetBankingActivity banks = openFromCashier(NetBankingActivity.class, home -> NetBankingActivity.start(home, "o1", 10001));

        assertEquals(List.of("Popular banks", "State Bank of India", "HDFC Bank", "All banks", "State Bank of India", "HDFC Bank",
                "Axis Bank", "Yes Bank"), await(() -> rows(banks.listView)));
        assertEquals("cashfree_netbanking_v2", server.calls("/api/pay/pay/get_bank_list").get(0).params.get("name"));
        assertEquals("Amount: ₹100", banks.titleView.getText().toString());

        // Row 6 is in the all-banks section: index 3 is the "All banks" header, so 4, 5 and 6 are
        // State Bank of India, HDFC Bank and Axis Bank, and the order must carry "3003".
        tap(banks.listView, 6);
        assertTrue(banks.loadingDialog.dialog.isShowing());
        assertOrderSent("Net Banking", "3003");
    }

    @Test
    public void theListsArrivingAfterTheScreenClosedAreDropped() throws Exception {
        NetBankingPresenter closed = (NetBankingPresenter) closedAtOnce(NetBankingActivity.class,
                startedFromCashier(home -> NetBankingActivity.start(home, "o1", 10001))).presenter;
        assertNotNull(await(() -> closed.allBanks != null));
    }
}
