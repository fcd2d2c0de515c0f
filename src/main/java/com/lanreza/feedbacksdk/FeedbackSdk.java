/*
 * Keeps a static debug flag that init sets. submitUrl reads the flag on each call to pick the
 * host, then passes the submit path through HostOverride. startFeedback puts the User into the
 * intent as a Serializable extra for FeedbackActivity.
 */
package com.lanreza.feedbacksdk;

import android.app.Activity;
import android.content.Intent;

import com.lanreza.feedbacksdk.logic.model.User;
import com.lanreza.feedbacksdk.ui.FeedbackActivity;

import app.http.HostOverride;

/**
 * Entry point of the feedback SDK: init picks the test or the live feedback server, startFeedback opens
 * the feedback screen for a user.
 */
public final class FeedbackSdk {

    /**
     * The flag is false until init is called, so the live host is used by default.
     */
    private static boolean debug;

    private FeedbackSdk() {
    }

    public static void init(boolean isDebug) {
        debug = isDebug;
    }

    public static void startFeedback(User user, Activity activity) {
        Intent intent = new Intent(activity, FeedbackActivity.class);
        intent.putExtra(FeedbackActivity.EXTRA_USER, user);
        activity.startActivity(intent);
    }

    /** Where the feedback screen posts its text. */
    public static String submitUrl() {
        String host = debug ? "http://feedback.test.example" : "https://feedback.example";
        return HostOverride.apply(host + "/api/feedback/submit");
    }
}
