/*
 * Clears the last-name error on each edit, then reruns the presenter's form validation, which may
 * show the error again for invalid text.
 */
package app.pancard.upload.ui;

import android.text.Editable;

import app.util.SimpleTextWatcher;

public class LastNameWatcher extends SimpleTextWatcher {
    public final PanCardFragment fragment;

    public LastNameWatcher(PanCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        fragment.hideLastNameError();
        if (fragment.presenter != null) {
            fragment.presenter.validateForm();
        }
    }
}
