package com.lanreza.paysdk;

import android.app.Activity;

/**
 * activity 的回调
 *
 */
public interface ActivityCallback {
    /**
     * activity回调
     *
     * @param activity activity
     */
    void onActivity(Activity activity);
}
