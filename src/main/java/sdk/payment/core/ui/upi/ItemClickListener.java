/*
 * Handles a tap on a row of the UPI sheet. The tapped app's package is recorded in three places,
 * the activity's pay link is opened in that app's own activity, and the activity is marked as
 * waiting before the app starts. The sheet is then closed without its dismiss listener, so the
 * sheet closing is not read as a cancel.
 */
package sdk.payment.core.ui.upi;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.cashfree.pg.ui.upi.CFUPIPaymentActivity;

import java.util.List;

import sdk.payment.core.tracking.SdkState;

/**
 * A tap on an app of the UPI sheet: tells Cashfree the app, opens the pay link in it and waits
 * for its answer.
 */
public class ItemClickListener implements AdapterView.OnItemClickListener {
    final CFUPIPaymentActivity activity;
    /**
     * This must be the same list, in the same order, as the adapter's, because a tapped position
     * is looked up here.
     */
    final List<ResolveInfo> apps;

    public ItemClickListener(CFUPIPaymentActivity activity, List<ResolveInfo> apps) {
        this.activity = activity;
        this.apps = apps;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ResolveInfo app = apps.get(position);
        String pkg = app.activityInfo.packageName;
        activity.selectUpiApp(pkg);
        // The selected package goes both into the activity's payment parameters and into the
        // session store's values.
        CFUPIPaymentActivity.getPaymentParams(activity).put("selectedApp", pkg);
        activity.paymentSession.store.values.put("selectedApp", pkg);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.paymentParams.get("payLink")));
        // Naming the app's activity makes the intent explicit, so the pay link opens in the tapped
        // app and no chooser is shown.
        intent.setClassName(pkg, app.activityInfo.name);
        // Set before the app starts, so DismissListener does not cancel while the app is in front.
        CFUPIPaymentActivity.setWaiting(activity, true);
        activity.eventLogger.log(SdkState.Event.UPI_APP_OPENED, activity.toString(), null);
        // The app's answer comes back to the activity's onActivityResult under request code 1001.
        activity.startActivityForResult(intent, 1001);
        if (activity.bottomSheet != null) {
            // The dismiss listener is removed first; otherwise dismissing would run
            // DismissListener.
            activity.bottomSheet.setOnDismissListener(null);
            activity.bottomSheet.dismiss();
        }
    }
}
