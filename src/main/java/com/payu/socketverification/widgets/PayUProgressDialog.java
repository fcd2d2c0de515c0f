/*
 * A cancellable progress dialog that shows either a caller-supplied view or a default layout with
 * a description line. The constructor casts its context to Activity and keeps it. The timer task
 * uses that activity to check whether it is finishing and to post work to the UI thread.
 * setPayUDialogSettings starts a java.util.Timer whose thread, every 500 ms, posts a step through
 * four icons shown in the content view's image view. The timer is cancelled on dismiss, or on the
 * first tick after the activity starts finishing. setText depends on the default layout.
 */
package com.payu.socketverification.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.payu.socketverification.R;
import com.payu.socketverification.util.SdkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class PayUProgressDialog extends Dialog {
	private View customView = null;
	private TextView descriptionView;
	SdkUtils utils;
	Timer animationTimer = null;
	private Activity activity;

	public PayUProgressDialog(Context activityContext,
							  final View customView) {
		super(activityContext, R.style.payu_progress_dialog);
		// A context that is not an Activity throws ClassCastException here.
		activity = (Activity) activityContext;
		final LayoutInflater inflater = LayoutInflater
				.from(activityContext);
		if (customView != null) {
			this.customView = customView;
			// A view may have only one parent, so a supplied view still attached elsewhere is
			// detached first; otherwise setting it as content would throw IllegalStateException.
			if (this.customView.getParent() != null) {
				((ViewGroup) this.customView.getParent())
						.removeView(this.customView);
			}
			setContentView(this.customView);
		} else {
			this.customView = inflater.inflate(
					R.layout.cb_prog_dialog_upisdk, null, false);
			setContentView(this.customView);
			// descriptionView is assigned only in this branch. With a custom view it stays null,
			// and setText then throws NullPointerException.
			descriptionView = (TextView) this.customView
					.findViewById(R.id.dialog_desc);

		}

		// Back cancels the dialog, but a tap outside it does not.
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	}

	private static Drawable getIconDrawable(Context context, int iconResource) {
		Drawable icon;
		// The theme-aware getDrawable overload exists only from API 21, so older devices use the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			icon = context.getResources().getDrawable(iconResource, context.getTheme());
		} else {
			icon = context.getResources().getDrawable(iconResource);
		}
		return icon;
	}

	/**
	 * Cycles four icons every 500 ms, starting at once. Whichever content view is in use must
	 * contain R.id.imageView.
	 */
	public void setPayUDialogSettings(final Context context) {

		utils = new SdkUtils();
		final Drawable[] icons = {getIconDrawable(context.getApplicationContext(), R.drawable.l_icon1),
				getIconDrawable(context.getApplicationContext(), R.drawable.l_icon2),
				getIconDrawable(context.getApplicationContext(), R.drawable.l_icon3),
				getIconDrawable(context.getApplicationContext(), R.drawable.l_icon4)};



		final ImageView iconView = (ImageView) customView.findViewById(R.id.imageView);

		// Cancels a timer left by an earlier call, so calling this twice does not leave two
		// threads animating the same view.
		SdkUtils.cancelTimer(animationTimer);
		animationTimer = new Timer();
		animationTimer.scheduleAtFixedRate(new TimerTask() {
			// Starts at -1 so the first frame, posted with zero delay, shows icon 0. It is only
			// changed on the UI thread.
			int frameIndex = -1;

			@Override
			public synchronized void run() {
				// Runs on the timer thread. Once the activity is finishing the timer is cancelled,
				// and view changes are posted to the UI thread.
				if (activity == null || activity.isFinishing()) {
					SdkUtils.cancelTimer(animationTimer);
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (activity != null) {
							frameIndex++;
							// Wraps after the last icon: the index goes 0, 1, 2, 3, then 4 reaches
							// icons.length and resets to 0.
							if (frameIndex >= icons.length)
								frameIndex = 0;
							// Clears the previous image before the next drawable is set.
							iconView.setImageBitmap(null);
							iconView.destroyDrawingCache();
							iconView.refreshDrawableState();
							iconView.setImageDrawable(icons[frameIndex]);
						}
					}
				});
			}
		}, 0, 500);

		// The timer stops on dismiss or once the activity is finishing; until then its thread
		// keeps posting frames.
		this.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				SdkUtils.cancelTimer(animationTimer);
			}
		});

	}

	/**
	 * Works only when the constructor inflated the default layout.
	 */
	public void setText(String text) {
		descriptionView.setText(text);
	}
}
