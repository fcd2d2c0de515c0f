/*
 * Clears the first-name error on each edit, then reruns the presenter's form validation, which may
 * show the error again for invalid text.
 */
package app.pancard.upload.ui;

import android.text.Editable;

import app.util.SimpleTextWatcher;

public class FirstNameWatcher extends SimpleTextWatcher {
    public final PanCardFragment fragment;

    public FirstNameWatcher(PanCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        fragment.hideFirstNameError();
        if (fragment.presenter != null) {
            fragment.presenter.validateForm();
        }
    }
}
