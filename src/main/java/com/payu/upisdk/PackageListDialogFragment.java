/*
 * Shows the apps in a plain ListView and reports the outcome to the host activity, which must
 * implement UpiResponseListener. A tap sends onAppSelected with the package name; an empty list
 * sends onCancelled(false); a user cancel sends onCancelled(true). From onCreate to onDestroy it
 * is registered in UpiSdkConfig as the VPA checker.
 */
package com.payu.upisdk;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.payu.custombrowser.vpa.VpaValidator;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.listener.UpiResponseListener;
import com.payu.upisdk.upi.IValidityCheck;
import com.payu.upisdk.upiintent.StatusResponse;
import com.payu.upisdk.upiintent.UpiApp;

import java.util.ArrayList;

/**
 * The intent flow's app chooser: the UPI apps to pay with, the server's first. A tap pays with
 * that app; closing it cancels. While it is open it checks VPAs for UpiWrapper.verifyVpa.
 */
public class PackageListDialogFragment extends DialogFragment implements IValidityCheck {
    private ArrayList<UpiApp> apps;

    public static PackageListDialogFragment newInstance(ArrayList<UpiApp> apps, StatusResponse statusResponse, UpiConfig upiConfig) {
        PackageListDialogFragment fragment = new PackageListDialogFragment();
        fragment.apps = apps;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UpiSdkConfig.SINGLETON.vpaVerifier = this;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // The root of simple_list_item_1 is a TextView, which the cast in getView relies on.
        list.setAdapter(new ArrayAdapter<UpiApp>(inflater.getContext(), android.R.layout.simple_list_item_1, apps) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                UpiApp app = getItem(position);
                row.setText(app.getName());
                // Puts the icon on the start side at its own size, next to the name.
                row.setCompoundDrawablesWithIntrinsicBounds(app.getIcon(), null, null, null);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chooser is dismissed first, then the host learns which package to pay with.
                dismiss();
                host().onAppSelected(apps.get(position).getPackageName());
            }
        });
        return list;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked in onStart, once the dialog exists, so an empty list closes at once.
        if (apps.isEmpty()) {
            dismiss();
            host().onCancelled(false);
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        host().onCancelled(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears only its own registration, so a newer chooser that registered since is kept.
        if (UpiSdkConfig.SINGLETON.vpaVerifier == this) {
            UpiSdkConfig.SINGLETON.vpaVerifier = null;
        }
    }

    /** Whether the VPA can take a collect request, to the callback as UPI collect's availability. */
    @Override
    public void verifyVpa(String vpa) {
        // With no callback set, the check is dropped and nothing is reported.
        if (UpiSdkConfig.SINGLETON.callback != null) {
            // Checks only the form, through VpaValidator: "name@bank" reports true.
            UpiSdkConfig.SINGLETON.callback.isPaymentOptionAvailable(new VpaValidator().validate(vpa), PaymentOption.UPI_COLLECT);
        }
    }

    private UpiResponseListener host() {
        // Throws ClassCastException if the activity does not implement UpiResponseListener, and
        // IllegalStateException if the fragment is detached.
        return (UpiResponseListener) requireActivity();
    }
}
