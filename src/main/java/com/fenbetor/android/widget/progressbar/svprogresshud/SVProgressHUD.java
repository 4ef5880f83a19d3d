/*
 * Puts a dark rounded box with a spinner, and an optional status line, over the activity. The
 * overlay is built once and is added to or removed from the activity's content view. Whether it is
 * showing is judged only by whether the overlay has a parent, so repeated show or dismiss calls do
 * nothing.
 */
package com.fenbetor.android.widget.progressbar.svprogresshud;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A loading box with an optional status line, laid over the activity's content while a request runs.
 */
public class SVProgressHUD {
	private final Activity activity;
	private final FrameLayout overlay;
	private final TextView statusView;

	public SVProgressHUD(Context context) {
		// The cast requires an Activity context; any other context throws ClassCastException here.
		activity = (Activity) context;
		float density = context.getResources().getDisplayMetrics().density;
		overlay = new FrameLayout(context);
		// A clickable full-screen overlay consumes taps, so the content underneath cannot be
		// touched while it shows.
		overlay.setClickable(true);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		int pad = (int) (16 * density);
		box.setPadding(pad, pad, pad, pad);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.argb(0xCC, 0, 0, 0));
		background.setCornerRadius(8 * density);
		box.setBackground(background);
		box.addView(new ProgressBar(context));
		statusView = new TextView(context);
		statusView.setTextColor(Color.WHITE);
		statusView.setVisibility(View.GONE);
		box.addView(statusView);
		overlay.addView(box, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public boolean isShowing() {
		return overlay.getParent() != null;
	}

	public void show() {
		// Skips the add when already attached, or when the activity is finishing.
		if (!isShowing() && !activity.isFinishing()) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			if (content != null) {
				content.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
			}
		}
	}

	public void showWithStatus(String status) {
		statusView.setText(status);
		// A null or empty status hides the line, so the box shows only the spinner.
		statusView.setVisibility(status == null || status.length() == 0 ? View.GONE : View.VISIBLE);
		show();
	}

	public void dismiss() {
		if (isShowing()) {
			((ViewGroup) overlay.getParent()).removeView(overlay);
		}
	}
}
