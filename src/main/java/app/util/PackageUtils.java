package app.util;

import android.content.Context;

public class PackageUtils {
    public static int lastStatus;
    /**
     * Returns true only when the package manager resolves the name; any lookup exception yields
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {

        if ("".equals(packageName)) {
            return false;
        }

        try {
            // 8192 == PackageManager.GET_UNINSTALLED_PACKAGES
            context.getApplicationContext().getPackageManager().getApplicationInfo(packageName, 8192);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
