/*
 * Shows a rationale dialog through a platform FragmentManager. It returns early when a
 * RationaleDialogFragment is already tagged, packs the strings, theme, request code and
 * permissions into the new fragment's arguments, skips showing when the manager's state is already
 * saved, and only logs an IllegalStateException thrown by show.
 */
package app.pay.ui.permission;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import app.pay.ui.RationaleDialogFragment;

public abstract class RationalePermissionHelper<T> extends PermissionHelper<T> {

    public RationalePermissionHelper(T host) {
        super(host);
    }

    public abstract FragmentManager getFragmentManager();

    @Override
    public void showRationale(String msg, String positiveButton, String negativeButton,
                              String title, int theme, int requestCode, String... perms) {
        FragmentManager fm = getFragmentManager();

        // A second call while a rationale is still showing is dropped, so at most one such dialog
        // exists per manager.
        Fragment fragment = fm.findFragmentByTag("RationaleDialogFragment");
        if (fragment instanceof RationaleDialogFragment) {
            Log.d("BFPermissionsHelper", "Found existing fragment, not showing rationale.");
            return;
        }

        RationaleDialogFragment dialogFragment = new RationaleDialogFragment();

        Bundle args = new Bundle();
        args.putString("positiveButton", positiveButton);
        args.putString("negativeButton", negativeButton);
        args.putString("rationaleMsg", msg);
        args.putInt("theme", theme);
        args.putInt("requestCode", requestCode);
        args.putStringArray("permissions", perms);
        // Stored with putSerializable; a String is Serializable, so a null or text title both fit.
        args.putSerializable("title", title);

        dialogFragment.setArguments(args);

        // FragmentManager.isStateSaved exists only from API 26, so older devices rely on the try
        // block below.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && fm.isStateSaved()) || dialogFragment.stateSaved) {
            return;
        }

        try {
            dialogFragment.show(fm, "RationaleDialogFragment");
        } catch (IllegalStateException ex) {
            Log.e("", ex.getMessage());

        }
    }
}
