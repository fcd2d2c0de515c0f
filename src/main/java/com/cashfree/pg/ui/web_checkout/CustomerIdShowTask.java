/*
 * Shows the customer-ID fragment in the bottom layout on the UI thread, reusing one found under
 * the tag "OtpFragment" or adding a new one. It wires the fragment to the activity's session,
 * logger and listener. It then restores any customer ID saved for the current page's directory and
 * sends it to the page. Finally it sets the label and commits the transaction.
 */
package com.cashfree.pg.ui.web_checkout;

import sdk.payment.core.tracking.SdkState;
import sdk.core.internal.ui.checkout.OtpFragment;

import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.cashfree.pg.R;

import java.net.URL;

public class CustomerIdShowTask implements Runnable {
    public final CustomerIdRunnable runnable;

    public CustomerIdShowTask(CustomerIdRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.activity.findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
        FragmentManager fm = runnable.activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // The tag lookup keeps only one customer-ID fragment attached across repeated calls.
        runnable.activity.otpFragment = (OtpFragment) fm.findFragmentByTag("OtpFragment");
        if (runnable.activity.otpFragment == null) {
            runnable.activity.otpFragment = new OtpFragment();
            fragmentTransaction.add(R.id.bottom_layout, runnable.activity.otpFragment, "OtpFragment");
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }

        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        runnable.activity.otpFragment.pageUrl = runnable.activity.webView.getUrl();
        CFPaymentActivity activity = runnable.activity;
        OtpFragment fragment = activity.otpFragment;
        fragment.session = activity.paymentSession;
        fragment.eventLogger = activity.eventLogger;
        fragment.listener = activity;
        try {
            // Restore a customer ID stored for this page's path
            URL url = new URL(fragment.pageUrl);
            // The key uses the URL file up to its last slash, so the file "/nb/login?x=1" gives
            // "NB:" + protocol + "://" + host + "/nb". A null or malformed URL, or a file with no
            // slash, throws; the catch absorbs it and no ID is restored.
            String path = url.getFile().substring(0, url.getFile().lastIndexOf('/'));
            String pageBase = url.getProtocol() + "://" + url.getHost() + path;
            // A missing entry returns the empty default, so nothing is restored and nothing is
            // sent to the page.
            String storedId = String.valueOf(fragment.session.getValue("NB:" + pageBase, ""));
            fragment.customerId = storedId;
            if (!storedId.isEmpty()) {
                fragment.eventLogger.log(SdkState.Event.CUST_ID_RESTORED, fragment.toString(), null);
                activity.setCustomerId(storedId, fragment.pageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        OtpFragment current = runnable.activity.otpFragment;
        String label = current.customerIdLabel = this.runnable.customerIdLabel;
        CheckBox rememberCheckBox = current.rememberCheckBox;
        // rememberCheckBox can be null at this point; the label is then only stored in
        // customerIdLabel.
        if (rememberCheckBox != null) {
            rememberCheckBox.setText(String.format("Remember %s", label));
        }
        fragmentTransaction.commit();
        runnable.activity.eventLogger.log(SdkState.Event.CUST_ID_UI_SHOWN, toString(), null);
    }
}
