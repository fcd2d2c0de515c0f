/*
 * Forwards tagged messages to android.util.Log at debug, info, warn or error level. Each call
 * checks PayService's debug flag again, so switching the flag takes effect at once.
 */
package app.util;

import android.util.Log;

import com.lanreza.paysdk.PayService;

/**
 * The SDK's logcat wrapper: tagged lines, written only while the SDK is in debug mode
 * (PayService.setDebug).
 */
public final class Logger {

    private Logger() {
    }

    /** A log tag. */
    public static class Tag {
        public final String tag;

        public Tag(String tag) {
            this.tag = tag;
        }
    }

    public static boolean isDebug() {
        return PayService.getInstance().isDebug();
    }

    public static void debug(Tag tag, String msg) {
        if (isDebug()) {
            // String.valueOf turns a null message into the text "null", so a null message still
            // logs a line.
            Log.d(tag.tag, String.valueOf(msg));
        }
    }

    public static void info(Tag tag, String msg) {
        if (isDebug()) {
            Log.i(tag.tag, String.valueOf(msg));
        }
    }

    public static void warn(Tag tag, String msg) {
        if (isDebug()) {
            Log.w(tag.tag, String.valueOf(msg));
        }
    }

    public static void error(Tag tag, String msg) {
        if (isDebug()) {
            Log.e(tag.tag, String.valueOf(msg));
        }
    }
}
