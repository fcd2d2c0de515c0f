/*
 * Writes verbose log lines only when the shared SdkConfig singleton has debugging enabled and a
 * level at or below VERBOSE, under either a caller's tag or a fixed default tag; both methods lock
 * on the class.
 */
package com.payu.socketverification.util;

import android.util.Log;

import com.payu.socketverification.bean.SdkConfig;

public final class DebugLog {
    private static int logLevel = Log.VERBOSE;

    public synchronized static void logTagged(String tag, String msg) {
        if (SdkConfig.SINGLETON.debugEnabled && SdkConfig.SINGLETON.logLevel <= Log.VERBOSE) {
            Log.v(tag, msg);
        }
    }

    public synchronized static void logDefault(String msg) {
        if (SdkConfig.SINGLETON.debugEnabled && SdkConfig.SINGLETON.logLevel <= Log.VERBOSE) {
            final String tag = "### PAYU ####";
            Log.v(tag, msg);
        }
    }
}
