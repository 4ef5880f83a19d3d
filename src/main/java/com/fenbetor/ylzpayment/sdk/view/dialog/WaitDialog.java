/*
 * A borderless box with a spinner and a message line, shown and hidden through onMain. Calls from
 * worker threads are posted to the main looper in order, so a show followed by a hide keeps its
 * order. Showing is skipped while the owning activity is finishing.
 */
package com.fenbetor.ylzpayment.sdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * 等待框: a spinner and a message. Shown and hidden from any thread (the work runs on workers), on
 * the main thread; not shown for a screen that is closing.
 */
public class WaitDialog extends Dialog {
	private Context mContext;
	private TextView mMsg;
	/**
	 * Bound to the main looper, so posts from any thread run on the UI thread.
	 */
	private Handler mMainHandler = new Handler(Looper.getMainLooper());

	public WaitDialog(Context context) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background leaves only the dark root box visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER);
		int pad = DensityUtil.dip2px(context, 16);
		root.setPadding(pad, pad, pad, pad);
		// An alpha of 0xcc is 204 of 255, so the box is black at about 80% opacity.
		root.setBackgroundColor(0xcc000000);
		root.addView(new ProgressBar(context));
		mMsg = new TextView(context);
		mMsg.setTextColor(Color.WHITE);
		// Half the padding separates the text from the spinner; for example, 32px padding gives a
		// 16px gap.
		mMsg.setPadding(0, pad / 2, 0, 0);
		root.addView(mMsg);
		setContentView(root);
	}

	public void showProgressDialog(final String msg) {
		onMain(new Runnable() {
			@Override
			public void run() {
				// The text changes even when the dialog is already showing, so a second call just
				// updates the message.
				mMsg.setText(msg);
				// A finishing activity's window is going away, so showing a dialog on it is
				// skipped.
				boolean closing = mContext instanceof Activity && ((Activity) mContext).isFinishing();
				if (!closing && !isShowing()) {
					show();
				}
			}
		});
	}

	public void hideProgressDialog() {
		onMain(new Runnable() {
			@Override
			public void run() {
				// Dismissing only when showing makes repeated or early hide calls harmless.
				if (isShowing()) {
					dismiss();
				}
			}
		});
	}

	private void onMain(Runnable r) {
		// Inline on the main thread, posted otherwise; either way each step runs on the UI thread
		// in call order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			mMainHandler.post(r);
		}
	}
}
