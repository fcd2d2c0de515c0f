/*
 * Static bridge between the game's script side and Android device services. It holds one Context
 * that init sets and most methods read, so init must run first; many methods cast it to Activity
 * or AppActivity. Work that touches the UI moves to the main thread through runOnUiThread or a
 * main-looper Handler. Results going back to script, such as a picked date or the advertising ID,
 * are sent through RunJsHelper.RunJS with a fixed event key. getDeviceId combines several hardware
 * identifiers into one SHA-1 hex string and falls back to a random UUID; the other methods cover
 * clipboard, toast, orientation, vibration, APK install, task and SIM queries.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.cocos2dx.javascript.walle.WalleChannelReader;
import org.cocos2dx.javascript.webview.WebViewActivity;

public class DeviceHelper {

    private static final String TAG = "DeviceHelper";
    /**
     * Set only by init and null until then. Methods that cast or dereference it without a null
     * check throw if they are called before init.
     */
    private  static Context mCtx;


    /**
     * Each call keeps the context it is given, so a recreated activity replaces the old one.
     */
    public static void init(Context ctx) {

        mCtx = ctx;
    }

    /**
     * Check if the device has a preferred application.
     *
     * @return {@return true} if yes, otherwise {@return false}.
     */
    public static boolean hasPreferredApplication(Intent intent) {
        // When several apps match and none is set as default, resolution lands on the system
        // chooser, which lives in package "android". When no app can handle the intent, there is none.
        ResolveInfo info = mCtx.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return info != null && !"android".equals(info.activityInfo.packageName);
    }


    /**
     * 请求网页url
     *
     * @param url address
     */
    public static void openURL(final String url, String title) {

        // mCtx must be an Activity. The page opens in WebViewActivity, with the URL, the title and
        // the method "get" passed as extras under these keys.
        final Activity ac = (Activity) mCtx;
        Intent intent = new Intent(ac, WebViewActivity.class);
        intent.putExtra("key_method", "get");
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        ac.startActivity(intent);
    }

    public static void shareText(String text, String image, String channel) {
        final AppActivity ac = (AppActivity) mCtx;
        // A null channel shares with no target filter. Otherwise channel is a pipe-separated list:
        // "a|b" becomes {"a", "b"}. The pipe is escaped because split takes a regex.
        if(channel == null){
            ShareUtils.shareText(ac, text, image);
        }else {
            ShareUtils.shareTextPartial(ac, text, image, channel.split("\\|"));
        }
    }

    /**
     * 判断是否安装某个app
     *
     * @param packageName app
     * @return true or false
     */
    public static boolean isAppInstalled(String packageName) {
        // Only NameNotFoundException means "not installed". The outer catch turns any other
        // failure into false, for example mCtx not being an AppActivity.
        try {
            boolean isInstalled = false;
            PackageManager manager = ((AppActivity) mCtx).getPackageManager();
            try {
                manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }

            return isInstalled;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 复制信息
     *
     * @param inviteCode string
     */
    public static void copy(final String inviteCode) {
        // The clipboard is written on the UI thread. The clip label is the fixed name from
        // getPackageName, not the running context's package.
        final AppActivity activity = (AppActivity) mCtx;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
// 创建普通字符型ClipData
                ClipData mClipData = ClipData.newPlainText(DeviceHelper.getPackageName(), inviteCode);
// 将ClipData内容放到系统剪贴板里。
                cm.setPrimaryClip(mClipData);
            }
        });
    }

    /**
     * 获取渠道值
     *
     * @return Int
     */
    public static int getChannel() {
        // When WalleChannelReader returns null, the default 10030 is used. A channel that is not
        // numeric makes parseInt throw NumberFormatException to the caller.
        String channel = WalleChannelReader.getChannel(mCtx);
        if (channel != null) {
            return Integer.parseInt(channel);
        }else {
            return 10030;
        }

    }

    /**
     * 消息提示
     *
     * @param message string
     */
    public static void showText(final String message) {
        ((Activity) mCtx).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mCtx, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 屏幕方向
     *
     * @param isHorizontal true为横屏， false为竖屏
     */
    public static void changeOrientationH(boolean isHorizontal) {
        // mCtx must be an AppActivity. The orientation is fixed to landscape or portrait rather
        // than following the sensor.
        AppActivity a = (AppActivity) mCtx;
        if (isHorizontal) {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Log.d("横屏>>>>>", "SCREEN_ORIENTATION_LANDSCAPE: ");
        } else {
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.d("竖屏>>>>>", "SCREEN_ORIENTATION_LANDSCAPE: ");
        }
    }

    /**
     * 手机震动
     */
    public static void vibrate() {
        Vibrator vibrator = (Vibrator) mCtx.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates once for 1000 ms using the single-argument duration call.
        vibrator.vibrate(1000);
    }

    public static void installApk(String path) {
        try {
            // Does nothing when mCtx or path is null. Any failure, such as a missing FileProvider
            // or no installer to handle the intent, is printed and swallowed.
            if (mCtx != null && path!= null) {
                // Makes the APK and its folder world-readable first, so that another process can
                // open the file.
                chmodApk(path);
                File file = new File(path);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // setFlags replaces all flags and must come before addFlags. In the other order
                // the read-URI grant added below would be wiped out.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                //判定是否是Android N以及更高的版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    Uri contentUri = FileProvider.getUriForFile(mCtx,mCtx.getPackageName()+".fileProvider", file);
                    intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
                } else {
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                mCtx.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void chmodApk(String path) {
        Log.d("chmodApk", path);
        File folder = new File(getFolderPath(path));
        // Passing false as ownerOnly applies read and execute to all users, not just the owner.
        // Execute on the folder lets others traverse into it to reach the APK.
        folder.setReadable(true, false);
        folder.setExecutable(true, false);
        File apk = new File(path);
        apk.setReadable(true, false);
    }

    /**
     * Returns everything before the last '/': "/data/x/app.apk" gives "/data/x". A path with no
     * slash is returned unchanged.
     */
    private static String getFolderPath(String itemPath) {
        int index = itemPath.lastIndexOf("/");
        if (index != -1) {
            return itemPath.substring(0, index);
        }
        return itemPath;
    }

    /** 获取设备编号 */
    public static String getDeviceId() {
        StringBuilder sb = new StringBuilder();

        String IMEI = getIMEI(mCtx);
        String androidID = getAndroidId(mCtx);
        String serial = getSERIAL();
        // getDeviceUUID returns "" rather than null on failure, so replace is never called on null
        // here.
        String uuid = getDeviceUUID().replace("-", "");

        // Parts are joined as IMEI|androidId|serial|uuid, and any part that is null or empty is
        // skipped. With no IMEI, for example, the string starts with the Android ID.
        if (IMEI != null && IMEI.length() > 0) {
            sb.append(IMEI);
            sb.append("|");
        }
        if (androidID != null && androidID.length() > 0) {
            sb.append(androidID);
            sb.append("|");
        }
        if (serial != null && serial.length() > 0) {
            sb.append(serial);
            sb.append("|");
        }
        if (uuid != null && uuid.length() > 0) {
            sb.append(uuid);
        }

        // 转成SHA1十六进制hash值
        if (sb.length() > 0) {
            try {
                byte[] hashedData = getHashByString(sb.toString());
                String realData = bytesToHex(hashedData);
                if (realData != null && realData.length() > 0) {
                    return realData;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Fallback: a fresh random 32-character UUID without dashes, so in this case each call
        // returns a different value.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** 获取IMEI */
    private static String getIMEI(Context cxt) {
        try {
            // Without phone-state permission the call throws SecurityException, which the catch
            // turns into "". A successful call can still return null, which getDeviceId skips.
            TelephonyManager phone = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);
            @SuppressWarnings("deprecation")
            String imei = phone.getDeviceId();
            return imei;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 获取安卓ID */
    private static String getAndroidId(Context cxt) {
        try {
            return android.provider.Settings.Secure.getString(cxt.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 获取硬件序列号 */
    private static String getSERIAL() {
        try {
            return Build.SERIAL;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 获取UUID */
    private static String getDeviceUUID() {
        try {
            // Appends one digit per Build field, its length mod 10; a MODEL of length 12 adds "2".
            // The string's hashCode and the serial's hashCode become the two halves of the UUID,
            // so the value is stable across calls on one device.
            String deviceInfo = "3883756" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
                    + (Build.DEVICE.length() % 10) + (Build.HARDWARE.length() % 10) + (Build.ID.length() % 10)
                    + (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.SERIAL.length() % 10);
            return new UUID(deviceInfo.hashCode(), Build.SERIAL.hashCode()).toString();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /** 获取编码的hash数组 */
    private static byte[] getHashByString(String info) {
        try {
            // A missing algorithm or encoding yields an empty array instead of an exception.
            MessageDigest messageDigest = MessageDigest.getInstance("SHA1");
            messageDigest.reset();
            messageDigest.update(info.getBytes("UTF-8"));
            return messageDigest.digest();
        } catch (Exception e) {
            return ("").getBytes();
        }
    }

    /** 获取二进制转换为十六进制的字符串 */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte such as -1 into 255, which is "ff". A
            // single-digit result gets a leading zero, so 10 becomes "0a" and every byte takes two
            // characters.
            String hex = Integer.toHexString(bytes[i] & 0xFF);
            if (hex.length() == 1) {
                sb.append('0');
            }
            sb.append(hex);
        }
        // A fixed locale keeps the uppercasing the same whatever the device language is.
        return sb.toString().toUpperCase(Locale.CHINA);
    }

    /**
     * Checks only the top running task. Returns true when that task's top activity belongs to this
     * app's package, and false otherwise or on any exception.
     */
    public static boolean isForeground() {
        Log.w(TAG, "isForeground");
        try {
            if (mCtx != null) {
                ActivityManager activityManager = (ActivityManager) mCtx
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
                if (runningTaskInfos != null && !runningTaskInfos.isEmpty())
                {
                    String currentPackageName = runningTaskInfos.get(0).topActivity.getPackageName();
                    if (currentPackageName.equals(mCtx.getPackageName()))
                    {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Scans up to 100 running tasks and moves the first one whose top activity is in this package
     * to the front. Returns false if no task matches or anything throws.
     */
    public static boolean moveTaskToFront() {
        Log.w(TAG, "moveTaskToFront");
        try {
            if (mCtx != null)
            {
                ActivityManager am = (ActivityManager) mCtx.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningTaskInfo> rtiList = am.getRunningTasks(100);
                for (ActivityManager.RunningTaskInfo info : rtiList)
                {
                    if (info.topActivity.getPackageName().equals(mCtx.getPackageName())) {
                        am.moveTaskToFront(info.id, 0);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The launch intent is looked up by the fixed name from getPackageName, not by
     * context.getPackageName(). Nothing happens if that package has no launcher entry.
     */
    public static void restartApp(Context context) {
        Log.w(TAG, "restartApp");
        if (context != null) {
            try {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(getPackageName());
                if (intent != null)
                {
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /*********************************************** more ********************************************/

    /** 获取包名 */
    public static String getPackageName()
    {
        // Returns a constant rather than reading the installed package.
        return "com.relishgame.android.v";
    }

    /** 获取apk的versionCode */
    public static int getVersionCode()
    {
        // Returns a constant rather than reading the installed package's version code.
        return 1;
    }

    /** 获取apk的versionName */
    public static String getVersionName()
    {
        // Returns a constant rather than reading the installed package's version name.
        return "1.0";
    }

    public static void showCalendar(final String maxAge, final String minAge) {
        if (mCtx == null) {
            return;
        }
        // The dialog is built on the main thread inside a posted Runnable. The method returns
        // before the user picks a date, and a non-numeric age is caught there, so no dialog
        // appears.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    int maxRange = Integer.parseInt(maxAge);
                    int minRange = Integer.parseInt(minAge);

                    final Calendar maxCalendar = Calendar.getInstance();
                    // Both calendars keep today's month and day and subtract the given number of
                    // years. The dialog opens on the date maxAge years back.
                    maxCalendar.set(maxCalendar.get(Calendar.YEAR)-maxRange, maxCalendar.get(Calendar.MONTH),
                            maxCalendar.get(Calendar.DAY_OF_MONTH));
                    final Calendar minCalendar = Calendar.getInstance();
                    minCalendar.set(minCalendar.get(Calendar.YEAR)-minRange, minCalendar.get(Calendar.MONTH),
                            minCalendar.get(Calendar.DAY_OF_MONTH));
                    final DatePickerDialog dialog = new DatePickerDialog(mCtx, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                            // Formats the date as DD/MM/YYYY with zero padding. DatePicker months
                            // are 0-based, so day 5 of month 2 in year Y gives "05/03/Y".
                            String day = dayOfMonth > 9 ? String.valueOf(dayOfMonth) : "0" + dayOfMonth;
                            month = (month + 1);
                            String monthStr = month > 9 ? String.valueOf(month) : "0" + month;
                            String dateStr = day + "/" + monthStr + "/" + year;
                            // Only a confirmed pick reaches script. Cancelling the dialog sends
                            // nothing.
                            RunJsHelper.RunJS(RunJsHelper.ON_PICK_DATE, dateStr);
                        }
                    }, maxCalendar.get(Calendar.YEAR), maxCalendar.get(Calendar.MONTH), maxCalendar.get(Calendar.DAY_OF_MONTH));
                    dialog.getDatePicker().setMaxDate(maxCalendar.getTime().getTime());
                    dialog.getDatePicker().setMinDate(minCalendar.getTime().getTime());
                    dialog.show();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

        /**
         * Script always gets one ON_GET_GAID reply on the main thread. It is an empty string when
         * init has not run or the lookup fails, and the ID otherwise.
         */
        public static void getGaid() {
        if (mCtx == null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                public void run() {
                    RunJsHelper.RunJS(RunJsHelper.ON_GET_GAID, "");
                }
            });
            return;
        }
        // getAdvertisingIdInfo blocks and may not be called on the main thread, so it runs on a
        // new thread and posts the result back.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String id = AdvertisingIdClient.getAdvertisingIdInfo(mCtx).getId();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            RunJsHelper.RunJS(RunJsHelper.ON_GET_GAID, id);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        public void run() {
                            RunJsHelper.RunJS(RunJsHelper.ON_GET_GAID, "");
                        }
                    });
                }
            }
        }) ;
        thread.start();
    }

    public static boolean isRoot() {
        return CheckRootHelper.isDeviceRooted();
    }

    public static boolean hasSimCard() {
        boolean hasSimCard = false;
        if (mCtx == null) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) mCtx.getSystemService(Context.TELEPHONY_SERVICE);
        int mSimState = telephonyManager.getSimState();
        // Only ABSENT and UNKNOWN count as no SIM. Every other state, including PIN-locked or
        // not-ready, counts as a SIM being present.
        switch (mSimState) {
            case TelephonyManager.SIM_STATE_ABSENT:
                hasSimCard = false;
                break;
            case TelephonyManager.SIM_STATE_UNKNOWN:
                hasSimCard = false;
                break;
            default:
                hasSimCard = true;
                break;
        }
        Log.d(TAG, hasSimCard ? "有SIM卡" : "无SIM卡");
        return hasSimCard;
    }
}
