/*
 * Shows a checkbox panel for the customer id. The host fills the public fields before the view is
 * created, and calls loginTriggered when the page logs in. The checkbox starts ticked when an id
 * is already known, and its final state decides what loginTriggered stores in the session.
 */
package sdk.core.internal.ui.checkout;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;

import com.cashfree.pg.R;

import java.net.URL;

import sdk.core.internal.data.logging.EventLogger;
import sdk.payments.internal.data.session.model.PaymentSession;

/**
 * The bank login's customer id panel: "Remember <label>" keeps the id typed on that bank's page
 * for the next payment.
 */
public class OtpFragment extends Fragment {

    /** The screen that hosts the panel. */
    public interface Listener {
        void navigateFromCustomerId(String customerId);
    }

    public String pageUrl;
    public PaymentSession session;
    public EventLogger eventLogger;
    public Listener listener;
    public String customerId = "";
    public String customerIdLabel;
    public CheckBox rememberCheckBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.cf_fragment_customer_id, container, false);
        rememberCheckBox = view.findViewById(R.id.cf_remember_checkbox);
        rememberCheckBox.setChecked(customerId != null && !customerId.isEmpty());
        if (customerIdLabel != null) {
            rememberCheckBox.setText(String.format("Remember %s", customerIdLabel));
        }
        return view;
    }

    /** The page logs in: the id is kept for the bank's page when asked, forgotten otherwise. */
    public void loginTriggered() {
        if (session == null || pageUrl == null) {
            return;
        }
        try {
            URL url = new URL(pageUrl);
            String path = url.getFile().substring(0, url.getFile().lastIndexOf('/'));
            String key = "NB:" + url.getProtocol() + "://" + url.getHost() + path;
            boolean remember = rememberCheckBox != null && rememberCheckBox.isChecked();
            // An unticked box or a null id stores an empty string, which overwrites any id saved
            // earlier for that key.
            session.put(key, remember && customerId != null ? customerId : "");
        } catch (Exception e) {
            // no page to remember the id for
        }
    }
}
