/*
 * Handles permissions for a platform Activity: requests and rationale checks go through
 * ActivityCompat, results come back to the activity's onRequestPermissionsResult with the given
 * request code, and rationale dialogs use the activity's platform FragmentManager.
 */
package app.pay.ui.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;

import androidx.core.app.ActivityCompat;

public class ActivityPermissionHelper extends RationalePermissionHelper<Activity> {

	public ActivityPermissionHelper(Activity host) {
		super(host);
	}

	@Override
	public void requestPermissions(int requestCode, String... perms) {
		ActivityCompat.requestPermissions(host, perms, requestCode);
	}

	@Override
	public FragmentManager getFragmentManager() {
		return host.getFragmentManager();
	}

	@Override
	public Context getContext() {
		return host;
	}

	@Override
	public boolean shouldShowRationale(String perm) {
		return ActivityCompat.shouldShowRequestPermissionRationale(host, perm);
	}
}
