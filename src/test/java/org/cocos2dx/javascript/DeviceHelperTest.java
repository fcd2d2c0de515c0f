/*
 * Runs DeviceHelper's static calls under Robolectric against a freshly built AppActivity and
 * checks their effects through Robolectric shadows: device and package facts, the channel read
 * from an APK signing block, toast, clipboard, vibration, orientation, task and install intents,
 * sharing, the in-app page, the date picker and the advertising ID. DeviceHelper is never handed
 * the activity, so every test depends on startApp having built one first. Answers meant for the
 * game's script are read back from Cocos2dxJavascriptJavaBridge.evaluated() through lastJs, which
 * drains the main looper before looking.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import org.cocos2dx.javascript.webview.WebViewActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DeviceHelperTest {

    private AppActivity activity;

    @Before
    public void startApp() throws Exception {
        // Must run before the activity is built: otherwise FileProvider would keep roots from an
        // earlier test's app folders, and installApk's content URI is built from those roots.
        clearFileProviderCache();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    /** FileProvider keeps each authority's roots for the process; a new app has new folders. */
    static void clearFileProviderCache() throws Exception {
        // sCache is a private static field of androidx's FileProvider, so it is reached by
        // reflection; get(null) works because the field is static.
        Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
    }

    private String lastJs() {
        // Idling first runs anything the helpers posted to the main thread, so their script calls
        // are in the list; the newest is returned, or null when nothing has been evaluated.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> all = Cocos2dxJavascriptJavaBridge.evaluated();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void deviceFacts() {
        String id = DeviceHelper.getDeviceId();
        assertEquals(40, id.length());
        assertEquals(id, DeviceHelper.getDeviceId());
        assertEquals(10030, DeviceHelper.getChannel());
        assertEquals("com.relishgame.android.v", DeviceHelper.getPackageName());
        assertEquals(1, DeviceHelper.getVersionCode());
        assertEquals("1.0", DeviceHelper.getVersionName());
        // Robolectric's package manager knows the app's own package but no others until a test
        // installs them, so this one reads as not installed.
        assertFalse(DeviceHelper.isAppInstalled("net.one97.paytm"));
        assertTrue(DeviceHelper.isAppInstalled("com.relishgame.android.v"));
        assertFalse(DeviceHelper.isRoot());
        assertFalse(DeviceHelper.hasPreferredApplication(new Intent("com.example.NO_APP")));

        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(DeviceHelper.hasSimCard());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_PIN_REQUIRED);
        assertTrue(DeviceHelper.hasSimCard());

        // isForeground is answered from the activity manager's task list, so a task whose top
        // activity is AppActivity is set there.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(activity, AppActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertTrue(DeviceHelper.isForeground());
    }

    @Test
    public void channelWrittenInTheSigningBlock() throws Exception {
        File apk = new File(activity.getCacheDir(), "channel.apk");
        writeApkWithChannel(apk, "{\"channel\":\"10086\"}");
        // The helper reads the APK named by the application info's sourceDir, so pointing that at
        // the crafted file makes getChannel parse this file's signing block.
        activity.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(10086, DeviceHelper.getChannel());
    }

    @Test
    public void deviceActions() throws Exception {
        DeviceHelper.showText("hello");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        DeviceHelper.copy("INVITE42");
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("INVITE42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        DeviceHelper.vibrate();
        assertEquals(1000, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // A rotation makes the activity anew: the helpers act on the new one.
        activity = Robolectric.buildActivity(AppActivity.class).setup().recreate().get();
        DeviceHelper.changeOrientationH(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.id = 7;
        task.topActivity = new ComponentName(activity, AppActivity.class);
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        assertTrue(DeviceHelper.moveTaskToFront());

        File apk = new File(activity.getCacheDir(), "update.apk");
        new FileOutputStream(apk).close();
        DeviceHelper.installApk(apk.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The APK is offered as a content URI from the app's own FileProvider authority with read
        // permission granted, since plain file URIs cannot be handed to another app on recent
        // Android.
        assertEquals("com.relishgame.android.v.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void openUrlShowsThePage() {
        DeviceHelper.openURL("https://example.org/help", "Help");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());

        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("Help", page.getTitle().toString());
        WebView webView = (WebView) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.org/help", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void shareTextToMatchingApps() {
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // Only one app is registered for plain-text ACTION_SEND, and its package contains
        // whatsapp, one of the pipe-separated names passed below.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(send, whatsapp);

        DeviceHelper.shareText("Share with", "Join my table", "whatsapp|telegram");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", target.getComponent().getPackageName());
        assertEquals("Join my table", target.getStringExtra(Intent.EXTRA_TEXT));

        // No registered app matches telegram, so the target keeps no component and the choice is
        // left to the chooser.
        DeviceHelper.shareText("Share with", "Join my table", "telegram");
        target = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(null, target.getComponent());
        assertEquals("Join my table", target.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pickedBirthDateGoesBackToScript() {
        DeviceHelper.showCalendar("18", "60");
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        // DatePickerDialog months are zero-based, so month 0 comes back as 01; the script receives
        // the date day first, as dd/MM/yyyy.
        dialog.updateDate(2000, 0, 5);
        dialog.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("cc.nativecb.onPickDate('05/01/2000')", lastJs());
    }

    @Test
    public void advertisingIdGoesBackToScript() throws Exception {
        // The ID arrives asynchronously, so lastJs is polled up to 100 times, 20 ms apart (about
        // two seconds), until an onGetGaid call is the newest.
        DeviceHelper.getGaid();
        String js = null;
        for (int i = 0; i < 100 && (js == null || !js.startsWith("cc.nativecb.onGetGaid")); i++) {
            Thread.sleep(20);
            js = lastJs();
        }
        assertTrue(js, js.matches("cc\\.nativecb\\.onGetGaid\\('[0-9a-f-]{36}'\\)"));
    }

    /** A zip whose central directory is preceded by a signing block holding the channel pair. */
    private static void writeApkWithChannel(File apk, String channelJson) throws Exception {
        java.io.ByteArrayOutputStream zipBytes = new java.io.ByteArrayOutputStream();
        // A minimal one-entry zip; no archive comment is written, so its end-of-central-directory
        // record is exactly the last 22 bytes.
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("classes.dex"));
            zip.write(new byte[] {1, 2, 3});
            zip.closeEntry();
        }
        byte[] zipData = zipBytes.toByteArray();
        ByteBuffer zipBuffer = ByteBuffer.wrap(zipData).order(ByteOrder.LITTLE_ENDIAN);
        int eocd = zipData.length - 22;
        // Zip fields are little-endian; offset 16 of that record holds where the central directory
        // starts.
        int centralDirectory = zipBuffer.getInt(eocd + 16);

        byte[] value = channelJson.getBytes(StandardCharsets.UTF_8);
        // APK signing block layout: leading size, then pairs (each a length, a 4-byte ID and the
        // value), then the trailing size and the 16-byte magic. The size counts everything except
        // the leading field. For the 19-byte channel JSON used here that is 8 + 4 + 19 + 8 + 16 =
        // 55, and the whole block is 63 bytes.
        int blockSize = 8 + 4 + value.length + 8 + 16;
        ByteBuffer block = ByteBuffer.allocate(8 + blockSize).order(ByteOrder.LITTLE_ENDIAN);
        // The pair's length, 4 + value length, covers the ID and the value; getChannel must find
        // the value under this ID to return the written channel.
        block.putLong(blockSize).putLong(4 + value.length).putInt(0x71777777).put(value)
                .putLong(blockSize).put("APK Sig Block 42".getBytes(StandardCharsets.US_ASCII));
        byte[] blockData = block.array();

        // The central directory offset moves up by the block length so readers still find the
        // directory, and the block ends exactly where the directory begins, which is how the block
        // is located.
        zipBuffer.putInt(eocd + 16, centralDirectory + blockData.length);
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(zipData, 0, centralDirectory);
            out.write(blockData);
            out.write(zipData, centralDirectory, zipData.length - centralDirectory);
        }
    }
}
