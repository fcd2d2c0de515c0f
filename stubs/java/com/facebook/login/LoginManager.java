// Stand-in for the Facebook SDK's LoginManager (a sign-in service, not rebuilt here): no login screen.
// A login answers on the main thread: cancel, unless a test's own call signed an account in (signIn);
// then that account's token becomes the current one.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Date;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    private static final LoginManager instance = new LoginManager();

    private FacebookCallback<LoginResult> callback;
    private JSONObject account;

    public static LoginManager getInstance() {
        return instance;
    }

    /**
     * The callback manager is ignored; the SDK registers the callback with it so that activity
     * results reach the callback.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /** A test's own call: the next logins sign this account in. */
    public synchronized void signIn(String id, String name, String pictureUrl, String email) throws JSONException {
        account = new JSONObject().put("id", id).put("name", name).put("email", email)
                .put("picture", new JSONObject().put("data", new JSONObject().put("url", pictureUrl)));
    }

    /**
     * Permissions are ignored and the token records none, unlike the SDK, which requests them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject signedIn;
            synchronized (this) {
                signedIn = account;
            }
            if (callback == null) {
                return;
            }
            if (signedIn == null) {
                callback.onCancel();
                return;
            }
            AccessToken token = new AccessToken(UUID.randomUUID().toString(), signedIn,
                    new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
            AccessToken.setCurrentAccessToken(token);
            Profile.setCurrentProfile(new Profile(signedIn.optString("id"), signedIn.optString("name")));
            callback.onSuccess(new LoginResult(token));
        });
    }
}
