/*
 * Handles permissions for a platform Fragment: requests go through the fragment so results return
 * to its onRequestPermissionsResult, rationale dialogs use its child manager, and the context is
 * its activity, null while detached.
 */
package app.pay.ui.permission;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;

public class FragmentPermissionHelper extends RationalePermissionHelper<Fragment> {

	public FragmentPermissionHelper(Fragment host) {
		super(host);
	}

	/**
	 * These Fragment methods exist from API 23; RationaleClickListener only builds this helper on
	 * that level or higher.
	 */
	@SuppressLint("NewApi")
	@Override
	public void requestPermissions(int requestCode, String... perms) {
		host.requestPermissions(perms, requestCode);
	}

	@Override
	public FragmentManager getFragmentManager() {
		return host.getChildFragmentManager();
	}

	@Override
	public Context getContext() {
		return host.getActivity();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean shouldShowRationale(String perm) {
		return host.shouldShowRequestPermissionRationale(perm);
	}
}
