/*
 * Drives the game's payment, login, feedback, photo and SMS helpers through their static entry
 * points against a fresh AppActivity, and supplies by hand what Robolectric leaves open:
 * permission results, activity results and broadcasts. Results meant for the script are read as
 * evaluated strings through lastJs after the main looper is drained; tests that expect silence
 * record the list's size first and compare. Each test calls start itself. The feedback test runs
 * StandInServer and points the paysdk.host system property at it, undoing both in finally.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.lanreza.feedbacksdk.ui.FeedbackActivity;
import com.razorpay.Checkout;
import com.relishgame.android.v.R;

import org.cocos2dx.javascript.webview.WebViewActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.List;

/** The game's pay, login, feedback, photo and SMS helpers, each started as the script would. */
@RunWith(RobolectricTestRunner.class)
public class GameHelpersTest {

    /** A new app: each helper takes the new activity. */
    private static AppActivity start() throws Exception {
        // Shares DeviceHelperTest's reflection so that FileProvider reads the new app's folders,
        // not an earlier test's.
        DeviceHelperTest.clearFileProviderCache();
        return Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    private static String lastJs() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> evaluated = Cocos2dxJavascriptJavaBridge.evaluated();
        return evaluated.isEmpty() ? null : evaluated.get(evaluated.size() - 1);
    }

    /**
     * Installs a Paytm package of the given version, asks to pay 100 and returns the intent
     * started for result, which must use request code 10000; when called twice, each call takes
     * the next recorded start.
     */
    private static Intent paytmIntentFor(AppActivity activity, String installedVersion) {
        PackageInfo paytm = new PackageInfo();
        paytm.packageName = "net.one97.paytm";
        paytm.versionName = installedVersion;
        paytm.applicationInfo = new ApplicationInfo();
        paytm.applicationInfo.packageName = paytm.packageName;
        shadowOf(activity.getPackageManager()).installPackage(paytm);
        DokyPayHelper.invokePaytm("100", "token1", "mid1", "order1");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10000, started.requestCode);
        return started.intent;
    }

    private static Intent sms(String text) {
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
        sms.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
        sms.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, text);
        return sms;
    }

    /** The SMS retriever's broadcast, sent by Play services, which holds the send permission. */
    private static void receiveSms(AppActivity activity, String text) {
        // Without this grant the broadcast is not delivered to the receiver, as the first send in
        // smsCodeReachesScript shows.
        shadowOf(activity.getApplication()).grantPermissions(SmsRetriever.SEND_PERMISSION);
        activity.sendBroadcast(sms(text));
    }

    @Test
    public void paytmWithoutTheAppOpensTheWebPage() throws Exception {
        AppActivity activity = start();
        // With checkActivities on, starting an activity that nothing resolves throws, so the
        // helper must notice that Paytm is missing and open the page instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        DokyPayHelper.initPay(false);
        DokyPayHelper.invokePaytm("100", "token1", "mid1", "order1");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("https://securegw.paytm.in/theia/api/v1/showPaymentPage?mid=mid1&orderId=order1"
                + "&MID=mid1&txnToken=token1&ORDER_ID=order1", page.getStringExtra("key_url"));
        assertEquals("Add Cash", page.getStringExtra("key_title"));
    }

    @Test
    public void paytmAppFormFollowsItsVersion() throws Exception {
        AppActivity activity = start();
        // These two versions tell numeric from textual comparison apart: as text 8.10.0 sorts
        // before 8.5.9, yet it must get the newer form. The old form gets the amount as the double
        // 100.0 in the bill bundle; the newer one gets it as the string price.
        Intent old = paytmIntentFor(activity, "8.5.9");
        assertEquals("net.one97.paytm.AJRJarvisSplash", old.getComponent().getClassName());
        assertEquals(100.0, old.getBundleExtra("bill").getDouble("nativeSdkForMerchantAmount"), 0);
        Intent current = paytmIntentFor(activity, "8.10.0");
        assertEquals("net.one97.paytm.AJRRechargePaymentActivity", current.getComponent().getClassName());
        assertEquals("100", current.getStringExtra("price"));
    }

    @Test
    public void razorpayCheckoutAnswersUnpaidUntilPaid() throws Exception {
        start();
        RazorpayHelper.initPay(false, "rzp_test_key");
        RazorpayHelper.invokePay("50000", "order_R1", "Add Cash");
        shadowOf(Looper.getMainLooper()).idle();
        List<JSONObject> opened = Checkout.opened();
        JSONObject options = opened.get(opened.size() - 1);
        assertEquals("order_R1", options.getString("order_id"));
        assertEquals("50000", options.getString("amount"));
        assertEquals("Add Cash", options.getString("name"));
        // An order not marked paid is answered as a failure and toasted with code 0.
        assertEquals("Payment failed: 0 payment not completed", ShadowToast.getTextOfLatestToast());
        Checkout.markPaid("order_R1");
        RazorpayHelper.invokePay("50000", "order_R1", "Add Cash");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Payment Successful: pay_"));
    }

    @Test
    public void facebookLoginAndShare() throws Exception {
        start();
        // Taken before login to show that a cancelled login, with no account signed in, sends
        // nothing to the script.
        int sent = Cocos2dxJavascriptJavaBridge.evaluated().size();
        FacebookHelper.login();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, Cocos2dxJavascriptJavaBridge.evaluated().size());
        LoginManager.getInstance().signIn("1001", "Asha", "https://img.example/1001.png", "asha@example.com");
        // lastJs idles the looper, which runs the posted login and anything it chains; the script
        // gets id, name, picture URL and email joined by pipes, behind a leading space.
        FacebookHelper.login();
        assertEquals(" cc.nativecb.onFBLogin('1001|Asha|https://img.example/1001.png|asha@example.com')", lastJs());
        FacebookHelper.shareToFacebook("Play with me", "https://game.example/invite/1001");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog share = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("https://game.example/invite/1001", share.getTitle());
        assertEquals("Play with me", share.getMessage());
    }

    @Test
    public void feedbackScreenSendsTheText() throws Exception {
        // Port 0 lets the server take any free port; origin() gives the address the property must
        // hold.
        StandInServer server = StandInServer.start(0);
        System.setProperty("paysdk.host", server.origin());
        try {
            AppActivity activity = start();
            FeedbackHelper.initSDK(true);
            FeedbackHelper.startCommonFeedback("m1", "u1", "Asha", "en");
            shadowOf(Looper.getMainLooper()).idle();
            FeedbackActivity screen = Robolectric.buildActivity(FeedbackActivity.class,
                    shadowOf(activity).getNextStartedActivity()).setup().get();
            ((EditText) screen.findViewById(R.id.feedback_text)).setText("The wheel froze");
            screen.findViewById(R.id.feedback_send).performClick();
            // The submission completes off the main thread, so the loop waits up to 250 × 20 ms
            // (about five seconds), idling the looper each turn so the toast and finish can run.
            for (int i = 0; i < 250 && !screen.isFinishing(); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("Thank you for your feedback", ShadowToast.getTextOfLatestToast());
            assertEquals("{mid=m1, uid=u1, nickName=Asha, language=en, content=The wheel froze}",
                    server.calls("/api/feedback/submit").get(0).params.toString());
        } finally {
            System.clearProperty("paysdk.host");
            server.stop();
        }
    }

    @Test
    public void cameraPhotoIsUploaded() throws Exception {
        AppActivity activity = start();
        PhotoHelper.openChooseDialog("Album", "Camera", "avatar", "avatar_u1");
        shadowOf(Looper.getMainLooper()).idle();
        // Item 1 is the second label, Camera; choosing it asks for the camera permission first.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        // Robolectric answers no permission request, so the grant is recorded and the result
        // delivered by hand, with the request code the activity asked under.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data, so the helper reads the picture from a file it named;
        // camera.jpg in the cache folder is where it must look.
        try (FileOutputStream photo = new FileOutputStream(new File(activity.getCacheDir(), "camera.jpg"))) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, photo);
        }
        activity.onActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        String js = lastJs();
        // The uploaded file lands under the folder and name passed in, with .jpg added.
        assertTrue(js, js.startsWith("cc.nativecb.onFileUpload('file:/") && js.endsWith("/avatar/avatar_u1.jpg')"));
    }

    @Test
    public void albumPickWithoutPathOrExtension() throws Exception {
        AppActivity activity = start();
        // Granted up front, so no permission prompt comes and the pick intent is started at once.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PhotoHelper.getPhotoFromAlbum("avatar", "avatar_u1");
        ShadowActivity.IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        int sent = Cocos2dxJavascriptJavaBridge.evaluated().size();
        // A content URI whose DATA column has no row yields no path: nothing may reach the script,
        // and the cursor must still be closed.
        RoboCursor noRow = new RoboCursor();
        noRow.setColumnNames(Collections.singletonList(MediaStore.MediaColumns.DATA));
        Uri picked = Uri.parse("content://com.example.gallery/photos/7");
        shadowOf(activity.getContentResolver()).setCursor(picked, noRow);
        activity.onActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sent, Cocos2dxJavascriptJavaBridge.evaluated().size());
        assertTrue(noRow.isClosed());

        // A picture file named without an extension; unlike the camera path, the upload keeps the
        // bare name.
        File photo = new File(activity.getCacheDir(), "photo");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        activity.onActivityResult(album.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        String js = lastJs();
        assertTrue(js, js.startsWith("cc.nativecb.onFileUpload('file:/") && js.endsWith("/avatar/avatar_u1')"));
    }

    @Test
    public void albumRefusedStoragePermissionOpensNothing() throws Exception {
        AppActivity activity = start();
        PhotoHelper.getPhotoFromAlbum("avatar", "avatar_u1");
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        // Denied: the helper toasts and opens nothing to pick from. The one recorded start is the
        // permission request itself, since Activity.requestPermissions starts an activity for
        // result.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please grant the storage permission", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void smsCodeReachesScript() throws Exception {
        AppActivity activity = start();
        SmsHelper.registerSmsReceiver();
        int sent = Cocos2dxJavascriptJavaBridge.evaluated().size();
        // Sent before the send permission is held; the receiver must not hear it.
        activity.sendBroadcast(sms("<#> Your code is 111111 FA+9qCX9VSu"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a sender without the permission is not heard", sent, Cocos2dxJavascriptJavaBridge.evaluated().size());
        receiveSms(activity, "<#> Your code is 482913 FA+9qCX9VSu");
        // Only the six-digit code is passed on; the rest of the message, including the trailing
        // hash, is dropped.
        assertEquals("cc.nativecb.onOtpReceived('482913')", lastJs());
    }

    @Test
    public void smsCodeIsSixDigitsElseFour() throws Exception {
        AppActivity activity = start();
        SmsHelper.registerSmsReceiver();
        receiveSms(activity, "<#> PIN 7351 for order 20240518");
        // A six-digit run beats a four-digit one: the first six digits of the eight-digit number
        // are taken, not the four-digit PIN.
        assertEquals("cc.nativecb.onOtpReceived('202405')", lastJs());
        receiveSms(activity, "<#> Code 7351, valid 10 min");
        // With no run of six digits, the four-digit code is taken.
        assertEquals("cc.nativecb.onOtpReceived('7351')", lastJs());
    }
}
