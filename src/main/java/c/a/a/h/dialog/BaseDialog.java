/*
 * Base for untitled dialogs: the constructor creates the Android Dialog, takes its content from
 * the subclass through createView, then sizes the window to the full screen and centres it. Screen
 * width and height are cached in CardStore's static fields and measured only while they are 0.
 * dismiss closes the dialog only while its context can still show it.
 */
package c.a.a.h.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.http.CardStore;
import app.util.Logger;

public abstract class BaseDialog
{
  public final Logger.Tag TAG = new Logger.Tag("BaseDialog");
  public Context context;
  public Dialog dialog;

  public BaseDialog(Context paramContext)
  {
    context = paramContext;
    dialog = new Dialog(paramContext);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    // createView runs inside this constructor, before any subclass constructor body, so subclass
    // fields are still unset when it is called.
    attachContent();
    configureWindow();
  }

  public void attachContent()
  {
    // If the view cannot be built, the error is logged and the dialog stays without content.
    try
    {
      dialog.setContentView(createView());
      return;
    }
    catch (Exception localException)
    {
      Logger.error(TAG, localException.getMessage());
    }
  }

  public abstract View createView();

  public void dismiss()
  {
    // Dismissing a dialog whose activity is finishing or destroyed can throw, so that case, like a
    // hidden dialog, does nothing.
    if ((!isContextValid()) || (dialog == null) || (!dialog.isShowing()))
      return;
    dialog.dismiss();
  }

  public void configureWindow()
  {
    // The back key closes the dialog; a touch outside it does not.
    dialog.setCancelable(true);
    dialog.setCanceledOnTouchOutside(false);
    Window localWindow = dialog.getWindow();
    localWindow.setBackgroundDrawable(new ColorDrawable(dialog.getContext().getResources().getColor(android.R.color.transparent)));
    WindowManager.LayoutParams localLayoutParams = localWindow.getAttributes();
    // the screen size is looked up once and then cached
    Context localWidthContext = dialog.getContext();
    int localWidth;
    if (localWidthContext == null)
    {
      localWidth = CardStore.screenWidth;
    }
    else
    {
      localWidth = CardStore.screenWidth;
      if (localWidth == 0)
      {
        localWidth = ((WindowManager)localWidthContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        CardStore.screenWidth = localWidth;
      }
    }
    localLayoutParams.width = localWidth;
    Context localHeightContext = dialog.getContext();
    int localHeight;
    if (localHeightContext == null)
    {
      localHeight = CardStore.screenWidth;
    }
    else
    {
      localHeight = CardStore.screenHeight;
      if (localHeight == 0)
      {
        localHeight = ((WindowManager)localHeightContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getHeight();
        CardStore.screenHeight = localHeight;
      }
    }
    localLayoutParams.height = localHeight;
    localLayoutParams.gravity = Gravity.CENTER;
    localWindow.setAttributes(localLayoutParams);
  }

  /**
   * Non-activity contexts count as valid; an activity is invalid once finishing or, from API 17
   * where isDestroyed exists, once destroyed.
   */
  public final boolean isContextValid()
  {
    if (context == null)
      return false;
    if ((context instanceof Activity))
    {
      if (((Activity)context).isFinishing())
        return false;
      if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (((Activity)context).isDestroyed()))
        return false;
    }
    return true;
  }
}
