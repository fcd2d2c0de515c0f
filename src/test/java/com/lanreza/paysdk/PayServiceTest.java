/*
 * Drives the host-facing pay SDK under Robolectric against an in-process StandInServer. Each test
 * starts a new server, points the paysdk.host property at its origin, initialises PaySdk and opens
 * a bare host Activity. Payments start through PayService.startPayTransaction and are checked by
 * the activity the host is asked to start for result, while StandIn reads back the form parameters
 * each server path received. Outcomes travel the other way: a cashier screen's result code and
 * intent go to PayService.onActivityResult and are recorded by Outcomes.
 */
package com.lanreza.paysdk;

import static com.lanreza.paysdk.pay.mvp.CashierTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.mvp.main.PayNativeActivity;
import com.lanreza.paysdk.pay.mvp.simple.SimplePayActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Supplier;

/** The host's calls to the pay SDK: PaySdk.init, PayService, the stand-in backend in-process. */
@RunWith(RobolectricTestRunner.class)
public class PayServiceTest {

    /** The stand-in server (stubs/server, default package), reached by reflection. */
    static class StandIn {
        /**
         * The StandInServer returned by its static start method, handled only as an Object and
         * reached through reflection.
         */
        final Object server;

        StandIn() throws Exception {
            // Loads the class by name and invokes its static start(int) with 0; the null receiver
            // works only because start is static.
            server = Class.forName("server.StandInServer").getMethod("start", int.class).invoke(null, 0);
        }

        /**
         * Invokes the first public method of target's class whose name and parameter count match;
         * argument types are not compared, so overloads of the same arity are not told apart. Any
         * failure, a missing method included, is rethrown as IllegalStateException wrapping the
         * cause, so callers need no checked exceptions.
         */
        Object call(Object target, String method, Object... args) {
            try {
                for (java.lang.reflect.Method m : target.getClass().getMethods()) {
                    if (m.getName().equals(method) && m.getParameterCount() == args.length) {
                        return m.invoke(target, args);
                    }
                }
                throw new NoSuchMethodException(method);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        /** The form parameters of each request a path got. */
        @SuppressWarnings("unchecked")
        List<java.util.Map<String, String>> calls(String path) {
            List<java.util.Map<String, String>> params = new ArrayList<>();
            // Iterates over a copy of the list the server returns, then reads each record's public
            // params field reflectively.
            for (Object call : new ArrayList<>((List<Object>) call(server, "calls", path))) {
                try {
                    params.add((java.util.Map<String, String>) call.getClass().getField("params").get(call));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
            return params;
        }

        /**
         * Reaches the server's public pay field and calls setPayType(mid, payType), which changes
         * how later payments for that mid are routed.
         */
        void setPayType(String mid, String payType) throws ReflectiveOperationException {
            call(server.getClass().getField("pay").get(server), "setPayType", mid, payType);
        }
    }

    StandIn server;
    Activity host;

    @Before
    public void setUp() throws Exception {
        server = new StandIn();
        // The origin is set as paysdk.host before PaySdk.init and cleared in tearDown, so the
        // SDK's requests land on this test's server, as the call records later show.
        System.setProperty("paysdk.host", (String) server.call(server.server, "origin"));
        PaySdk.init(RuntimeEnvironment.getApplication());
        PayService.getInstance().setDebug(true);
        // A plain Activity built through its full lifecycle serves as the host that starts the
        // SDK's screens for result.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("paysdk.host");
        server.call(server.server, "stop");
    }


    /**
     * Starts the transaction with user source guest and token-1, then waits until the host has
     * started an activity for result and returns its intent. The supplier answers null while
     * nothing has started, which keeps await polling.
     */
    Intent startPayment(PayOrder order, int requestCode) throws InterruptedException {
        PayService.getInstance().startPayTransaction(host, order, "guest", "token-1", requestCode);
        return await(() -> {
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            return started == null ? null : started.intent;
        });
    }

    @Test
    public void startPaymentAsksThePayTypeAndOpensTheChannelsScreen() throws Exception {
        // m1 has no pay type set on the server, so the cashier PayNativeActivity opens with the
        // order as its payOrder extra.
        Intent cashier = startPayment(new PayOrder("m1", "o1", "u1", "100", "in", "9876543210"), 7001);
        assertEquals(PayNativeActivity.class.getName(), cashier.getComponent().getClassName());
        assertEquals("o1", ((PayOrder) cashier.getParcelableExtra("payOrder")).getmOrderId());
        // The SDK asked get_pay_type_v2 with the order's mid before choosing the screen.
        assertEquals("m1", server.calls("/api/pay/pay/get_pay_type_v2").get(0).get("mid"));

        // Once m2's pay type is paytm, the same call opens SimplePayActivity instead.
        server.setPayType("m2", "paytm");
        Intent simple = startPayment(new PayOrder("m2", "o2", "u1", "100", "in", "9876543210"), 7002);
        assertEquals(SimplePayActivity.class.getName(), simple.getComponent().getClassName());

        // Each row holds mid, country, user source and the expected toast: an empty mid, the
        // unknown source nobody and country us are each refused.
        String[][] bad = {{"", "in", "guest", "The mid can not be empty."},
                {"m1", "in", "nobody", "The user source value is invalid"},
                {"m1", "us", "guest", "The country value is invalid"}};
        for (String[] field : bad) {
            PayService.getInstance().startPayTransaction(host, new PayOrder(field[0], "o3", "u1", "100", field[1], "9876543210"),
                    field[2], "token-1", 7003);
            // Idling the main looper lets the posted toast show before its text is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(field[3], ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(host).getNextStartedActivityForResult());
        }
        // Still two pay-type requests, from o1 and o2: the refused orders send no request and
        // start no screen.
        assertEquals(2, server.calls("/api/pay/pay/get_pay_type_v2").size());
    }

    @Test
    public void withoutTheServerTheHistoryOrTheRegionDefaultDecides() throws Exception {
        server.setPayType("m6", "paytm");
        // This first payment for m6, answered paytm by the server, is what the later offline call
        // must recall; its intent is not inspected.
        startPayment(new PayOrder("m6", "o6", "u1", "100", "in", "9876543210"), 7006);
        // With the server stopped, no pay-type request can be answered.
        server.call(server.server, "stop");

        // o7 of m6 still opens SimplePayActivity, matching the paytm answer given earlier.
        Intent fromHistory = startPayment(new PayOrder("m6", "o7", "u1", "100", "in", "9876543210"), 7007);
        assertEquals(SimplePayActivity.class.getName(), fromHistory.getComponent().getClassName());
        // m7 was never answered before, so with country in it falls to PayNativeActivity.
        Intent regionDefault = startPayment(new PayOrder("m7", "o8", "u1", "100", "in", "9876543210"), 7008);
        assertEquals(PayNativeActivity.class.getName(), regionDefault.getComponent().getClassName());
    }

    /** Records the host's PayCallback. */
    static class Outcomes implements PayCallback {
        /**
         * Each callback appends one line: the kind, the order id, and for errors the code and
         * message, e.g. error o4 5 server error.
         */
        final List<String> heard = new ArrayList<>();

        @Override
        public void onSuccess(String orderId) {
            heard.add("success " + orderId);
        }

        @Override
        public void onCancel(String orderId) {
            heard.add("cancel " + orderId);
        }

        @Override
        public void onError(String orderId, PayError error) {
            heard.add("error " + orderId + " " + error.getCode() + " " + error.getMsg());
        }

        @Override
        public void onFailed(String orderId, String reason) {
            heard.add("failed " + orderId + " " + reason);
        }
    }

    @Test
    public void theCashiersOutcomeReachesTheHostsCallback() throws Exception {
        // All four screens are built from this one intent; each is a fresh PayNativeActivity that
        // reports one outcome and sets its result.
        Intent cashier = startPayment(new PayOrder("m1", "o4", "u1", "100", "in", "9876543210"), 7004);
        Outcomes outcomes = new Outcomes();
        for (int outcome = 0; outcome < 4; outcome++) {
            PayNativeActivity screen = Robolectric.buildActivity(PayNativeActivity.class, cashier).setup().get();
            switch (outcome) {
                case 0: screen.onSuccess("o4"); break;
                case 1: screen.onFailed("o4", "declined"); break;
                case 2: screen.onCancel("o4"); break;
                default: screen.onError("o4", new PayError(5, "server error")); break;
            }
            ShadowActivity shadow = shadowOf(screen);
            // The screen's result code and intent, read from its shadow, go to the static
            // onActivityResult with the original request code 7004; the expected list shows each
            // outcome reaching the matching callback in order.
            PayService.onActivityResult("o4", 7004, shadow.getResultCode(), shadow.getResultIntent(), outcomes);
        }
        assertEquals(List.of("success o4", "failed o4 declined", "cancel o4", "error o4 5 server error"), outcomes.heard);
    }

    String loggedEvent(String actionCode) throws InterruptedException {
        return await(() -> {
            // Each /log request carries its event as Base64 in log_data; decoded as UTF-8 it is
            // JSON text, matched by a substring on action_code. Returning null keeps await polling
            // until the upload arrives.
            for (java.util.Map<String, String> call : server.calls("/log")) {
                String event = new String(Base64.getDecoder().decode(call.get("log_data")), StandardCharsets.UTF_8);
                if (event.contains("\"action_code\":\"" + actionCode + "\"")) {
                    return event;
                }
            }
            return null;
        });
    }

    @Test
    public void payAnalyticsReachTheLogServer() throws Exception {
        // Both reports are for order o5; the issued report must carry click-9 as its click_id.
        PayService.getInstance().reportPayButtonClick(host, "m1", "o5", "u1");
        PayService.getInstance().reportPaySuccessIssued(host, "m1", "o5", "u1", "click-9");
        String click = loggedEvent("pay_btn_click");
        assertNotNull(click);
        assertTrue(click.contains("\"m_order_id\":\"o5\""));
        String issued = loggedEvent("pay_suc_issued");
        assertNotNull(issued);
        assertTrue(issued.contains("\"click_id\":\"click-9\""));
    }
}
