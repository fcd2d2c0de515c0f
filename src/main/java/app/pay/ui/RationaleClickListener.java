/*
 * Handles clicks in a rationale dialog of either fragment kind. The host is the dialog's parent
 * fragment when there is one, otherwise its activity. A click on tv_ok notifies
 * onRationaleAccepted and asks a helper for the host to request the permissions; any other view
 * notifies onRationaleDenied and reports every permission as denied. Either way the dialog is
 * dismissed afterwards.
 */
package app.pay.ui;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.view.View;

import app.pay.ui.permission.FragmentPermissionHelper;
import app.pay.ui.permission.LegacyPermissionHelper;
import app.pay.ui.permission.PermissionHelper;
import app.pay.ui.permission.SupportFragmentPermissionHelper;
import com.lanreza.paysdk.R;

import java.util.Arrays;

public class RationaleClickListener implements View.OnClickListener {

	public Object host;

	public RationaleArguments arguments;
	public PermissionCallbacks callbacks;
	public RationaleListener listener;

	public Object dialog;

	public RationaleClickListener(RationaleDialogFragment dialog, RationaleArguments arguments, PermissionCallbacks callbacks, RationaleListener listener) {
        // android.app.Fragment.getParentFragment exists only from API 17, so below that the
        // activity is always the host.
        host = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                && dialog.getParentFragment() != null) ? dialog.getParentFragment() : dialog.getActivity();

        this.arguments = arguments;
		this.callbacks = callbacks;
		this.listener = listener;
		this.dialog = dialog;
	}

	public RationaleClickListener(RationaleAppCompatDialogFragment dialog, RationaleArguments arguments, PermissionCallbacks callbacks, RationaleListener listener) {
        host = (dialog.getParentFragment() != null) ? dialog.getParentFragment() : dialog.getActivity();

        this.arguments = arguments;
		this.callbacks = callbacks;
		this.listener = listener;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view) {
        int requestCode = arguments.requestCode;
        // Any view other than tv_ok counts as a refusal.
        if (view.getId() == R.id.tv_ok) {
			String[] perms = arguments.permissions;

			// Notify listener if provided
			if (listener != null) {
				listener.onRationaleAccepted(requestCode);
			}

			PermissionHelper helper;
			// Request permissions with the result being directed to the host
			if (host instanceof androidx.fragment.app.Fragment) {
                // Below API 23 the legacy helper is chosen, and its requestPermissions throws
                // IllegalStateException, so an accept click there raises.
                helper = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        ? new LegacyPermissionHelper<androidx.fragment.app.Fragment>((androidx.fragment.app.Fragment) host)
                        : new SupportFragmentPermissionHelper((androidx.fragment.app.Fragment) host);
                helper.requestPermissions(requestCode, perms);
			} else if (host instanceof Fragment) {
                helper = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        ? new LegacyPermissionHelper<Fragment>((Fragment) host)
                        : new FragmentPermissionHelper((Fragment) host);
                helper.requestPermissions(requestCode, perms);
			} else if (host instanceof Activity) {
                // forActivity picks the helper from the API level and whether the activity is an
                // AppCompatActivity.
                helper = PermissionHelper.forActivity((Activity) host);
                helper.requestPermissions(requestCode, perms);
			} else {
				// Also reached when the host is null, for example when the dialog has no activity,
				// since instanceof is false for null.
				throw new RuntimeException("Host must be an Activity or Fragment!");
			}
		} else {
			// Notify listener if provided
			if (listener != null) {
				listener.onRationaleDenied(requestCode);
			}

			// Notify callbacks
			if (callbacks != null) {
				// The whole permission array is reported as denied, whatever its individual
				// states.
				callbacks.onPermissionsDenied(arguments.requestCode, Arrays.asList(arguments.permissions));
			}
		}

		// Dismiss this dialog
        if (dialog instanceof RationaleAppCompatDialogFragment) {
            ((RationaleAppCompatDialogFragment) dialog).dismiss();
        }
        // Only one of the two dismiss checks can match, since dialog is one concrete fragment
        // type.
        if (dialog instanceof RationaleDialogFragment) {
            ((RationaleDialogFragment) dialog).dismiss();
        }
    }
}
