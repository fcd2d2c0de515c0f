/*
 * Keeps one app-wide timestamp, so every tap is measured against the last tap anywhere.
 */
package app.pay.util;

import android.os.SystemClock;

/**
 * Drops a second tap that follows the first within half a second.
 */
public final class FastClickGuard {

    static long lastClick;

    private FastClickGuard() {
    }

    public static synchronized boolean isFastClick() {
        long now = SystemClock.elapsedRealtime();
        // Taps at 1000 and 1400 ms are 400 apart, so the second is fast. The very first tap is
        // never fast.
        boolean fast = lastClick != 0 && now - lastClick < 500;
        lastClick = now;
        return fast;
    }
}
