/*
 * A single callback the host implements, given the activity whose back key was pressed.
 */
package com.lanreza.paysdk;

import android.app.Activity;

/**
 * The host's handling of the back key on the cashier's first page.
 */
public interface BackPressHandler {
    void onBackPressed(Activity activity);
}
