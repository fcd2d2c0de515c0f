/*
 * Passes results from native code to the game's JavaScript by building a call expression and
 * evaluating it on the Cocos GL thread. The constants name the callback functions passed as func.
 */
package org.cocos2dx.javascript;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class RunJsHelper {

    /**
     * Each name is inserted before the parenthesis exactly as written, so any change to a name
     * must match the JavaScript side.
     */
    public static final String ON_FACEBOOK_LOGIN = " cc.nativecb.onFBLogin";

    public static final String ON_GET_GAID = "cc.nativecb.onGetGaid";
    public static final String ON_FILE_UPLOAD = "cc.nativecb.onFileUpload";
    public static final String ON_PICK_DATE = "cc.nativecb.onPickDate";
    public static final String ON_PAY = " cc.nativecb.onPay";

    public static final String ON_ADD_PAY_CLOSED = "cc.nativecb.onAddPayClosed";

    public static final String ON_LOADING = "cc.nativecb.onLoading";

    public static final String ON_FIREBASE_CODE_SENT = "cc.nativecb.onFirebaseCodeSent";
    public static final String ON_FIREBASE_VERIFICATION = "cc.nativecb.onFirebaseVerification";
    public static final String ON_FIREBASE_SIGN_IN = "cc.nativecb.onFirebaseSignIn";
    public static final String ON_OTP_RECEIVED = "cc.nativecb.onOtpReceived";

    public static final String ON_PUSH_NEW_TOKEN = " cc.nativecb.onPushNewToken";
    public static final String ON_PUSH_MESSAGE_RECEIVED = " cc.nativecb.onPushMessageReceived";

    public static final String ON_FCM_NEW_TOKEN = " cc.nativecb.onFcmNewToken";
    public static final String ON_FCM_MESSAGE_RECEIVED = " cc.nativecb.onFcmMessageReceived";


    private static final String TAG = "RunJsHelper";

    // Calls the given JavaScript function with a single string argument.
    public static void RunJS( String func, String para) {
        // withArgs copies the arguments into the runnable's own fields, so the values travel with
        // it to the GL thread.
        final Runnable runJSFunc = new Runnable() {
            String func;
            String para;
            @Override
            public void run() {

                Log.i("runJs-func","func:"+func);
                Log.i("runJs-para","para:"+para);
                // Escape the argument so it stays inside the single-quoted JS string literal
                String escapedPara = para == null ? null : para.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // For example, func cc.nativecb.onPickDate and para it's become
                // cc.nativecb.onPickDate('it\'s'). A null para is formatted as the text null, so
                // the callback receives the string 'null'.
                String js = String.format("%s('%s')", func,escapedPara);

                Log.i("command", js);
                // Evaluation happens inside the runnable, so it runs on the GL thread and not on
                // the caller's thread.
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
            public Runnable  withArgs(String func, String para){
                this.func=func;
                this.para=para;
                return this;
            }
        }.withArgs(func,para);

        // Execute JS on cocos thread
        Cocos2dxHelper.runOnGLThread(runJSFunc);
    }
}
