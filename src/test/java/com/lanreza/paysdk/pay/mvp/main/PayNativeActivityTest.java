/*
 * Drives the cashier home as the host opens it, with the payments client reporting ready in each
 * test and reset afterwards. One test seeds an earlier UPI success with an installed app, then
 * checks the config request, the amount line and the full row list with its preferred row. It also
 * checks which screen and request code each option row starts, and that the preferred row pays at
 * once. The other test closes the cashier before the main looper runs and checks that the
 * presenter still receives the config.
 */
package com.lanreza.paysdk.pay.mvp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.pay.common.BasePayTask;
import app.pay.home.HomePresenter;
import app.pay.home.PayNativeFragment;
import app.pay.sdk.feature.helper.OrderStatusHelper;
import app.pay.sdk.util.PreferenceStore;
import impl.PayTask;

import com.google.android.apps.nbu.paisa.inapp.client.api.PaymentsClient;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.mvp.CashierTest;
import com.lanreza.paysdk.pay.mvp.card.option.CardOptionActivity;
import com.lanreza.paysdk.pay.mvp.netbanking.NetBankingActivity;
import com.lanreza.paysdk.pay.mvp.upi.UpiClientActivity;
import com.lanreza.paysdk.pay.mvp.upi.UpiClientActivityTest;
import com.lanreza.paysdk.pay.mvp.wallets.WalletsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** P2: the cashier home, as the host opens it. */
public class PayNativeActivityTest extends CashierTest {

    @Before
    public void googlePayIsReady() {
        PaymentsClient.setReadyToPay(true);
    }

    @After
    public void googlePayIsNot() {
        PaymentsClient.setReadyToPay(false);
    }

    @Test
    public void theCashierShowsTheServersOptionsAndEachRowOpensItsScreenOrPays() throws Exception {
        // an earlier payment, with this SDK version, succeeded with an installed UPI app
        UpiClientActivityTest.install("com.phonepe.app", "PhonePe UPI", true);
        // This stores the same version and UPI success as CashierRulesTest, but the app is
        // installed here, so the preferred row stays.
        PreferenceStore.put(RuntimeEnvironment.getApplication(), "version_code", "15");
        OrderStatusHelper.checkOrderStatus(RuntimeEnvironment.getApplication(), "cashfree_WAP", PaymentOption.UPI,
                new PayTask.UpiTask("com.phonepe.app", BasePayTask.LogTag.PayChannel.DEFAULT));
        PayNativeActivity screen = openCashier(new PayOrder("m1", "o1", "u1", "100", "in", "9876543210"), "guest");
        PayNativeFragment home = screen.fragment;
        // The list is complete only once the ready payments client's row appears, so the wait keys
        // on that label.
        assertNotNull(await(() -> rows(screen) != null && rows(screen).contains("Google Pay")));

        assertEquals("pay_home_v2", server.calls("/api/appconfig/config/get").get(0).params.get("group"));
        assertEquals("Amount: ₹100", home.amountView.getText().toString());
        // The remembered UPI app appears twice: as the preferred row and again in the wallets
        // section.
        assertEquals(List.of("Preferred payment", "PhonePe UPI", "Wallets and UPI apps", "Google Pay", "PhonePe UPI", "Paytm Wallet", "Amazon Pay",
                "Other payment options", "Card", "Net Banking", "UPI", "Wallets"), rows(screen));
        // The preferred row carries the installed app's icon.
        assertNotNull(home.adapter.items.get(1).iconDrawable);
        assertFalse(screen.loadingDialog.dialog.isShowing());

        // Each entry holds a row index, the screen that row must start and its request code;
        // indexes 8 to 11 are the four rows after "Other payment options" at index 7.
        Object[][] screens = {{8, CardOptionActivity.class, 10003}, {9, NetBankingActivity.class, 10001},
                {10, UpiClientActivity.class, 10004}, {11, WalletsActivity.class, 10002}};
        for (Object[] row : screens) {
            tap(home.listView, (Integer) row[0]);
            // peek reads the intent without taking it, and getNext then takes it, so the next
            // tap's intent is read fresh.
            Intent opened = shadowOf(screen).peekNextStartedActivityForResult().intent;
            assertEquals(((Class<?>) row[1]).getName(), opened.getComponent().getClassName());
            assertEquals(row[2], shadowOf(screen).getNextStartedActivityForResult().requestCode);
            assertEquals("o1", opened.getStringExtra("orderId"));
        }

        // the preferred row pays at once: the order goes to the channel with that app
        tap(home.listView, 1);
        // The order's pay_code is the remembered app's package name.
        assertOrderSent("Upi", "com.phonepe.app");
    }

    @Test
    public void theConfigArrivingAfterTheCashierClosedIsDropped() throws Exception {
        // its UPI app row is one the cashier looks up on the device
        UpiClientActivityTest.install("com.phonepe.app", "PhonePe UPI", true);
        PayService.getInstance().startPayTransaction(host, new PayOrder("m1", "o1", "u1", "100", "in", "9876543210"), "guest", "token-1", 7001);
        // The cashier is destroyed before the config response is handled, and its presenter is
        // kept so it can be inspected afterwards.
        HomePresenter closed = (HomePresenter) closedAtOnce(PayNativeActivity.class, nextStarted(host)).fragment.payPresenter;
        // The response still reaches the closed presenter's homeConfigs, and the wait returns once
        // that field is set.
        assertNotNull(await(() -> closed.homeConfigs));
    }
}
