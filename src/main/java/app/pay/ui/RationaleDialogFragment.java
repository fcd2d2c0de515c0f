/*
 * Shows a permission rationale as a platform (android.app) dialog, wired the same way as the
 * AppCompat variant, but the parent fragment is only consulted on API 17 and later.
 * onSaveInstanceState sets stateSaved, and onDetach clears callbacks while the listener reference
 * stays set.
 */
package app.pay.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

public class RationaleDialogFragment extends DialogFragment {

	public PermissionCallbacks callbacks;
	public RationaleListener listener;

	/**
	 * False on a new instance and set to true once instance state is saved;
	 * RationalePermissionHelper reads it before showing.
	 */
	public boolean stateSaved = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(false);
        RationaleArguments arguments = new RationaleArguments(getArguments());

        RationaleClickListener clickListener = new RationaleClickListener(this, arguments, callbacks, listener);
        Activity activity = getActivity();

        // A theme id of 0 or below falls back to the builder's default theme.
        AlertDialog.Builder builder =  arguments.theme > 0 ? new AlertDialog.Builder(activity, arguments.theme) : new AlertDialog.Builder(activity);

        return builder
                .setView(arguments.createView(activity, clickListener))
                .setCancelable(false)
                .create();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// getParentFragment on platform fragments needs API 17, so older devices only look at the
		// context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& getParentFragment() != null) {

			if (getParentFragment() instanceof PermissionCallbacks) {
				callbacks = (PermissionCallbacks) getParentFragment();
			}

			if (getParentFragment() instanceof RationaleListener) {
				listener = (RationaleListener) getParentFragment();
			}
		}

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
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Set before the super call so the flag is already true while state is written.
		stateSaved = true;

		super.onSaveInstanceState(outState);
	}

}
