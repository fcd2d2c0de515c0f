/*
 * Feeds the UPI sheet's list: every row is one TextView showing an app's label with its icon on
 * the left. The list handed in is used as is, so a row's position is its index in that list.
 */
package sdk.payment.core.ui.upi;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The UPI app sheet's rows: each app's icon and label.
 */
public class AppListAdapter extends BaseAdapter {
    final List<ResolveInfo> apps;
    final PackageManager pm;

    public AppListAdapter(List<ResolveInfo> apps, PackageManager pm) {
        this.apps = apps;
        this.pm = pm;
    }

    @Override
    public int getCount() {
        return apps.size();
    }

    @Override
    public ResolveInfo getItem(int position) {
        return apps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id; rows have no other stable key.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused only when it is a TextView; any other view is replaced with a
        // new one.
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
        ResolveInfo app = apps.get(position);
        // The padding is 12 density-independent pixels turned into pixels, so on a density of 2.0
        // it is 24 px.
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setCompoundDrawablePadding(pad);
        row.setText(app.loadLabel(pm));
        row.setCompoundDrawablesWithIntrinsicBounds(app.loadIcon(pm), null, null, null);
        return row;
    }
}
