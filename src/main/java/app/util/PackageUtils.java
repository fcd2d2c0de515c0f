/*
 * Checks whether an app is installed by asking the PackageManager for its ApplicationInfo. An
 * empty name, or any exception including a package that is not found, gives false.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {
    public static int lastStatus;
    public static boolean isPackageInstalled(Context context, String packageName) {

        if ("".equals(packageName)) {
            return false;
        }

        try {
            context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
