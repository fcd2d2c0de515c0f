/*
 * Runs the presenter's PAN check when the PAN field loses focus, so its error can appear then; the
 * returned result is discarded.
 */
package app.pancard.upload.ui;

import android.view.View;

public class PanIdFocusListener implements View.OnFocusChangeListener {
    public final PanCardFragment fragment;

    public PanIdFocusListener(PanCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (fragment.presenter != null) {
            if (!hasFocus) {
                fragment.presenter.isPanValid();
            }
        }
    }
}
