/*
 * A Runnable that opens WebLoginActivity with the url as its "url" extra. run does nothing when
 * the activity is null or already finishing, so no screen is started from a closing one.
 */
package app.pay.sdk.login;

import android.app.Activity;
import android.content.Intent;

import com.lanreza.paysdk.login.WebLoginActivity;

/**
 * Opens the login page at a url.
 */
public class LoginTask implements Runnable {
    public final Activity activity;
    public final String url;

    public LoginTask(Activity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    public void run() {
        if (activity != null && !activity.isFinishing()) {
            activity.startActivity(new Intent(activity, WebLoginActivity.class).putExtra("url", url));
        }
    }
}
