/*
 * Implemented by the payment activity, which UpiIntentLauncher casts to this type to hand it the
 * parsed initiate answer; the other methods report the user's choice in the app chooser.
 */
package com.payu.upisdk.listener;

import com.payu.upisdk.upiintent.StatusResponse;

/** The payment screen's side of the intent flow. */
public interface UpiResponseListener {

    /** The server's answer to the initiate request, or null when there is none. */
    void onStatusResponse(StatusResponse statusResponse);

    void onAppSelected(String packageName);

    /** The chooser closed without an app: by back (true) or because it had none (false). */
    void onCancelled(boolean isBackPressed);
}
