/*
 * A dialog with one numeric field capped at maxLength characters. OK passes the text to host only
 * when it has at least minLength characters; otherwise the dialog just closes and nothing is sent.
 */
package sdk.core.internal.ui.checkout;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import sdk.core.internal.data.logging.EventLogger;

/**
 * The OTP sheet of a card or bank page: the user types the code, which goes to the page.
 */
public class OtpSheetFragment extends DialogFragment {

    /** Receives the typed OTP. */
    public interface Listener {
        void handleOtp(String otp);
    }

    public final int maxLength;
    public final int minLength;
    public Listener host;
    public EventLogger eventLogger;

    public OtpSheetFragment() {
        // The fragment system uses this constructor when it recreates the dialog; it falls back to
        // lengths 8 and 4, and host and eventLogger must then be set again.
        this(8, 4);
    }

    public OtpSheetFragment(int maxLength, int minLength) {
        this.maxLength = maxLength;
        this.minLength = minLength;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final EditText input = new EditText(requireContext());
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The filter stops typing past maxLength; minLength is checked only when OK is pressed.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        return new AlertDialog.Builder(requireContext())
                .setTitle("OTP")
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String otp = input.getText().toString();
                    // A null host drops the OTP without notice.
                    if (host != null && otp.length() >= minLength) {
                        host.handleOtp(otp);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
