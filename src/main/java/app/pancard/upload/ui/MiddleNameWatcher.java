/*
 * Clears the middle-name error on each edit, then reruns the presenter's form validation, which
 * may show it again if the text breaks the pattern.
 */
package app.pancard.upload.ui;

import android.text.Editable;

import app.util.SimpleTextWatcher;

public class MiddleNameWatcher extends SimpleTextWatcher {
    public final PanCardFragment fragment;

    public MiddleNameWatcher(PanCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        fragment.hideMiddleNameError();
        if (fragment.presenter != null) {
            fragment.presenter.validateForm();
        }
    }
}
