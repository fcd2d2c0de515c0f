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
    View localView1 = dialog.getLayoutInflater().inflate(R.layout.nemo_pay_loading, null);
    View localView2 = localView1.findViewById(R.id.loading_view_layout);
    View localView3 = localView1.findViewById(R.id.shadow_view);
    View localView4 = localView1.findViewById(R.id.loading);
    // 0 shows the loading layout; 4 hides the shadow but keeps its space.
    localView2.setVisibility(0);
    localView3.setVisibility(4);
    // Applies on API 21 and later, except on devices whose name contains "essential" below API 26.
    if ((Build.VERSION.SDK_INT >= 21) && ((!SystemInfo.deviceName.contains("essential")) || (Build.VERSION.SDK_INT >= 26)))
    {
      // shift the loading view up by the cached status bar height
      ViewGroup.MarginLayoutParams localMarginLayoutParams = (ViewGroup.MarginLayoutParams)localView4.getLayoutParams();
      Context localContext = localView4.getContext();
      int localStatusBarHeight = StatusBarCache.height;
      // Zero or less means not measured yet. The result is cached, and a negative reading is
      // clamped to 0.
      if (localStatusBarHeight <= 0)
      {
        StatusBarCache.height = ScreenUtils.getStatusBarHeight(localContext);
        localStatusBarHeight = Math.max(StatusBarCache.height, 0);
      }
      localMarginLayoutParams.topMargin = (-localStatusBarHeight);
    }
    return localView1;
  }
}
