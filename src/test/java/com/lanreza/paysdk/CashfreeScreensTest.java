/*
 * Exercises each screen the cashier can open on the Cashfree channel (web checkout, UPI apps,
 * GooglePayActivity and AmazonPayActivity) under Robolectric against a StandInServer. openCashier,
 * tap and finish form one path: the host starts a payment with request code 7100, a tapped row
 * starts a screen for 9919, the screen's result is relayed to the cashier, and the cashier's
 * result is relayed to PayService.onActivityResult. Other tests drive PayCashFreeOrder directly
 * from the host through orderedChannel and opened, and check how results are mapped and what
 * fields each screen receives. setUp gives every test a fresh server and resets the static state
 * the SDK keeps.
 */
package com.lanreza.paysdk;

import static com.lanreza.paysdk.pay.mvp.CashierTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.content.DialogInterface;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.pay.cashfree.PayCashFreeOrder;
import app.pay.common.BasePayTask;

import app.pay.home.PayNativeFragment;
import app.pay.home.ResultFragment;
import app.pay.util.FastClickGuard;

import com.cashfree.pg.PaymentLauncher;
import com.cashfree.pg.R;
import com.cashfree.pg.ui.amazonpay.AmazonPayActivity;
import com.cashfree.pg.ui.gpay.GooglePayActivity;
import com.cashfree.pg.ui.upi.CFUPIPaymentActivity;
import com.cashfree.pg.ui.web_checkout.CFPaymentActivity;
import com.google.android.apps.nbu.paisa.inapp.client.api.PaymentsClient;
import com.lanreza.paysdk.pay.model.PayError;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.mvp.card.CardActivity;
import com.lanreza.paysdk.pay.mvp.upi.UpiClientActivityTest;
import com.lanreza.paysdk.pay.mvp.main.PayNativeActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import impl.PayTask;
import sdk.core.internal.bridge.js.NbBridge;
import sdk.core.internal.bridge.js.PaymentJsBridge;
import sdk.core.internal.bridge.js.SmsBridge;
import sdk.payment.core.tracking.SdkState;
import server.StandInServer;

/** P7: the cashier's rows pay on the Cashfree channel through each of its screens, up to the host. */
@RunWith(RobolectricTestRunner.class)
public class CashfreeScreensTest {

    StandInServer server;
    Activity host;
    PayNativeActivity cashier;
    /**
     * This holds the last screen started for 9919; finish hands that screen's result back under
     * the same intent.
     */
    ShadowActivity.IntentForResult screenIntent;
    /**
     * This collects, in order, what the host's callback hears during one test.
     */
    final PayServiceTest.Outcomes outcomes = new PayServiceTest.Outcomes();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, and the origin it ends up on is published as
        // paysdk.host before PaySdk.init.
        server = StandInServer.start(0);
        System.setProperty("paysdk.host", server.origin());
        // Static SDK state and the click guard's private lastClick are reset, so nothing from an
        // earlier test carries into this one.
        SdkState.instance = null;
        java.lang.reflect.Field lastClick = FastClickGuard.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.setLong(null, 0);
        PaymentsClient.setReadyToPay(false);
        PaymentsClient.approvePayments(false);
        PaySdk.init(RuntimeEnvironment.getApplication());
        PayService.getInstance().setDebug(true);
        // A plain Activity stands in as the host, so every start it makes is recorded on its
        // shadow.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("paysdk.host");
        server.stop();
    }


    /** The host starts the payment; the cashier opens with its rows. */
    void openCashier(String orderId) throws InterruptedException {
        // The request code 7100 must match the one finish passes to PayService.onActivityResult.
        PayService.getInstance().startPayTransaction(host, new PayOrder("m1", orderId, "u1", "100", "in", "9876543210"),
                "guest", "token-1", 7100);
        // Robolectric only records the start, so the cashier is built from the recorded intent.
        Intent intent = await(() -> shadowOf(host).getNextStartedActivityForResult()).intent;
        cashier = Robolectric.buildActivity(PayNativeActivity.class, intent).setup().get();
        assertNotNull(await(() -> cashier.fragment.adapter.getItemCount() > 0));
    }

    /** Taps the cashier's row of the code, and builds the Cashfree screen it opens for 9919. */
    <T extends Activity> ActivityController<T> tap(String code, Class<T> screen) throws InterruptedException {
        PayNativeFragment home = cashier.fragment;
        // Returns null while no row has the code, and the row's index once one does.
        Integer row = await(() -> {
            for (int i = 0; i < home.adapter.items.size(); i++) {
                if (code.equals(home.adapter.items.get(i).code)) {
                    return i;
                }
            }
            return null;
        });
        // Without measuring and laying out the list, it binds no view holders and the click below
        // has nothing to hit. A height of 4000 lets all rows be laid out.
        home.listView.measure(0, 0);
        home.listView.layout(0, 0, 1080, 4000);
        home.listView.findViewHolderForAdapterPosition(row).itemView.performClick();
        screenIntent = await(() -> shadowOf(cashier).getNextStartedActivityForResult());
        assertEquals(screen.getName(), screenIntent.intent.getComponent().getClassName());
        assertEquals(9919, screenIntent.requestCode);
        // setup takes the screen through create, start and resume, the same as a launch would.
        return Robolectric.buildActivity(screen, screenIntent.intent).setup();
    }

    /** The screen's result goes back to the cashier, whose own result the host hands to its callback. */
    String finish(Activity screen, String orderId) throws InterruptedException {
        assertNotNull(await(screen::isFinishing));
        // The screen's result code and intent reach the cashier as its onActivityResult for the
        // recorded request.
        shadowOf(cashier).receiveResult(screenIntent.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        String uploaded = await(() -> {
            // Uploaded results are keyed by the channel's order id, which is "cashfree_" plus the
            // host's id; for example "o1" becomes "cashfree_o1".
            Map<String, String> result = server.pay.transactionResults.get("cashfree_" + orderId);
            return result == null ? null : result.get("txStatus");
        });
        PayService.onActivityResult(orderId, 7100, shadowOf(cashier).getResultCode(), shadowOf(cashier).getResultIntent(), outcomes);
        return uploaded;
    }

    static String fetch(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // With a form, setDoOutput turns the request into a POST carrying the form body; without
        // one, the request is a GET.
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Plays the WebView: posts the loaded form and hands the page's outcome to its JS bridge. */
    static void browse(CFPaymentActivity page) throws Exception {
        // This mimics the WebView: it reads the form the page loaded, posts it to its action, and
        // passes the outcome the response script reports to the page's JS bridge.
        ShadowWebView web = shadowOf(page.webView);
        String html = await(() -> web.getLastLoadDataWithBaseURL()).data;
        Matcher action = Pattern.compile("action=\"([^\"]*)\"").matcher(html);
        assertTrue(action.find());
        StringBuilder form = new StringBuilder();
        // Field values are HTML-escaped, so "&amp;" is turned back into "&" before URL encoding.
        // Pairs are joined with "&", and no separator goes before the first pair.
        Matcher field = Pattern.compile("name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(html);
        while (field.find()) {
            form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(field.group(1), "UTF-8")).append('=')
                    .append(URLEncoder.encode(field.group(2).replace("&amp;", "&"), "UTF-8"));
        }
        // The response's script calls onPaymentResult with a JavaScript string literal.
        Matcher result = Pattern.compile("onPaymentResult\\((.*)\\);").matcher(fetch(action.group(1), form.toString()));
        assertTrue(result.find());
        ((PaymentJsBridge) web.getJavascriptInterface("PaymentJSInterface")).onPaymentResult(new JSONArray("[" + result.group(1) + "]").getString(0));
    }

    /** A new card entered in the cashier's card screen (opened as its card list opens it). */
    @Test
    public void aNewCardPaysInTheWebCheckout() throws Exception {
        openCashier("o1");
        // The card screen is built directly with action 2 and the order id, the way the card list
        // opens it.
        CardActivity card = Robolectric.buildActivity(CardActivity.class, new Intent(cashier, CardActivity.class)
                .putExtra("orderId", "o1").putExtra("action", 2)).setup().get();
        card.cardNumberInput.setText("4111 1111 1111 1111");
        card.cardNameInput.setText("Asha Rao");
        card.expiryInput.setText("12/30");
        card.cvvInput.setText("123");
        card.submitButton.performClick();
        // The card screen's submit starts the web checkout for 9919, and that start is recorded on
        // the cashier.
        screenIntent = await(() -> shadowOf(cashier).getNextStartedActivityForResult());
        assertEquals(9919, screenIntent.requestCode);
        CFPaymentActivity page = Robolectric.buildActivity(CFPaymentActivity.class, screenIntent.intent).setup().get();
        // The order is marked paid before the form is posted, so the checkout response reports
        // success.
        server.markPaid("o1");
        browse(page);
        assertEquals("SUCCESS", finish(page, "o1"));
        // The posted form carries the card number with its spaces removed and the expiry split
        // into month and year.
        Map<String, String> posted = server.calls("/billpay/checkout/post/submit").get(0).params;
        assertEquals(List.of("card", "4111111111111111", "12", "30", "Asha Rao", "123"), List.of(posted.get("paymentOption"),
                posted.get("card_number"), posted.get("card_expiryMonth"), posted.get("card_expiryYear"), posted.get("card_holder"), posted.get("card_cvv")));
        assertEquals(List.of("success o1"), outcomes.heard);
        assertEquals(ResultFragment.ResultState.SUCCESSFUL, cashier.resultFragment.resultState);
        // No log message may contain the full card number.
        for (ShadowLog.LogItem log : ShadowLog.getLogs()) {
            assertFalse(log.msg, log.msg.contains("4111111111111111"));
        }
    }

    @Test
    public void aUpiAppRowPaysInTheChosenApp() throws Exception {
        UpiClientActivityTest.install("com.phonepe.app", "com.phonepe.app", true);
        openCashier("o2");
        // A UPI app row's code is its package name.
        ActivityController<CFUPIPaymentActivity> controller = tap("com.phonepe.app", CFUPIPaymentActivity.class);
        CFUPIPaymentActivity screen = controller.get();
        // Because the row names a package, the screen starts that app itself, with no tap on a
        // sheet.
        ShadowActivity.IntentForResult app = await(() -> shadowOf(screen).getNextStartedActivityForResult());
        assertEquals("com.phonepe.app", app.intent.getComponent().getPackageName());
        assertTrue(app.intent.getDataString().startsWith("upi://pay?pa=stand-in@upi"));
        server.markPaid("o2");
        // Pausing, delivering the result and then resuming mimics leaving for the app and coming
        // back to the screen.
        controller.pause();
        // The app answers in its query-string form, with txnId and Status.
        shadowOf(screen).receiveResult(app.intent, Activity.RESULT_OK, new Intent().putExtra("response", "txnId=T2&Status=SUCCESS"));
        controller.resume();
        assertEquals("SUCCESS", finish(screen, "o2"));
        assertEquals("com.phonepe.app", server.calls("/api/v2/upi/select").get(0).params.get("selectedApp"));
        assertEquals(List.of("success o2"), outcomes.heard);
    }

    @Test
    public void theGooglePayRowCancelsWhenThePaymentIsNotApproved() throws Exception {
        // The client reports ready, but approvePayments stays false from setUp.
        PaymentsClient.setReadyToPay(true);
        openCashier("o3");
        GooglePayActivity screen = tap("1009", GooglePayActivity.class).get();
        // A payment that is not approved ends as CANCELLED.
        assertEquals("CANCELLED", finish(screen, "o3"));
        // The screen first calls provider init with GPAY.
        assertEquals("GPAY", server.calls("/api/v2/provider/init").get(0).params.get("provider"));
        assertEquals(List.of("cancel o3"), outcomes.heard);
        // After a cancel, the cashier's result screen stays PENDING, and the host hears cancel.
        assertEquals(ResultFragment.ResultState.PENDING, cashier.resultFragment.resultState);
    }

    @Test
    public void theAmazonPayRowPaysInTheBrowser() throws Exception {
        openCashier("o4");
        ActivityController<AmazonPayActivity> controller = tap("1007", AmazonPayActivity.class);
        AmazonPayActivity screen = controller.get();
        ShadowActivity.IntentForResult browser = await(() -> shadowOf(screen).getNextStartedActivityForResult());
        assertEquals(server.origin() + "/billpay/checkout/amazonpay/init?appId=stand-in-app&transactionId=cashfree_o4-amazon",
                browser.intent.getDataString());
        server.markPaid("o4");
        // Loading that page after markPaid shows the order as paid.
        assertTrue(fetch(browser.intent.getDataString(), null).contains("cashfree_o4 paid"));
        // The browser comes back with RESULT_CANCELED and no data, but the result is still
        // SUCCESS.
        shadowOf(screen).receiveResult(browser.intent, Activity.RESULT_CANCELED, null);
        assertEquals("SUCCESS", finish(screen, "o4"));
        assertEquals(List.of("success o4"), outcomes.heard);
    }

    /** The channel's outcomes, as the order's handler hears them. */
    static class ChannelOutcomes implements c.a.a.h.pay.PayCallback {
        final List<String> heard = new ArrayList<>();

        @Override
        public void onSuccess() {
            heard.add("success");
        }

        @Override
        public void onCancel() {
            heard.add("cancel");
        }

        @Override
        public void onError(PayError error) {
            // An error is recorded as its code followed by its message.
            heard.add("error " + error.getCode() + " " + error.getMsg());
        }

        @Override
        public void onPending(String msg) {
            heard.add("pending " + msg);
        }
    }

    @Test
    public void theScreensTxStatusDecidesTheChannelsOutcome() {
        ChannelOutcomes channel = new ChannelOutcomes();
        PayCashFreeOrder order = new PayCashFreeOrder(host, channel);
        // Each pair is a txStatus and a txMsg; null leaves the message out.
        String[][] results = {{"SUCCESS", null}, {"FAILED", "card declined"}, {"FAILED", null}, {"CANCELLED", null},
                {"PENDING", null}, {"FLAGGED", "under review"}, {"USER_DROPPED", null}};
        for (String[] result : results) {
            order.onActivityResult(9919, Activity.RESULT_OK, new Intent().putExtra("txStatus", result[0]).putExtra("txMsg", result[1]));
        }
        // A null result intent on 9919 is reported as error 7.
        order.onActivityResult(9919, Activity.RESULT_OK, null);
        // A result on any request code other than 9919 is not reported; eight calls were heard,
        // not nine.
        order.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("txStatus", "SUCCESS"));
        // Traced mapping: SUCCESS gives success. FAILED gives error 4 with the message, or
        // "transaction fail." when there is none. CANCELLED gives cancel. PENDING and FLAGGED give
        // pending with the message, or "transaction pending.". Any other status gives error 7 with
        // the status after "unknown err. :".
        assertEquals(List.of("success", "error 4 card declined", "error 4 transaction fail.", "cancel", "pending transaction pending.",
                "pending under review", "error 7 unknown err. :USER_DROPPED", "error 7 PayCashFreeOrder. onActivityResult data is null."),
                channel.heard);
    }

    /** A Cashfree channel whose order the stand-in created (pay/order). */
    PayCashFreeOrder orderedChannel(String orderId, ChannelOutcomes channel) throws InterruptedException {
        PayOrder payOrder = new PayOrder("m1", orderId, "u1", "100", "in", "9876543210");
        payOrder.setUserSource("guest");
        payOrder.setToken("token-1");
        PayCashFreeOrder order = new PayCashFreeOrder(host, channel);
        order.execute(payOrder, null);
        // payImpl is set once the order exists, and the pay methods below need it.
        assertNotNull(await(() -> order.payImpl));
        return order;
    }

    String opened() throws InterruptedException {
        ShadowActivity.IntentForResult started = await(() -> shadowOf(host).getNextStartedActivityForResult());
        // Returns the class of the next screen the host started, or null when nothing was started.
        return started == null ? null : started.intent.getComponent().getClassName();
    }

    @Test
    public void eachWayOfPayingHandsItsFieldsToItsScreen() throws Exception {
        UpiClientActivityTest.install("in.org.npci.upiapp", "in.org.npci.upiapp", true);
        ChannelOutcomes channel = new ChannelOutcomes();
        PayCashFreeOrder order = orderedChannel("o5", channel);
        // This is the live session map the channel writes before each screen starts, so it shows
        // what each screen was given.
        Map<String, String> session = PaymentLauncher.getInstance().paymentData.store.values;

        // A saved card is sent by its card id and CVV.
        PayTask.CardTask saved = new PayTask.CardTask("Asha Rao", null, null, null, "123");
        saved.cardId = "card-7";
        order.payCard(saved);
        assertEquals(CFPaymentActivity.class.getName(), opened());
        // The session's orderId is the prefixed "cashfree_o5".
        assertEquals(List.of("savedCard", "card-7", "123", "cashfree_o5"),
                List.of(session.get("paymentOption"), session.get("card_id"), session.get("card_cvv"), session.get("orderId")));

        // A net banking option passes its code, 3044, through unchanged.
        order.payOption(new PayTask.OptionTask("SBI", "3044", PaymentOption.NET_BANKING, BasePayTask.LogTag.PayChannel.DEFAULT, ""));
        assertEquals(CFPaymentActivity.class.getName(), opened());
        assertEquals(List.of("nb", "3044"), List.of(session.get("paymentOption"), session.get("paymentCode")));
        // The wallet code 1001 is sent as 4001.
        order.payOption(new PayTask.OptionTask("Freecharge", "1001", PaymentOption.WALLETS, BasePayTask.LogTag.PayChannel.DEFAULT, ""));
        assertEquals(CFPaymentActivity.class.getName(), opened());
        assertEquals(List.of("wallet", "4001"), List.of(session.get("paymentOption"), session.get("paymentCode")));
        // An unknown wallet code and a UPI package that is not installed each report error 6.
        // Neither starts a screen, since the next opened() returns the UPI screen.
        order.payOption(new PayTask.OptionTask("Unknown", "1999", PaymentOption.WALLETS, BasePayTask.LogTag.PayChannel.DEFAULT, ""));
        order.payUpi(new PayTask.UpiTask("com.unknown.upi", BasePayTask.LogTag.PayChannel.DEFAULT));

        // An empty package opens the UPI screen with upi as the payment mode and no client
        // package, which reads back as "null".
        order.payUpi(new PayTask.UpiTask("", BasePayTask.LogTag.PayChannel.DEFAULT));
        assertEquals(CFUPIPaymentActivity.class.getName(), opened());
        assertEquals(List.of("upi", "null"), List.of(session.get("paymentModes"), String.valueOf(session.get("upiClientPackage"))));
        // An installed package is passed to the screen as upiClientPackage.
        order.payUpi(new PayTask.UpiTask("in.org.npci.upiapp", BasePayTask.LogTag.PayChannel.DEFAULT));
        assertEquals(CFUPIPaymentActivity.class.getName(), opened());
        assertEquals("in.org.npci.upiapp", session.get("upiClientPackage"));
        assertEquals(List.of("error 6 CashFreeServiceImpl. err no support error:Unknown",
                "error 6 CashFreeServiceImpl. err can not find upi client."), channel.heard);
    }

    @Test
    public void theUpiScreenListsTheAppsAndReadsTheirAnswers() throws Exception {
        for (String app : new String[] {"in.org.npci.upiapp", "com.whatsapp", "com.example.upi"}) {
            UpiClientActivityTest.install(app, app, true);
        }
        // An empty package makes the screen show its sheet of apps.
        orderedChannel("o6", new ChannelOutcomes()).payUpi(new PayTask.UpiTask("", BasePayTask.LogTag.PayChannel.DEFAULT));
        Intent intent = await(() -> shadowOf(host).getNextStartedActivityForResult()).intent;
        // Each row gives the app to tap, its raw answer, and the expected txStatus and txMsg.
        String[][] answers = {{"in.org.npci.upiapp", "txnId=T6&Status=FAILURE", "FAILED Payment failed in UPI app"},
                {"in.org.npci.upiapp", "Status=FAILURE", "CANCELLED Payment cancelled by user"},
                {"com.example.upi", "Status=FAILURE", "FAILED not paid"}};
        for (String[] answer : answers) {
            // A fresh screen is built from the same intent for each answer.
            ActivityController<CFUPIPaymentActivity> controller = Robolectric.buildActivity(CFUPIPaymentActivity.class, intent).setup();
            CFUPIPaymentActivity screen = controller.get();
            ListView list = await(() -> screen.bottomSheet).findViewById(R.id.listViewBtmSheet);
            List<String> apps = new ArrayList<>();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                apps.add(((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName);
            }
            // Only two of the three installed packages are listed, in this order.
            assertEquals(List.of("com.example.upi", "in.org.npci.upiapp"), apps);
            list.performItemClick(null, apps.indexOf(answer[0]), 0);
            ShadowActivity.IntentForResult app = await(() -> shadowOf(screen).getNextStartedActivityForResult());
            assertEquals(answer[0], app.intent.getComponent().getPackageName());
            controller.pause();
            // A package in AppRegistry.knownPackages that answers with a txnId gives FAILED. The
            // same package answering without one gives CANCELLED. A package not in that set
            // answering without one gives FAILED "not paid".
            shadowOf(screen).receiveResult(app.intent, Activity.RESULT_OK, new Intent().putExtra("response", answer[1]));
            controller.resume();
            assertNotNull(await(screen::isFinishing));
            Intent result = shadowOf(screen).getResultIntent();
            assertEquals(answer[2], result.getStringExtra("txStatus") + " " + result.getStringExtra("txMsg"));
        }
    }

    static EditText inputOf(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        // Searches depth-first for the first EditText, and returns null when the tree has none.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = inputOf(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void theCheckoutPageGetsItsCustomerIdAndOtpPanels() throws Exception {
        orderedChannel("o7", new ChannelOutcomes())
                .payOption(new PayTask.OptionTask("SBI", "3044", PaymentOption.NET_BANKING, BasePayTask.LogTag.PayChannel.DEFAULT, ""));
        Intent intent = await(() -> shadowOf(host).getNextStartedActivityForResult()).intent;
        String[] remembered = new String[2];
        // The same page is visited twice, to check what the first visit's remembered customer id
        // changes on the second.
        for (int visit = 0; visit < 2; visit++) {
            CFPaymentActivity page = Robolectric.buildActivity(CFPaymentActivity.class, intent).setup().get();
            ShadowWebView web = shadowOf(page.webView);
            assertNotNull(await(web::getLastLoadDataWithBaseURL));
            // Loading a bank URL sets the page URL that the remembered id is stored under.
            page.webView.loadUrl("https://bank.example/netbanking/login.html");
            PaymentJsBridge bridge = (PaymentJsBridge) web.getJavascriptInterface("PaymentJSInterface");
            bridge.showCustIdUI("Customer ID");
            CheckBox remember = await(() -> page.otpFragment == null ? null : page.otpFragment.rememberCheckBox);
            // This captures the checkbox text, its checked state and the last script the page ran.
            remembered[visit] = remember.getText() + " " + remember.isChecked() + " " + web.getLastEvaluatedJavascript();
            remember.setChecked(true);
            ((NbBridge) web.getJavascriptInterface("NBBridge")).onCustIDValueChange("C42");
            // Logging in with "remember" checked saves the id.
            bridge.loginTriggered();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // On the first visit the box is unchecked and no script has run.
        assertEquals("Remember Customer ID false null", remembered[0]);
        // On the second visit the box starts checked and the page runs handleCustId with the saved
        // id and the page URL.
        assertEquals("Remember Customer ID true  handleCustId(\"C42\", \"https:\\/\\/bank.example\\/netbanking\\/login.html\");", remembered[1]);
        // The id is stored under "NB:" plus the login URL without its last path segment.
        assertEquals("C42", PaymentLauncher.getInstance().paymentData.store.values.get("NB:https://bank.example/netbanking"));

        CFPaymentActivity page = Robolectric.buildActivity(CFPaymentActivity.class, intent).setup().get();
        assertNotNull(await(() -> shadowOf(page.webView).getLastLoadDataWithBaseURL()));
        ((SmsBridge) shadowOf(page.webView).getJavascriptInterface("SMSBridge")).showOtpUI(6, 4);
        // Idling 200 ms lets the OTP panel settle before the customer id panel is asked for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((PaymentJsBridge) shadowOf(page.webView).getJavascriptInterface("PaymentJSInterface")).showCustIdUI("Customer ID");
        assertNotNull(await(() -> page.otpFragment));
        AlertDialog sheet = (AlertDialog) page.otpSheet.getDialog();
        // The OTP is typed into the first input found in the sheet's dialog.
        inputOf(sheet.getWindow().getDecorView()).setText("123456");
        sheet.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming sends the OTP to the page as handleOTP and leaves no sheet showing.
        assertEquals("handleOTP(\"123456\")", shadowOf(page.webView).getLastEvaluatedJavascript());
        assertFalse(page.sheetShown);
    }
}
