package com.lanreza.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import app.pay.home.PayNativeFragment;

import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;
import com.lanreza.paysdk.pay.mvp.CashierTest;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.mvp.main.PayNativeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.Map;

import sdk.core.internal.bridge.js.PaymentJsBridge;

/** P7: a wallet row of the cashier pays on the Cashfree channel, and its result reaches the host. */
@RunWith(RobolectricTestRunner.class)
public class CashfreePaymentTest {

    PayServiceTest.StandIn server;
    Activity host;

    @Before
    public void setUp() throws Exception {
        server = new PayServiceTest.StandIn();
        System.setProperty("paysdk.host", (String) server.call(server.server, "origin"));
        PaySdk.init(RuntimeEnvironment.getApplication());
        PayService.getInstance().setDebug(true);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("paysdk.host");
        server.call(server.server, "stop");
    }

    static ShadowActivity.IntentForResult started(Activity activity) throws InterruptedException {
        // Polls through CashierTest.await for the next activity started for a result on the given
        // activity's shadow.
        return CashierTest.await(() -> shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aWalletRowPaysThroughCashfreeAndTheResultReachesTheHost() throws Exception {
        PayService.getInstance().startPayTransaction(host, new PayOrder("m1", "o9", "u1", "100", "in", "9876543210"),
                "guest", "token-1", 7009);
        // Robolectric records the start instead of running it, so the cashier is built from the
        // recorded intent.
        PayNativeActivity cashier = Robolectric.buildActivity(PayNativeActivity.class, started(host).intent).setup().get();
        PayNativeFragment home = cashier.fragment;
        assertNotNull(CashierTest.await(() -> home.adapter.getItemCount() > 0 ? home : null));
        // The list has to be measured and laid out before findViewHolderForAdapterPosition can
        // return a holder to click.
        home.listView.measure(0, 0);
        home.listView.layout(0, 0, 1080, 4000);
        int row = 0;
        // The loop has no bound, so if no row has code "1006", items.get throws and the test
        // fails.
        while (!"1006".equals(home.adapter.items.get(row).code)) {
            row++;
        }
        home.listView.findViewHolderForAdapterPosition(row).itemView.performClick();

        ShadowActivity.IntentForResult checkout = started(cashier);
        assertEquals(CFPaymentActivity.class.getName(), checkout.intent.getComponent().getClassName());
        assertEquals(9919, checkout.requestCode);
        Map<String, String> order = server.calls("/api/pay/pay/order").get(0);
        assertNotNull(order.get("request_data"));

        // The checkout page reports the payment through its JS bridge.
        CFPaymentActivity page = Robolectric.buildActivity(CFPaymentActivity.class, checkout.intent).setup().get();
        // The order id in the result is "cashfree_" followed by the host's "o9".
        new PaymentJsBridge(page).onPaymentResult("{\"orderId\":\"cashfree_o9\",\"txStatus\":\"FAILED\",\"txMsg\":\"not paid\"}");
        // Idling the main looper lets the work the bridge posted run, so the page has its result
        // set before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(cashier).receiveResult(checkout.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        List<Map<String, String>> uploaded = CashierTest.await(() -> server.calls("/api/pay/pay/send_tran_param").isEmpty()
                ? null : server.calls("/api/pay/pay/send_tran_param"));
        assertEquals("FAILED", uploaded.get(0).get("txStatus"));
        assertEquals("cashfree_o9", uploaded.get(0).get("order_id"));
        PayServiceTest.Outcomes outcomes = new PayServiceTest.Outcomes();
        // The 7009 here must match the request code the host used to start the payment.
        PayService.onActivityResult("o9", 7009, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent(), outcomes);
        // The expected line is the order id, error code 4 and the txMsg the bridge sent.
        assertEquals(List.of("error o9 4 not paid"), outcomes.heard);
    }
}
