/*
 * Runs the Paytm path of the pay SDK under Robolectric against an in-process StandInServer, with
 * merchant m8 given pay type paytm in setUp. Each test starts an order through PayService, drives
 * the screen the SDK opens (SimplePayActivity, or PayNativeActivity with a PayTask), then hands
 * that screen's result to PayService.onActivityResult and reads the transaction result the server
 * recorded for the order. The last test calls PaytmOrderImpl and PaytmServiceImpl directly to pin
 * how each Paytm SDK answer maps to an outcome. The Outcomes recorder collects what the host
 * hears.
 */
package com.lanreza.paysdk;

import static com.lanreza.paysdk.pay.mvp.CashierTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import app.pay.common.BasePayTask;
import app.pay.paytm.PaytmOrderImpl;
import app.pay.paytm.PaytmServiceImpl;
import impl.PayTask;

import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.mvp.main.PayNativeActivity;
import com.lanreza.paysdk.pay.mvp.simple.SimplePayActivity;
import com.lanreza.paysdk.pay.mvp.upi.UpiClientActivityTest;
import com.paytm.pgsdk.TransactionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import server.StandInServer;

/** The Paytm payment (P8): the host pays a Paytm merchant's order, the stand-in server in-process. */
@RunWith(RobolectricTestRunner.class)
public class PaytmPaymentTest {

    StandInServer server;
    Activity host;
    /**
     * JUnit makes a new test instance for each test method, so each test starts with an empty
     * recorder.
     */
    final PayServiceTest.Outcomes outcomes = new PayServiceTest.Outcomes();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start(0);
        System.setProperty("paysdk.host", server.origin());
        PaySdk.init(RuntimeEnvironment.getApplication());
        // PayService is reached through getInstance, so its orders are cleared here to keep
        // earlier tests' orders out of this one.
        PayService.getInstance().orders.clear();
        // With m8 answered paytm, startPayment lands on SimplePayActivity.
        server.pay.setPayType("m8", "paytm");
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("paysdk.host");
        server.stop();
    }

    /** The host starts paying an order of the Paytm merchant; answers the intent of the screen the SDK opened. */
    Intent startPayment(String orderId, int requestCode) throws InterruptedException {
        PayService.getInstance().startPayTransaction(host, new PayOrder("m8", orderId, "u8", "100", "in", "9876543210"),
                "guest", "token-8", requestCode);
        return await(() -> {
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            return started == null ? null : started.intent;
        });
    }

    /** Waits for the screen's result and the upload of the transaction's result, then hands the result to the host. */
    String hostHears(Activity screen, String orderId, int requestCode) throws InterruptedException {
        ShadowActivity shadow = shadowOf(screen);
        // The answer from await must be non-null, meaning the screen has set a result intent
        // before it is forwarded.
        assertNotNull(await(shadow::getResultIntent));
        PayService.onActivityResult(orderId, requestCode, shadow.getResultCode(), shadow.getResultIntent(), outcomes);
        // The server keeps each order's fields by name; RESULT is read after the host is told, and
        // await waits for the upload to arrive.
        return await(() -> server.paytm.orders.get(orderId).get("RESULT"));
    }

    @Test
    public void simplePayRunsThePaytmTransactionAndTheHostHearsItUnpaid() throws Exception {
        Intent intent = startPayment("o81", 8001);
        assertEquals(SimplePayActivity.class.getName(), intent.getComponent().getClassName());
        SimplePayActivity screen = Robolectric.buildActivity(SimplePayActivity.class, intent).setup().get();

        // The unpaid transaction ends TXN_FAILURE and reaches the host as error code 4 with
        // message not paid.
        assertEquals("TXN_FAILURE", hostHears(screen, "o81", 8001));
        assertEquals(List.of("error o81 4 not paid"), outcomes.heard);
        // The order reached the server under MID PAYTMm8.
        assertEquals("PAYTMm8", server.paytm.orders.get("o81").get("MID"));
        // The simple path never asks for payment options.
        assertTrue(server.calls("/theia/api/v2/fetchPaymentOptions").isEmpty());
    }

    @Test
    public void simplePayRecreatedWhileThePaymentRunsTellsTheHost() throws Exception {
        Intent intent = startPayment("o84", 8004);
        // The screen is brought up to resumed, so its payment is under way, before it is
        // recreated.
        ActivityController<SimplePayActivity> screen = Robolectric.buildActivity(SimplePayActivity.class, intent).create().start().resume();
        ShadowActivity recreated = shadowOf(screen.recreate().get());
        // The first instance finishes on recreate; the recreated instance's result tells the host,
        // with error code 7, that the payment began before and its result is lost.
        assertTrue(screen.get().isFinishing());
        PayService.onActivityResult("o84", 8004, recreated.getResultCode(), recreated.getResultIntent(), outcomes);
        assertEquals(List.of("error o84 7 onCreate pay started before, its result is lost"), outcomes.heard);
    }

    @Test
    public void thePaytmWalletTaskPaysAnOrderMarkedPaid() throws Exception {
        Intent intent = startPayment("o82", 8002);
        PayNativeActivity cashier = Robolectric.buildActivity(PayNativeActivity.class, intent).setup().get();
        // Marking o82 paid before the task starts makes its transaction end TXN_SUCCESS.
        TransactionManager.markPaid("o82");
        // Runs the wallet option task on the open cashier, which then sets the result that
        // hostHears forwards.
        new PayTask.OptionTask("Paytm", "1006", PaymentOption.WALLETS, BasePayTask.LogTag.PayChannel.SELECTION, null)
                .start("o82", null, cashier);

        assertEquals("TXN_SUCCESS", hostHears(cashier, "o82", 8002));
        assertEquals(List.of("success o82"), outcomes.heard);
        assertTrue(server.calls("/theia/api/v2/fetchPaymentOptions").isEmpty());
    }

    @Test
    public void thePaytmUpiTaskFetchesThePaymentOptionsAndPaysInTheChosenApp() throws Exception {
        // Registers com.example.upi under the label Example UPI through
        // UpiClientActivityTest.listNotInstalled before the cashier opens.
        UpiClientActivityTest.listNotInstalled("com.example.upi", "Example UPI");
        Intent intent = startPayment("o83", 8003);
        PayNativeActivity cashier = Robolectric.buildActivity(PayNativeActivity.class, intent).setup().get();
        new PayTask.UpiTask("com.example.upi", BasePayTask.LogTag.PayChannel.SELECTION).start("o83", null, cashier);

        // The UPI path's message joins RESPONSE_MSG, STATUS and RESPCODE; the same text is the
        // server's RESULT and the host's error message with code 4.
        String unpaid = "RESPONSE_MSG:not paid, STATUS:TXN_FAILURE, RESPCODE:227";
        assertEquals(unpaid, hostHears(cashier, "o83", 8003));
        assertEquals(List.of("error o83 4 " + unpaid), outcomes.heard);
        StandInServer.Call fetch = server.calls("/theia/api/v2/fetchPaymentOptions").get(0);
        // Unlike the wallet and simple paths, the UPI task fetches payment options, with the Paytm
        // MID and the order id in the query and the order's server-issued TOKEN as txnToken in the
        // body.
        assertEquals("mid=PAYTMm8&orderId=o83", fetch.query);
        assertTrue(fetch.body.contains("\"txnToken\":\"" + server.paytm.orders.get("o83").get("TOKEN") + "\""));
    }

    @Test
    public void theSdksResultsMapToTheOutcome() throws Exception {
        CashfreeScreensTest.ChannelOutcomes told = new CashfreeScreensTest.ChannelOutcomes();
        // The order and its service are wired by hand, with payImpl's listener set to the same
        // recorder, so both layers report into told.
        PaytmOrderImpl order = new PaytmOrderImpl(host, told);
        order.payImpl = new PaytmServiceImpl();
        order.payImpl.listener = told;
        // Each row holds the nativeSdkForMerchantMessage and response extras: a merchant message
        // means cancel, RESPCODE 01 success, 402 pending with RESPMSG, 227 error 4, and text that
        // is not JSON or both extras null error 7.
        String[][] extras = {{"onBackPressedCancelTransaction", null}, {null, "{\"RESPCODE\":\"01\",\"RESPMSG\":\"Txn Success\"}"},
                {null, "{\"RESPCODE\":\"402\",\"RESPMSG\":\"awaiting bank\"}"}, {null, "{\"RESPCODE\":\"227\",\"RESPMSG\":\"declined\"}"},
                {null, "not json"}, {null, null}};
        for (String[] extra : extras) {
            order.onActivityResult(8004, Activity.RESULT_OK, new Intent()
                    .putExtra("nativeSdkForMerchantMessage", extra[0]).putExtra("response", extra[1]));
        }
        // A cancelled result with no intent gives the callback data error.
        order.onActivityResult(8004, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("cancel", "success", "pending awaiting bank", "error 4 code:227, status:declined",
                "error 7 PaytmServiceImpl: callback paytmResponse error", "error 7 PaytmServiceImpl: callback unknown error",
                "error 7 PaytmServiceImpl: callback data error"), told.heard);

        told.heard.clear();
        // Transaction responses go straight to the service's callbackListener: TXN_SUCCESS is
        // success, PENDING pending, and TXN_FAILURE error 4, with the response fields in the
        // message when present and a fixed text otherwise.
        String[] infos = {"{\"STATUS\":\"TXN_SUCCESS\"}", "{\"STATUS\":\"PENDING\"}",
                "{\"STATUS\":\"TXN_FAILURE\",\"RESPMSG\":\"declined\",\"RESPCODE\":\"227\"}", "{\"STATUS\":\"TXN_FAILURE\"}"};
        for (String info : infos) {
            order.payImpl.callbackListener.onTransactionResponse(
                    new net.one97.paytm.nativesdk.transcation.model.TransactionInfo(new org.json.JSONObject(info)));
        }
        assertEquals(List.of("success", "pending onTranPending", "error 4 RESPONSE_MSG:declined, STATUS:TXN_FAILURE, RESPCODE:227",
                "error 4 onTransactionResponse error"), told.heard);
    }
}
