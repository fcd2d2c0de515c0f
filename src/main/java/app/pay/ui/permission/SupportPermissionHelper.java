/*
 * A PermissionHelper that shows its rationale as a RationaleAppCompatDialogFragment in the
 * FragmentManager a subclass returns. The fragment is tagged RationaleDialogFragmentCompat, so a
 * second request finds the first and shows nothing.
 */
package app.pay.ui.permission;

import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.pay.ui.RationaleAppCompatDialogFragment;

/**
 * Shows the rationale through an AndroidX FragmentManager that subclasses supply.
 */
public abstract class SupportPermissionHelper<T> extends PermissionHelper<T> {

    public SupportPermissionHelper(T host) {
        super(host);
    }

    public abstract FragmentManager getFragmentManager();

    @Override
    public void showRationale(String msg, String positiveButton, String negativeButton,
                              String title, int theme, int requestCode, String... perms) {
        FragmentManager fm = getFragmentManager();
        // One rationale dialog per manager.
        Fragment fragment = fm.findFragmentByTag("RationaleDialogFragmentCompat");
        if (fragment instanceof RationaleAppCompatDialogFragment) {
            Log.d("BSPermissionsHelper", "Found existing fragment, not showing rationale.");
            return;
        }
        RationaleAppCompatDialogFragment dialogFragment = new RationaleAppCompatDialogFragment();
        // These keys are the ones RationaleArguments reads back, and the title goes in as a
        // Serializable to match its reader.
        Bundle args = new Bundle();
        args.putString("positiveButton", positiveButton);
        args.putString("negativeButton", negativeButton);
        args.putString("rationaleMsg", msg);
        args.putInt("theme", theme);
        args.putInt("requestCode", requestCode);
        args.putStringArray("permissions", perms);
        args.putSerializable("title", title);
        dialogFragment.setArguments(args);
        // After the manager has saved its state, show would throw IllegalStateException, so the
        // dialog is dropped instead.
        if (fm.isStateSaved()) {
            return;
        }
        dialogFragment.show(fm, "RationaleDialogFragmentCompat");
    }
}
