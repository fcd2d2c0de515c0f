/*
 * Enum singleton of mutable log settings: debugging starts off and the level starts at VERBOSE.
 */
package com.payu.socketverification.bean;

import android.util.Log;

/** The verification module's log settings. */
public enum SdkConfig {
    SINGLETON;

    public boolean debugEnabled;
    public int logLevel = Log.VERBOSE;
}
