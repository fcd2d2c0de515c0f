package com.lanreza.paysdk.pay.mvp.upi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lanreza.paysdk.pay.mvp.CashierTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

/** P5: the installed apps that handle upi://pay; a tap pays with that app. */
public class UpiClientActivityTest extends CashierTest {

    /** Installs an app; a UPI app has an activity that views upi: links. */
    public static void install(String packageName, String label, boolean upi) throws Exception {
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        packages.installPackage(app);
        // The activity is named after the package plus ".Main"; it is registered first so the
        // filter added below has an activity to attach to.
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packages.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(upi ? "upi" : "https");
        packages.addIntentFilterForActivity(main, filter);
    }

    /** Lists an app for upi: links whose package the device does not have installed. */
    public static void listNotInstalled(String packageName, String label) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Pay";
        app.activityInfo.applicationInfo = new ApplicationInfo();
        app.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("upi://pay")), app);
    }

    @Test
    public void theInstalledUpiAppsListAndATapPaysWithThatApp() throws Exception {
        // a listed app that is not installed is passed over, not the apps after it
        listNotInstalled("com.example.gone", "Gone UPI");
        install("com.phonepe.app", "PhonePe", true);
        install("in.org.npci.upiapp", "BHIM", true);
        install("com.example.browser", "Browser", false);
        UpiClientActivity apps = openFromCashier(UpiClientActivity.class, home -> UpiClientActivity.start(home, "o1", 10004));

        List<String> rows = await(() -> rows(apps.listView));
        assertEquals("UPI", rows.get(0));
        // The apps after the header are sorted before comparing, so the check does not depend on
        // listing order; the not-installed app and the https-only app must both be missing.
        assertEquals(List.of("BHIM", "PhonePe"), rows.subList(1, rows.size()).stream().sorted().toList());

        // The tap position is looked up from the rows, not fixed, because the listing order is not
        // pinned down.
        tap(apps.listView, rows.indexOf("PhonePe"));
        assertTrue(apps.loadingDialog.dialog.isShowing());
        assertOrderSent("Upi", "com.phonepe.app");
    }
}
