/*
 * Sorts resolved activities by the label the package manager loads for each, ignoring case, so the
 * UPI sheet lists apps alphabetically by name.
 */
package sdk.payment.core.ui.upi;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.Comparator;

/**
 * Orders UPI apps by their label.
 */
public class AppComparator implements Comparator<ResolveInfo> {
    final PackageManager pm;

    public AppComparator(Context context) {
        pm = context.getPackageManager();
    }

    @Override
    public int compare(ResolveInfo a, ResolveInfo b) {
        // String.valueOf turns each CharSequence label into a String for comparison, so labels
        // that differ only in case compare as 0.
        return String.valueOf(a.loadLabel(pm)).compareToIgnoreCase(String.valueOf(b.loadLabel(pm)));
    }
}
