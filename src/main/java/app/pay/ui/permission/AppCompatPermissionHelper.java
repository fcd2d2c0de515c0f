/*
 * Handles permissions for an AppCompatActivity: requests and rationale checks go through
 * ActivityCompat, and getFragmentManager returns the AndroidX support manager instead of the
 * platform one. forActivity chooses it on API 23 and later.
 */
package app.pay.ui.permission;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

public class AppCompatPermissionHelper extends SupportPermissionHelper<AppCompatActivity> {

	public AppCompatPermissionHelper(AppCompatActivity host) {
		super(host);
	}

	@Override
	public void requestPermissions(int requestCode, String... perms) {
		ActivityCompat.requestPermissions(host, perms, requestCode);
	}

	@Override
	public FragmentManager getFragmentManager() {
		return host.getSupportFragmentManager();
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
