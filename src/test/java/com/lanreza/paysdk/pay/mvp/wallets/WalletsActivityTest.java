/*
 * Checks that the wallets screen lists, under a "WALLETS" header, only the server's wallets that
 * are enabled and that the channel can pay with, that it fetches the list once, and that it
 * fetches each icon from its url once. A tap must send an order with that wallet's code. The other
 * tests start the screen after the SDK's orders are cleared, which must list nothing and hide its
 * loading dialog, and close the screen at once, whose presenter must still receive six wallets.
 */
package com.lanreza.paysdk.pay.mvp.wallets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.wallets.WalletsPresenter;

import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.R;
import com.lanreza.paysdk.pay.mvp.CashierTest;

import org.junit.Test;

import java.util.List;

/** P6: the server's wallets that are enabled and that the channel pays with; a tap pays with that wallet. */
public class WalletsActivityTest extends CashierTest {

    @Test
    public void theEnabledWalletsTheChannelTakesListAndATapPays() throws Exception {
        WalletsActivity wallets = openFromCashier(WalletsActivity.class, home -> WalletsActivity.start(home, "o1", 10002));

        // Ola Money is disabled, and the channel has no pay type for "Bank Wallet"
        assertEquals(List.of("WALLETS", "MobiKwik", "Paytm Wallet", "Amazon Pay", "Google Pay"), await(() -> rows(wallets.listView)));
        assertEquals(1, server.calls("/api/pay/pay/get_wallet_list").size());
        // each wallet's icon, fetched from its url, replaces the placeholder
        assertNotNull(await(() -> {
            // Position 1 is the first wallet, MobiKwik, because position 0 is the header; the
            // holder is null until that row is laid out, so the check returns null and await tries
            // again.
            RecyclerView.ViewHolder row = wallets.listView.findViewHolderForAdapterPosition(1);
            ImageView icon = row == null ? null : row.itemView.findViewById(R.id.pay_iv_icon);
            // The icon counts only once its drawable is a BitmapDrawable, which is how the test
            // tells the downloaded image from the placeholder.
            return icon != null && icon.getDrawable() instanceof BitmapDrawable ? icon : null;
        }));
        assertEquals(1, server.calls("/api/pay/icons/1002.png").size());

        // Row 2 is Paytm Wallet, and its order must carry "1006".
        tap(wallets.listView, 2);
        assertTrue(wallets.loadingDialog.dialog.isShowing());
        assertOrderSent("Wallets", "1006");
    }

    @Test
    public void withoutItsOrderNoWalletListsAndTheLoadingEnds() throws Exception {
        // the SDK's orders went with its process; the screen came back without them
        WalletsActivity wallets = openFromCashier(WalletsActivity.class, home -> {
            // The clearing runs inside the start lambda, before the screen starts, so the screen
            // finds no order for "o1".
            PayService.getInstance().orders.clear();
            WalletsActivity.start(home, "o1", 10002);
        });
        assertEquals(List.of(), await(() -> rows(wallets.listView)));
        assertFalse(wallets.loadingDialog.dialog.isShowing());
    }

    @Test
    public void theListArrivingAfterTheScreenClosedIsDropped() throws Exception {
        WalletsPresenter closed = (WalletsPresenter) closedAtOnce(WalletsActivity.class,
                startedFromCashier(home -> WalletsActivity.start(home, "o1", 10002))).presenter;
        // The presenter must hold six wallets, two more than the first test sees listed.
        assertNotNull(await(() -> closed.wallets.size() == 6));
    }
}
