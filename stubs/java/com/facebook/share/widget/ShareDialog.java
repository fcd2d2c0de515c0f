// Stand-in for the Facebook SDK's share dialog (a sign-in service, not rebuilt here): a plain dialog
// on the main thread that shows the link and the quote; Share answers success, Cancel answers cancel.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {

    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareLinkContent content) {
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity)
                .setTitle(String.valueOf(content.getContentUrl()))
                .setMessage(content.getQuote())
                .setPositiveButton("Share", (dialog, which) -> {
                    if (callback != null) {
                        callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
                    }
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                    if (callback != null) {
                        callback.onCancel();
                    }
                })
                .show());
    }
}
