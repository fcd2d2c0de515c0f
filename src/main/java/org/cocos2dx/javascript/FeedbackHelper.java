/*
 * Opens the feedback SDK's screen for a user described by the game. init stores the Activity,
 * initSDK sets the SDK's debug mode, and startCommonFeedback builds a User and launches the
 * feedback screen on the main thread.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanreza.feedbacksdk.FeedbackSdk;
import com.lanreza.feedbacksdk.logic.model.User;

public class FeedbackHelper {

    private static final String TAG = FeedbackHelper.class.getSimpleName();
    private static Context mCtx;
    public static void init(Context ctx) {

        mCtx = ctx;
    }

    /**
     * Feedback 初始化sdk
     *
     * @param isDebug 调试模式
     */
    public static void initSDK(boolean isDebug) {
        FeedbackSdk.init(isDebug);
    }

    public static void startCommonFeedback(final String mid, final String uid, final String nickName, final String language) {
        // Does nothing before init. Any exception from building the user or starting the SDK is
        // only logged.
        if (mCtx == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                try {
                    // 构造用户模型
                    User user = new User.Builder(mid, uid, nickName, language).build();
                    //打印测试日志
                    Log.i(TAG, "User:"+user.mid+","+user.uid+","+user.nickName+","+user.language);
                
                    FeedbackSdk.startFeedback(user, (Activity)mCtx);
                } catch (Exception e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
            }
        });
    }
}
