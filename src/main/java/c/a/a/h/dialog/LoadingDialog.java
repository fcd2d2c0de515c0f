/*
 * Loading dialog whose content is the loading layout, pulled up by the status bar height on API 21
 * and later, except below API 26 on devices whose name contains "essential".
 */
package c.a.a.h.dialog;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import pay.sdk.core.device.ScreenUtils;
import pay.sdk.core.device.SystemInfo;
import pay.sdk.core.ui.widget.StatusBarCache;
import com.lanreza.paysdk.R;

public class LoadingDialog extends BaseDialog
{
  public LoadingDialog(Context paramContext)
  {
    super(paramContext);
  }

  @Override
  public View createView()
  {
    View view = dialog.getLayoutInflater().inflate(R.layout.nemo_pay_loading, null);
    View loadingLayout = view.findViewById(R.id.loading_view_layout);
    View shadowView = view.findViewById(R.id.shadow_view);
    View loadingView = view.findViewById(R.id.loading);
    // The loading layout shows; the shadow is hidden but keeps its space.
    loadingLayout.setVisibility(View.VISIBLE);
    shadowView.setVisibility(View.INVISIBLE);
    // The loading view's layout params must be margin params for the cast below to succeed.
    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) && ((!SystemInfo.deviceName.contains("essential")) || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)))
    {
      // shift the loading view up by the cached status bar height
      ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams)loadingView.getLayoutParams();
      Context localContext = loadingView.getContext();
      // A cached height of 0 or less means not measured yet; a negative measurement is stored but
      // used as 0, while 72 gives a top margin of -72.
      int localStatusBarHeight = StatusBarCache.height;
      if (localStatusBarHeight <= 0)
      {
        StatusBarCache.height = ScreenUtils.getStatusBarHeight(localContext);
        localStatusBarHeight = Math.max(StatusBarCache.height, 0);
      }
      localMarginLayoutParams.topMargin = (-localStatusBarHeight);
    }
    return view;
  }
}
