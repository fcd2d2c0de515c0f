/*
 * Reads a rationale dialog's settings from the Bundle that SupportPermissionHelper fills, using
 * the same keys. It then inflates the dialog's layout with those texts and gives one click
 * listener to both buttons.
 */
package app.pay.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanreza.paysdk.R;

/**
 * The arguments of a rationale dialog (buttons, message, title, theme, request code, permissions)
 * and its view (nemo_pay_dialog_rationale).
 */
public class RationaleArguments {
    public String positiveButton;
    public String negativeButton;
    public String rationaleMsg;
    public String title;
    public int theme;
    public int requestCode;
    public String[] permissions;

    public RationaleArguments(Bundle bundle) {
        positiveButton = bundle.getString("positiveButton");
        negativeButton = bundle.getString("negativeButton");
        rationaleMsg = bundle.getString("rationaleMsg");
        // The helper stores the title with putSerializable, so it is read the same way and cast
        // back to String.
        title = (String) bundle.getSerializable("title");
        // A missing int reads as 0, and a missing string or array reads as null.
        theme = bundle.getInt("theme");
        requestCode = bundle.getInt("requestCode");
        permissions = bundle.getStringArray("permissions");
    }

    /** The dialog's view; both buttons go to the listener (tv_ok accepts). */
    public View createView(Context context, View.OnClickListener listener) {
        // The layout is inflated without a parent, so its root layout params are dropped and the
        // dialog sizes the view.
        View view = LayoutInflater.from(context).inflate(R.layout.nemo_pay_dialog_rationale, null);
        TextView titleView = view.findViewById(R.id.tv_title);
        titleView.setText(title);
        // An empty or null title hides the title row instead of leaving a blank line.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(rationaleMsg);
        TextView ok = view.findViewById(R.id.tv_ok);
        TextView cancel = view.findViewById(R.id.tv_cancel);
        ok.setText(positiveButton);
        cancel.setText(negativeButton);
        ok.setOnClickListener(listener);
        cancel.setOnClickListener(listener);
        return view;
    }
}
