/*
 * Builds the list of installed UPI apps for the UPI screen. Background task 1 asks CardStore for
 * candidate package names, using the order's UPI pay type when the order is found. It keeps each
 * installed package that has a non-empty label and an icon. asyncTaskFinish for task 1 then puts a
 * title header in front and sets a new adapter on the activity's list view.
 */
package app.pay.upi;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.activity.ComponentActivity;

import app.http.CardStore;
import app.pay.list.item.BaseListAdapter;
import app.pay.list.item.UpiAdapter;
import app.util.Logger;

import com.lanreza.paysdk.R;
import com.lanreza.paysdk.PayService;
import com.lanreza.paysdk.pay.model.HeaderListData;
import com.lanreza.paysdk.pay.model.PayOrder;
import com.lanreza.paysdk.pay.model.PaymentOption;
import com.lanreza.paysdk.pay.model.UpiClient;
import com.lanreza.paysdk.pay.mvp.upi.UpiClientActivity;

import java.util.List;

public class UpiPresenter extends UpiBase {
  public final Logger.Tag logger = new Logger.Tag("UpiPresenter");

  public UpiView<UpiBase> view;
  public ComponentActivity activity;
  public String orderId;

  public List<HeaderListData> upiApps;

  /**
   * The view must be a UpiClientActivity; the presenter registers itself with it so the activity
   * can call back into this presenter.
   */
  public UpiPresenter(ComponentActivity activity, UpiView<UpiBase> view) {
    this.activity = activity;
    this.view = view;

    ((UpiClientActivity) this.view).setPresenter(this);
  }

  @Override
  public void detach() {
    super.detach();
    // With the activity cleared, task 1 collects nothing.
    activity = null;
  }

  @Override
  public void startAsyncTask(int flag) {
    // 1: collect the installed UPI apps
    if (flag == 1 && activity != null) {
      PackageManager packageManager = activity.getApplicationContext().getPackageManager();
      String payType = null;
      // orderId must be set before the task runs. An unknown id leaves payType null, and that null
      // is still passed to CardStore.
      PayOrder order = PayService.getInstance().getPayOrder(orderId);
      if (order != null) {
        payType = order.getPayType(PaymentOption.UPI, null);
      }
      String[] packageList = CardStore.getUpiPackages(activity, payType);
      for (String pkg : packageList) {
        try {
          // getPackageInfo throws NameNotFoundException for a package that is not installed; that
          // package is skipped.
          PackageInfo packageInfo = packageManager.getPackageInfo(pkg, PackageManager.GET_GIDS);
          if (packageInfo != null) {
            String name = packageInfo.applicationInfo.loadLabel(packageManager).toString();
            Drawable icon = packageInfo.applicationInfo.loadIcon(packageManager);
            // add after check param not empty
            if (!TextUtils.isEmpty(pkg) && !TextUtils.isEmpty(name) && icon != null) {
              UpiClient upiClient = new UpiClient(pkg, name, icon);
              upiApps.add(upiClient);
            }
          }
        } catch (PackageManager.NameNotFoundException e) {
          e.printStackTrace();
        }
      }
    }
  }

  @Override
  public void asyncTaskFinish(int flag) {
    if (1 == flag) {
      // When no apps are found the header is left out, but an adapter is still set, so the list
      // shows no rows.
      if(upiApps.size() == 0){
        Logger.error(logger, "upi list null");
      }else{
        // Example: the UPI title string is upper-cased and inserted at index 0, so two found apps
        // give a three-row list.
        String title = activity.getString(R.string.pay_native_upi).toUpperCase();
        upiApps.add(0, new HeaderListData(title));
      }
      if (view != null) {
        UpiClientActivity upiClientActivity = (UpiClientActivity) view;
        BaseListAdapter adapter = new UpiAdapter(upiApps);
        adapter.listener = upiClientActivity;
        upiClientActivity.listView.setAdapter(adapter);
      }
    }
  }

}
