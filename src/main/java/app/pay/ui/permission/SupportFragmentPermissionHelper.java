/*
 * Handles permissions for an AndroidX Fragment: requests go through the fragment so results return
 * to it, rationale dialogs use its child manager, and the context is its activity, null while
 * detached. RationaleClickListener picks it on API 23 and later.
 */
package app.pay.ui.permission;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class SupportFragmentPermissionHelper extends SupportPermissionHelper<Fragment> {

	public SupportFragmentPermissionHelper(Fragment host) {
		super(host);
	}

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

	@Override
	public boolean shouldShowRationale(String perm) {
		return host.shouldShowRequestPermissionRationale(perm);
	}
}
