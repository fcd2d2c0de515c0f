/*
 * Validates the PAN card form and leaves the outcome in valid, which the fragment's submit handler
 * checks before sending. validateForm runs every check in one pass, showing or hiding each field's
 * error and restyling the submit button. The fragment sets submitted after a successful send, and
 * that flag decides whether detach, called from the fragment's onDestroy, reports a null cancel
 * event to the PanCardListener.
 */
package app.pancard.upload.ui;

import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.base.BasePresenter;
import com.lanreza.paysdk.PanCardListener;
import com.lanreza.paysdk.R;
import app.pay.settings.PaySettings;

/**
 * Holds picturePath, state and birthday and decides valid; it reads the text inputs straight from the
 * PanCardFragment view.
 */
public class PanCardPresenter implements BasePresenter {

    /**
     * Each use casts this to PanCardFragment, so any other PanCardView implementation would fail
     * with ClassCastException.
     */
    public PanCardView<PanCardPresenter> view;
    /**
     * Starts false, so the first submit tap does nothing until some validation has passed.
     */
    public boolean valid = false;
    public boolean submitted = false;
    public String picturePath;
    public String state;
    public String birthday;

    /**
     * Construction has a side effect: it hands itself to the fragment, replacing any earlier
     * presenter there.
     */
    public PanCardPresenter(PanCardView<PanCardPresenter> view) {
        this.view = view;
        ((PanCardFragment) this.view).setPresenter(this);
    }

    @Override
    public void detach() {
        // Report a cancelled flow when nothing was submitted.
        if (!this.submitted) {
            PanCardListener listener = PaySettings.instance.panCardListener;
            if (listener != null) {
                listener.onPanCardEvent(null);
            }
        }
        // Reset after reporting so that a later detach without a new submit reports again.
        this.submitted = false;
    }

    // Checks every field and enables the submit button only when all are valid.
    public void validateForm() {
        // Checks keep running after one fails, so every field's error view is updated in the same
        // pass.
        boolean result = true;
        if (TextUtils.isEmpty(picturePath)) {
            result = false;
        }
        if (TextUtils.isEmpty(state)) {
            result = false;
        }
        if (TextUtils.isEmpty(birthday)) {
            result = false;
        }
        if (!isPanValid()) {
            result = false;
        }
        // An empty first name fails without showing an error; only text with characters outside
        // letters, spaces, dots and apostrophes shows one, so "Ravi2" is flagged while "O'Neil"
        // passes.
        boolean firstNameOk = false;
        if (view != null) {
            String firstName = ((PanCardFragment) view).firstNameInput.getText().toString().trim();
            if (!TextUtils.isEmpty(firstName)) {
                if (firstName.trim().matches("[a-z A-Z.']+")) {
                    firstNameOk = true;
                    ((PanCardFragment) view).hideFirstNameError();
                } else {
                    PanCardFragment fragment = (PanCardFragment) view;
                    if (fragment.activity != null) {
                        fragment.firstNameError.setVisibility(View.VISIBLE);
                        fragment.firstNameInput.setBackgroundDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.nemo_pay_bg_pan_card_upload_input_err));
                    }
                }
            }
        }
        if (!firstNameOk) {
            result = false;
        }
        // The middle name is optional: the flag starts true and turns false only for non-empty
        // text that fails the same pattern.
        boolean middleNameOk = true;
        if (view != null) {
            String middleName = ((PanCardFragment) view).middleNameInput.getText().toString().trim();
            if (!TextUtils.isEmpty(middleName)) {
                if (middleName.trim().matches("[a-z A-Z.']+")) {
                    middleNameOk = true;
                    ((PanCardFragment) view).hideMiddleNameError();
                } else {
                    middleNameOk = false;
                    PanCardFragment fragment = (PanCardFragment) view;
                    if (fragment.activity != null) {
                        fragment.middleNameError.setVisibility(View.VISIBLE);
                        fragment.middleNameInput.setBackgroundDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.nemo_pay_bg_pan_card_upload_input_err));
                    }
                }
            }
        }
        if (!middleNameOk) {
            result = false;
        }
        // The last name follows the first-name rules: it is required, but an empty value shows no
        // error.
        boolean lastNameOk = false;
        if (view != null) {
            String lastName = ((PanCardFragment) view).lastNameInput.getText().toString().trim();
            if (!TextUtils.isEmpty(lastName)) {
                if (lastName.trim().matches("[a-z A-Z.']+")) {
                    lastNameOk = true;
                    ((PanCardFragment) view).hideLastNameError();
                } else {
                    PanCardFragment fragment = (PanCardFragment) view;
                    if (fragment.activity != null) {
                        fragment.lastNameError.setVisibility(View.VISIBLE);
                        fragment.lastNameInput.setBackgroundDrawable(ContextCompat.getDrawable(fragment.activity, R.drawable.nemo_pay_bg_pan_card_upload_input_err));
                    }
                }
            }
        }
        if (!lastNameOk) {
            result = false;
        }
        // With no view, valid keeps its previous value and the button is left alone.
        if (view == null) {
            return;
        }
        if (!result) {
            valid = false;
            if (view != null) {
                ((PanCardFragment) view).submitButton.setBackgroundResource(R.drawable.nemo_pay_bg_pan_card_upload_submit);
            }
        } else {
            valid = true;
            if (view != null) {
                ((PanCardFragment) view).submitButton.setBackgroundResource(R.drawable.nemo_pay_bg_pan_card_upload_tip_btn);
            }
        }
    }

    // PAN format: five letters, four digits, one letter.
    public final boolean isPanValid() {
        if (view == null) {
            return false;
        }
        String panId = ((PanCardFragment) view).panIdInput.getText().toString().trim();
        if (TextUtils.isEmpty(panId)) {
            return false;
        }
        // Input is trimmed, must be exactly 10 characters, and is upper-cased before matching, so
        // "abcde1234f" passes and "ABCD12345F" fails.
        boolean error = panId.length() != 10 || !panId.trim().toUpperCase().matches("[A-Z]{5}[0-9]{4}[A-Z]");
        // Checking also shows or hides the PAN error, so validateForm flags a short PAN on every
        // edit until PanIdWatcher hides it.
        if (error) {
            ((PanCardFragment) view).showPanIdError();
        } else {
            ((PanCardFragment) view).hidePanIdError();
        }
        return !error;
    }
}
