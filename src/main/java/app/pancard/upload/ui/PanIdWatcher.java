package app.pancard.upload.ui;

import android.text.Editable;

import app.util.SimpleTextWatcher;

public class PanIdWatcher extends SimpleTextWatcher {
    public final PanCardFragment fragment;

    public PanIdWatcher(PanCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Validation runs first and may show the PAN error; the length check below then hides it
        // for short input, so this order matters.
        if (fragment.presenter != null) {
            fragment.presenter.validateForm();
        }
        // Don't flag an incomplete PAN while the user is still typing it.
        if (fragment.panIdInput.getText().toString().length() < 10) {
            fragment.hidePanIdError();
        }
    }
}
