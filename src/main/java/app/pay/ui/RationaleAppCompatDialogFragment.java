/*
 * Shows a permission rationale as an AndroidX dialog. onAttach picks up PermissionCallbacks and
 * RationaleListener from the parent fragment and then from the host context; onCreateDialog builds
 * a non-cancelable AlertDialog whose view comes from RationaleArguments with a
 * RationaleClickListener attached. onDetach clears both references.
 */
package app.pay.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentActivity;

public class RationaleAppCompatDialogFragment extends AppCompatDialogFragment {

	public PermissionCallbacks callbacks;
	public RationaleListener listener;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        RationaleArguments arguments = new RationaleArguments(getArguments());
        // The click listener copies callbacks and listener as they are now; later changes from
        // onAttach or onDetach do not reach it.
        RationaleClickListener clickListener = new RationaleClickListener(this, arguments, callbacks, listener);

        FragmentActivity activity = getActivity();

        // Only a positive theme id is applied; 0 or a negative value uses the builder's default
        // theme.
        AlertDialog.Builder builder =  arguments.theme > 0 ? new AlertDialog.Builder(activity, arguments.theme) : new AlertDialog.Builder(activity);
        return builder
                .setView(arguments.createView(activity, clickListener))
                .setCancelable(false)
                .create();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		if (getParentFragment() != null) {

			if (getParentFragment() instanceof PermissionCallbacks) {
				callbacks = (PermissionCallbacks) getParentFragment();
			}

			if (getParentFragment() instanceof RationaleListener) {
				listener = (RationaleListener) getParentFragment();
			}
		}

		// The context is checked after the parent fragment, so when both implement an interface
		// the activity's implementation wins.
		if (context instanceof PermissionCallbacks) {
			callbacks = (PermissionCallbacks) context;
		}

		if (context instanceof RationaleListener) {
			listener = (RationaleListener) context;
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		callbacks = null;
		listener = null;
	}

}
