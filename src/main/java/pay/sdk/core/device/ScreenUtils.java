/*
 * Reads the status bar height from the platform's own dimension resource, found by name at run
 * time.
 */
package pay.sdk.core.device;

import android.content.Context;

/**
 * Screen facts.
 */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    /** The status bar's height in pixels, 0 when the system does not say. */
    public static int getStatusBarHeight(Context context) {
        // getIdentifier gives 0 for a name it cannot find.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
