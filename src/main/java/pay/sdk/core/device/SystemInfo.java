/*
 * Builds the name once, when the class loads; Locale.ROOT keeps the lower-casing the same in every
 * locale.
 */
package pay.sdk.core.device;

import android.os.Build;

import java.util.Locale;

/**
 * Device facts.
 */
public final class SystemInfo {

    /** Maker and model in lower case. */
    public static final String deviceName = (Build.MANUFACTURER + " " + Build.MODEL).toLowerCase(Locale.ROOT);

    private SystemInfo() {
    }
}
