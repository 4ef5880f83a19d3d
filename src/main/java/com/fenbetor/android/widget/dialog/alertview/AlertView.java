/*
 * Builds a modal overlay in the constructor, shows it by adding it to the activity's content frame
 * and dismisses it by removing it; isShowing just checks for a parent. Buttons come from
 * destructive then others, numbered by that combined index, and cancel reports CANCELPOSITION. An
 * Alert with at most two buttons, cancel included, gets one row with cancel first. Otherwise
 * buttons stack, cancel last in the box for Alert or in a separate box below for ActionSheet. Each
 * button notifies the current listener, then dismisses.
 */
package com.fenbetor.android.widget.dialog.alertview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A dialog laid over the activity's content. Style.Alert is a box in the middle, Style.ActionSheet a
 * sheet at the bottom with cancel apart. Buttons are numbered from 0, destructive ones first, then
 * the others; cancel reports CANCELPOSITION. The listener gets this AlertView and the position,
 * then the view closes. Extra views (addExtView) sit between the message and the buttons.
 */
public class AlertView {
	public enum Style {
		ActionSheet, Alert
	}

	public static final int CANCELPOSITION = -1;
	/** An alert with at most this many buttons, cancel included, lays them out in one row. */
	private static final int HORIZONTAL_BUTTONS_MAXCOUNT = 2;
	private static final int COLOR_CANCEL = Color.rgb(0x66, 0x66, 0x66);
	private static final int COLOR_DESTRUCTIVE = Color.rgb(0xFF, 0x3B, 0x30);
	private static final int COLOR_OTHER = Color.rgb(0x00, 0x7A, 0xFF);
	private static final int COLOR_LINE = Color.rgb(0xDD, 0xDD, 0xDD);

	/**
	 * The context passed in is cast to Activity, so anything else throws ClassCastException. The
	 * content frame and every text view come from it.
	 */
	private final Activity activity;
	private AlertItemClickListener onItemClickListener;
	private final float density;
	private final FrameLayout rootView;
	/**
	 * Holds views added by addExtView, between the message and the buttons.
	 */
	private final LinearLayout extViews;
	private final TextView msgView;
	/**
	 * False by default, so taps on the dimmed backdrop are ignored until setCancelable(true).
	 */
	private boolean cancelable;

	public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
			Context context, Style style, AlertItemClickListener onItemClickListener) {
		this.activity = (Activity) context;
		this.onItemClickListener = onItemClickListener;
		this.density = context.getResources().getDisplayMetrics().density;

		List<String> buttons = new ArrayList<String>();
		// Positions below destructiveCount get the destructive colour. For example, destructive
		// {"A"} and others {"B", "C"} give A = 0, B = 1, C = 2, with only A in that colour.
		int destructiveCount = destructive == null ? 0 : destructive.length;
		if (destructive != null) {
			buttons.addAll(Arrays.asList(destructive));
		}
		if (others != null) {
			buttons.addAll(Arrays.asList(others));
		}

		rootView = new FrameLayout(context);
		rootView.setBackgroundColor(Color.argb(0x60, 0, 0, 0));
		// Backdrop tap closes the view only when cancelable, and the listener is not told.
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cancelable) {
					dismiss();
				}
			}
		});
		// box is clickable, so taps on it are consumed and never reach the backdrop's handler.
		LinearLayout box = box(context);
		if (title != null) {
			TextView titleView = text(title, Color.BLACK, 17);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			box.addView(titleView);
		}
		msgView = text(msg, COLOR_CANCEL, 14);
		// A null message hides the view but keeps it in place, so setMsg can show it later.
		msgView.setVisibility(msg == null ? View.GONE : View.VISIBLE);
		box.addView(msgView);
		extViews = new LinearLayout(context);
		extViews.setOrientation(LinearLayout.VERTICAL);
		box.addView(extViews);

		// Alert boxes are centred with 40dp margins on every side; action sheets sit at the bottom
		// with 10dp.
		int margin = dp(style == Style.Alert ? 40 : 10);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, style == Style.Alert ? Gravity.CENTER : Gravity.BOTTOM);
		params.setMargins(margin, margin, margin, margin);
		// For example, cancel plus one other button gives 2, a single row; cancel plus two others
		// gives 3, a stack.
		int buttonCount = buttons.size() + (cancel == null ? 0 : 1);
		if (style == Style.Alert && buttonCount <= HORIZONTAL_BUTTONS_MAXCOUNT) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			if (cancel != null) {
				row.addView(button(cancel, COLOR_CANCEL, CANCELPOSITION), weighted());
			}
			for (int i = 0; i < buttons.size(); i++) {
				// A 1px divider goes only between neighbours, never before the first button.
				if (row.getChildCount() > 0) {
					row.addView(line(), new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
				}
				row.addView(button(buttons.get(i), i < destructiveCount ? COLOR_DESTRUCTIVE : COLOR_OTHER, i), weighted());
			}
			// A full-width 1px line separates the message area from the button row.
			box.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
			box.addView(row);
			rootView.addView(box, params);
		} else {
			for (int i = 0; i < buttons.size(); i++) {
				// In the stacked layout, each button gets its own line above it.
				box.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				box.addView(button(buttons.get(i), i < destructiveCount ? COLOR_DESTRUCTIVE : COLOR_OTHER, i));
			}
			if (cancel != null && style == Style.Alert) {
				box.addView(line(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
				box.addView(button(cancel, COLOR_CANCEL, CANCELPOSITION));
			}
			// For an action sheet, cancel gets its own rounded box 8dp below the main one, and
			// both are wrapped in a vertical sheet placed with the bottom params.
			if (cancel != null && style == Style.ActionSheet) {
				LinearLayout sheet = new LinearLayout(context);
				sheet.setOrientation(LinearLayout.VERTICAL);
				sheet.addView(box);
				LinearLayout cancelBox = box(context);
				cancelBox.addView(button(cancel, COLOR_CANCEL, CANCELPOSITION));
				LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				cancelParams.topMargin = dp(8);
				sheet.addView(cancelBox, cancelParams);
				rootView.addView(sheet, params);
			} else {
				// Without cancel, or for Alert, the box alone is placed.
				rootView.addView(box, params);
			}
		}
	}

	public AlertView addExtView(View extView) {
		extViews.addView(extView);
		return this;
	}

	/** Whether a tap outside the box closes it (as cancel, without telling the listener); not at first. */
	public AlertView setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
		return this;
	}

	public AlertView setMsg(String msg) {
		msgView.setText(msg);
		msgView.setVisibility(msg == null ? View.GONE : View.VISIBLE);
		return this;
	}

	public AlertView setOnItemClickListener(AlertItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		return this;
	}

	public boolean isShowing() {
		return rootView.getParent() != null;
	}

	public void show() {
		// Does nothing when already shown, so repeated calls don't add the overlay twice. It also
		// does nothing when the activity is finishing.
		if (!isShowing() && !activity.isFinishing()) {
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			content.addView(rootView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Removing the overlay from its parent is all dismissal does; the built views are kept, so
	 * show can add them again.
	 */
	public void dismiss() {
		if (isShowing()) {
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
	}

	private LinearLayout box(Context context) {
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setClickable(true);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		background.setCornerRadius(dp(8));
		box.setBackground(background);
		return box;
	}

	private TextView text(String text, int color, int sp) {
		TextView view = new TextView(activity);
		view.setText(text);
		view.setTextColor(color);
		view.setTextSize(sp);
		view.setGravity(Gravity.CENTER);
		view.setPadding(dp(16), dp(8), dp(16), dp(8));
		return view;
	}

	private TextView button(String text, int color, final int position) {
		TextView view = text(text, color, 16);
		// Buttons replace text's vertical padding with 0 and rely on a 44dp minimum height
		// instead.
		view.setPadding(dp(8), 0, dp(8), 0);
		view.setMinHeight(dp(44));
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					// AlertView.this is what the listener receives as o.
					onItemClickListener.onItemClick(AlertView.this, position);
				}
				// Runs after the callback, so the overlay is still attached while the listener
				// runs.
				dismiss();
			}
		});
		return view;
	}

	private View line() {
		View line = new View(activity);
		line.setBackgroundColor(COLOR_LINE);
		return line;
	}

	private LinearLayout.LayoutParams weighted() {
		return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
	}

	private int dp(float value) {
		// Rounds to the nearest pixel; for example, 44dp at density 1.5 gives 66.5, which becomes
		// 66 px.
		return (int) (value * density + 0.5f);
	}
}
