/*
 * Wraps the Facebook SDK for login and link sharing. init binds a CallbackManager to the current
 * Activity and registers login and share callbacks on it. The host activity must forward its
 * onActivityResult here for those callbacks to fire. login reuses an unexpired access token or
 * opens the login flow. Either way, a successful login ends in a Graph "me" request whose fields
 * are packed into a pipe-separated string and sent to script on the GL thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookHelper {

    private static final String TAG = "FacebookHelper";
    private static Context mCtx;
    /**
     * Recreated whenever init receives a new context. It is null before init, and then
     * onActivityResult does nothing.
     */
    private static CallbackManager callbackManager;
    /**
     * 分享的对话框
     */
    private static ShareDialog shareDialog;

    /**
     * Callbacks are registered again for each new activity. The context must be an Activity because
     * the share dialog is built from it.
     */
    public static void init(Context mCtx) {
        // The identity check skips setup when the same context is passed again, so one activity
        // does not get a second manager and a second set of callbacks.
        if (FacebookHelper.mCtx != mCtx) {
            FacebookHelper.mCtx = mCtx;
            callbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // Only a successful login with a token goes on to the profile request.
                            // Cancel and error send nothing back to script.
                            if (loginResult != null && loginResult.getAccessToken() != null) {
                                profileGraphRequest(loginResult.getAccessToken());
                            }
                        }

                        @Override
                        public void onCancel() {
                        }

                        @Override
                        public void onError(FacebookException exception) {// 登录失败
                        }
                    });

            // The share dialog is built from the context passed in, so a non-Activity context
            // fails this cast.
            shareDialog = new ShareDialog((Activity) mCtx);
            shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

                @Override
                public void onSuccess(Sharer.Result result) {// 分享成功
                }

                @Override
                public void onCancel() {// 分享取消
                }

                @Override
                public void onError(FacebookException error) {
                }
            });
        }
    }

    public static void onActivityResult(int requestCode, int resultCode , Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void shareToFacebook(String shareText, String imgPath) {
        // Does nothing when the dialog cannot show link content. shareDialog comes from init,
        // which must have run first. imgPath is used as the link's content URL.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setQuote(shareText)
                    .setContentUrl(Uri.parse(imgPath))
                    .build();
            shareDialog.show(linkContent);
        }
    }

    public static void login() {
        final Activity activity = (Activity) mCtx;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Profile profile = Profile.getCurrentProfile();
                AccessToken accessToken = AccessToken.getCurrentAccessToken();
                // A token that exists but has expired falls through to a fresh login asking for
                // public_profile and email.
                boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
                if (isLoggedIn) {
                    profileGraphRequest(accessToken);
                }else {
                    LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                }

            }
        });
    }

    private static void profileGraphRequest(AccessToken accessToken) {
        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    // Starts empty, so a null response object still sends "" to script.
                    private String userInfo = "";
                    @Override
                    public void onCompleted(JSONObject object,
                                            GraphResponse response) {
                        if (object != null) {
                            Log.e("zsg","object ::---"+object.toString());
                            // The result is id|name|pictureUrl, plus "|<email>" when an email is
                            // present. Without a picture it stays "id|name|" with an empty last
                            // slot.
                            userInfo = object.optString("id") + "|" + object.optString("name");
                            userInfo += "|";
                            JSONObject objectData = object.optJSONObject("picture");
                            if (objectData != null) {
                                JSONObject image = objectData.optJSONObject("data");
                                if (image != null) {
                                    String url = image.optString("url");
                                    userInfo += url;
                                }
                            }
                            String email = object.optString("email");

                            if(!TextUtils.isEmpty(email)){
                                userInfo += "|" + email;
                            }
                        }
                        ((AppActivity)mCtx).runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                RunJsHelper.RunJS(RunJsHelper.ON_FACEBOOK_LOGIN, userInfo);
                            }
                        });
                    }
                });

        Bundle parameters = new Bundle();
        // picture has to be requested explicitly for the nested picture.data.url read above to
        // find anything.
        parameters.putString("fields", "id,name, picture, email");
        request.setParameters(parameters);
        request.executeAsync();
    }

}
