/*
 * Stands in for any host below API 23. Requesting permissions or showing a rationale throws
 * IllegalStateException, shouldShowRationale is always false, and getContext resolves the context
 * by the host's type.
 */
package app.pay.ui.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

public class LegacyPermissionHelper<T> extends PermissionHelper<T> {

	public LegacyPermissionHelper(T host) {
		super(host);
	}

	@Override
	public void requestPermissions(int requestCode, String... perms) {
		throw new IllegalStateException("Should never be requesting permissions on API < 23!");
	}

	@Override
	public void showRationale(String msg, String positiveButton, String negativeButton, String title,
			int theme, int requestCode, String... perms) {
		throw new IllegalStateException("Should never be requesting permissions on API < 23!");
	}

	@Override
	public boolean shouldShowRationale(String perm) {
		// API < 23 doesn't have rationale
		return false;
	}

	@Override
	public Context getContext() {
		// Checked in order: Activity is its own context, an AndroidX Fragment gives getContext(),
		// a platform Fragment gives its activity, and any other type throws.
		if (host instanceof Activity) {
            return (Context) host;
        } else if (host instanceof androidx.fragment.app.Fragment) {
            return ((androidx.fragment.app.Fragment) host).getContext();
        } else if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        } else {
            throw new IllegalStateException("Unknown host: " + host);
        }
	}
}
