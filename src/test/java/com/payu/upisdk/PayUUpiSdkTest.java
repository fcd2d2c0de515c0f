/*
 * Runs the UPI SDK against a local server on a free port, named through the paysdk.host system
 * property, with two UPI apps installed. Each test starts a payment or a check from a plain host
 * activity and builds PaymentResponseUpiSdkActivity from the intent the host started. It then
 * pumps the main looper until something is recorded in heard. The typed PayUUPICallback and the
 * proxy handler given to UpiWrapper both write into that one list, so the assertions read a single
 * ordered record of everything reported. setUp clears the SDK's available payment types, so that
 * state left by an earlier test does not carry over.
 */
package com.payu.upisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import server.StandInServer;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;


import androidx.fragment.app.DialogFragment;

import com.lanreza.paysdk.pay.mvp.upi.UpiClientActivityTest;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.R;
import com.payu.upisdk.Upi;
import com.payu.upisdk.UpiSdkConfig;
import com.payu.upisdk.UpiWrapper;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import com.payu.upisdk.upi.UpiWebBridge;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkActivity;
import com.payu.upisdk.upiintent.UpiApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PayUUpiSdkTest {

    private StandInServer server;
    /**
     * Each entry is a method name and its arguments; the callback joins them with spaces, while
     * the proxy formats them as an array, hence "isPaymentOptionAvailable true UPI_COLLECT"
     * against "isPaymentOptionAvailable [true, INTENT]".
     */
    private final List<String> heard = new ArrayList<>();
    private final PayUUPICallback callback = new PayUUPICallback() {
        @Override
        public void onPaymentSuccess(String payuResult, String merchantResponse) {
            heard.add("onPaymentSuccess " + payuResult);
        }

        @Override
        public void onPaymentFailure(String payuResult, String merchantResponse) {
            heard.add("onPaymentFailure " + payuResult);
        }

        @Override
        public void isPaymentOptionAvailable(boolean isAvailable, PaymentOption paymentOption) {
            heard.add("isPaymentOptionAvailable " + isAvailable + " " + paymentOption);
        }
    };
    /** What a listener behind UpiWrapper hears: the method and its arguments. */
    private final InvocationHandler listener = (proxy, method, args) -> {
        heard.add(method.getName() + " " + Arrays.toString(args));
        // A null return fits void listener methods; a proxied method with a primitive return type
        // would throw on it.
        return null;
    };

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server pick a free port, and origin() gives the address the SDK is then
        // pointed at.
        server = StandInServer.start(0);
        System.setProperty("paysdk.host", server.origin());
        // Clearing the singleton's list stops types registered in an earlier test from changing
        // the availability answers here.
        UpiSdkConfig.SINGLETON.availablePaymentTypes.clear();
        // Both apps view upi: links, and each is labelled with its own package name.
        UpiClientActivityTest.install("com.example.upi", "com.example.upi", true);
        UpiClientActivityTest.install("com.phonepe.app", "com.phonepe.app", true);
    }

    @After
    public void tearDown() {
        System.clearProperty("paysdk.host");
        server.stop();
    }

    @Test
    public void intentPaymentPaysWithTheChosenAppAndIsVerified() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UpiConfig config = new UpiConfig();
        config.setMerchantKey("mkey");
        config.setTransactionID("t1");
        config.setPaymentType("INTENT");
        // The post data loses its bankcode, leaving the payment type set on the config as the only
        // mention of INTENT.
        config.setPayuPostData(postData("t1", "INTENT").replace("&bankcode=INTENT", ""));
        Upi.getInstance().makePayment(callback, host, config);
        PaymentResponseUpiSdkActivity screen = chooserOf(host);

        ListView apps = (ListView) screen.getSupportFragmentManager().findFragmentByTag("packageList").getView();
        // There must be two rows, one for each app installed in setUp, with com.phonepe.app at
        // position 0.
        assertEquals(2, apps.getCount());
        assertEquals("com.phonepe.app", ((UpiApp) apps.getItemAtPosition(0)).getPackageName());
        // A null view is passed, so only position 0 takes part in the click.
        apps.performItemClick(null, 0, 0);
        Intent pay = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals("com.phonepe.app", pay.getPackage());
        // The url must start with a payee built from the merchant key and the amount "10.00" from
        // the post data; the tr value that follows is not checked.
        assertTrue(pay.getDataString(), pay.getDataString().startsWith("upi://pay?pa=mkey@payu&pn=mkey&am=10.00&tr="));

        // The server records t1 as paid before the app's result comes back, so the status check
        // that follows reads success.
        server.markPaid("t1");
        // Replays the chosen app returning RESULT_OK with Status SUCCESS to the request started
        // above.
        shadowOf(screen).receiveResult(pay, Activity.RESULT_OK, new Intent().putExtra("Status", "SUCCESS"));
        waitFor(() -> !heard.isEmpty());
        assertTrue(heard.get(0), heard.get(0).startsWith("onPaymentSuccess {\"result\":{\"txnid\":\"t1\",\"status\":\"success\"}"));
        // Exactly one call to /upi/push is expected for the whole flow.
        assertEquals(1, server.calls("/upi/push").size());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void leavingTheChooserEndsWithTheServersStatus() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        new UpiWrapper(listener).makePayment(host, postData("t5", "INTENT"), false, "INTENT", 1000, 0, null, null);
        PaymentResponseUpiSdkActivity screen = chooserOf(host);
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("packageList")).requireDialog().cancel();
        waitFor(() -> !heard.isEmpty());
        // The failure must carry the server's failure status for t5 and a null merchant response,
        // and the status lookup must send the txnid as var1.
        assertEquals("[onPaymentFailure [{\"txnid\":\"t5\",\"status\":\"failure\"}, null]]", heard.toString());
        assertEquals("t5", server.calls("/merchant/postservice.php").get(0).params.get("var1"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aRefusedInitiateReportsTheFailureAndCloses() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // With the amount set to 0 the server refuses the initiate call, so no chooser appears and
        // the screen is built directly instead of through chooserOf.
        new UpiWrapper(listener).makePayment(host, postData("t6", "INTENT").replace("amount=10.00", "amount=0"), false, "INTENT", 1000, 0, null, null);
        PaymentResponseUpiSdkActivity screen = Robolectric.buildActivity(PaymentResponseUpiSdkActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> !heard.isEmpty());
        // The failure text is the server's refusal message, and the second argument is null.
        assertEquals("[onPaymentFailure [key, txnid and a positive amount are needed, null]]", heard.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void collectPaymentLoadsThePageWhoseBridgeAnswers() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The "upi" bankcode with a vpa leads to the collect page in the wvCollect WebView, not to
        // an app list.
        new UpiWrapper(listener).makePayment(host, postData("t2", "upi") + "&vpa=asha@okbank", false, "upi", 1000, 0, null, null);
        PaymentResponseUpiSdkActivity screen = Robolectric.buildActivity(PaymentResponseUpiSdkActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        WebView page = screen.findViewById(R.id.wvCollect);
        // The page's JavaScript interface is registered under "PayU"; calling its methods directly
        // acts as the page would.
        UpiWebBridge bridge = (UpiWebBridge) shadowOf(page).getJavascriptInterface("PayU");
        bridge.onPayuSuccess("{\"status\":\"success\"}");
        // After both calls only one success must be heard, pairing the first call's result with
        // the second call's merchant text.
        bridge.onSuccess("merchant ok");
        assertEquals("[onPaymentSuccess [{\"status\":\"success\"}, merchant ok]]", heard.toString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void availabilityAndVpaCheckAnswerThroughTheCallback() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // A host app whose manifest declares no meta-data.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName()).applicationInfo.metaData = null;
        UpiWrapper wrapper = new UpiWrapper(listener);
        // The answers come back through the listener in call order: INTENT and COLLECT_GENERIC
        // available, NEFT not, TEZ an error about the missing module and then unavailable as
        // "Tez", and the null txnid only the manifest-key error.
        wrapper.checkForPaymentAvailability(host, "mkey", null, "INTENT", "t3");
        wrapper.checkForPaymentAvailability(host, "mkey", null, "COLLECT_GENERIC", "t3");
        wrapper.checkForPaymentAvailability(host, "mkey", null, "NEFT", "t3");
        wrapper.checkForPaymentAvailability(host, "mkey", null, "TEZ", "t3");
        wrapper.checkForPaymentAvailability(host, "mkey", null, "INTENT", null);
        // This goes through the typed callback, so its entry has no brackets.
        Upi.getInstance().checkForPaymentAvailability(host, PaymentOption.UPI_COLLECT, callback, "mkey", "t3", null);
        assertEquals(Arrays.asList("isPaymentOptionAvailable [true, INTENT]",
                "isPaymentOptionAvailable [true, COLLECT_GENERIC]", "isPaymentOptionAvailable [false, NEFT]",
                "onUpiErrorReceived [1025, " + host.getString(R.string.payu_gpay_module_is_not_imported) + "]",
                "isPaymentOptionAvailable [false, Tez]",
                "onUpiErrorReceived [1022, " + host.getString(R.string.please_provide_merchant_key_in_manifest) + "]",
                "isPaymentOptionAvailable true UPI_COLLECT"), heard);

        heard.clear();
        wrapper.verifyVpa("asha@okbank");
        // With no chooser open, verifyVpa must report nothing at all.
        assertEquals("no chooser open, no check", 0, heard.size());
        wrapper.makePayment(host, postData("t4", "INTENT"), false, "INTENT", 1000, 0, null, null);
        chooserOf(host);
        // With the chooser open, the full address must answer true and "asha" without a bank part
        // false, both for option upi.
        wrapper.verifyVpa("asha@okbank");
        wrapper.verifyVpa("asha");
        assertEquals(Arrays.asList("isPaymentOptionAvailable [true, upi]", "isPaymentOptionAvailable [false, upi]"), heard);
    }

    /**
     * Tests edit the result with replace, so "amount=10.00" and "&bankcode=" followed by the code
     * must stay exactly as written here.
     */
    private static String postData(String txnid, String bankcode) {
        return "key=mkey&txnid=" + txnid + "&amount=10.00&productinfo=gems&firstname=Asha&email=asha@example.com"
                + "&surl=https://merchant.example/ok&furl=https://merchant.example/fail&bankcode=" + bankcode;
    }

    /** The payment screen the host opened, once the server's answer has brought up its app chooser. */
    private PaymentResponseUpiSdkActivity chooserOf(Activity host) {
        // Builds and sets up the screen from the host's last started intent, then waits until the
        // server's answer has added the "packageList" fragment.
        PaymentResponseUpiSdkActivity screen = Robolectric.buildActivity(PaymentResponseUpiSdkActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        waitFor(() -> screen.getSupportFragmentManager().findFragmentByTag("packageList") != null);
        return screen;
    }

    private static void waitFor(BooleanSupplier condition) {
        // Up to 500 rounds, each running the main looper's pending tasks and then sleeping 20 ms
        // (about ten seconds), give background threads time to post their results.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The condition is checked once more, so running out of rounds fails with "timed out"
        // instead of returning quietly.
        assertTrue("timed out", condition.getAsBoolean());
    }
}
