/*
 * Stores the host activity in a public field for subclasses, filled from getActivity in onAttach
 * after the superclass attaches.
 */
package app.base;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * The SDK's fragments: they keep their host activity.
 */
public class BaseFragment extends Fragment {
    public Activity activity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
    }
}
