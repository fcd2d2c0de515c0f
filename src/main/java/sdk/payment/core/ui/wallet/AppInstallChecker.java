/*
 * Checks whether the app package for the given environment is installed and, if it is, writes that
 * app's version code into the payment session. The lookup happens only through getPackageInfo, so
 * the result is true exactly when the package manager finds the package.
 */
package sdk.payment.core.ui.wallet;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import sdk.payments.internal.data.session.model.PaymentSession;

/**
 * Whether the PhonePe app of the stage is installed; its version code goes into the session.
 */
public final class AppInstallChecker {

    private AppInstallChecker() {
    }

    public static boolean isAppAvailable(Activity activity, String environment, PaymentSession session) {
        // Only the exact string "TEST" selects the preprod package; any other value, null
        // included, selects the release package.
        String pkg = "TEST".equals(environment) ? "com.phonepe.app.preprod" : "com.phonepe.app";
        try {
            PackageInfo info = activity.getPackageManager().getPackageInfo(pkg, 0);
            // PaymentSession.put stores the version code as a String, for example 500 becomes
            // "500".
            session.put("phonePeVersionCode", info.versionCode);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
