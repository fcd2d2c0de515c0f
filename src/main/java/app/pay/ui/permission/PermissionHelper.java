/*
 * Base for permission helpers: it holds the host, an Activity or Fragment, and declares permission
 * requests, rationale checks, rationale display and context lookup for subclasses to implement.
 */
package app.pay.ui.permission;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AppCompatActivity;

public abstract class PermissionHelper<T> {

	public T host;

	public static PermissionHelper<? extends Activity> forActivity(Activity activity) {
		// Below API 23 the legacy helper is returned; otherwise an AppCompatActivity gets the
		// AppCompat helper and any other activity the plain one.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			return new LegacyPermissionHelper<>(activity);
		} else if (activity instanceof AppCompatActivity) {
			return new AppCompatPermissionHelper((AppCompatActivity) activity);
		} else {
			return new ActivityPermissionHelper(activity);
		}
	}

	public PermissionHelper(T host) {
		this.host = host;
	}

	public abstract void requestPermissions(int requestCode, String... perms);

	public abstract boolean shouldShowRationale(String perm);

	public abstract void showRationale(String msg, String positiveButton, String negativeButton,
			String title, int theme, int requestCode, String... perms);

	public abstract Context getContext();
}
