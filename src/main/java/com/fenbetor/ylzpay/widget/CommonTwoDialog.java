/*
 * Builds a two-button confirm dialog entirely in code: a centred title, a message, a 1px rule,
 * then a 45dp row with the negative button, a 1px divider and the positive button. Both buttons
 * share one click path: the dialog dismisses itself and then calls the optional
 * OnDialogClickListener. Callers set the listener with setOnDialogClickListener, then show the
 * dialog with showProgressDialog, which only calls show.
 */
package com.fenbetor.ylzpay.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpay.drawab.TwoBtnDialogBgShape;
import com.fenbetor.ylzpay.drawab.TwoBtnDialogBtnLeft;
import com.fenbetor.ylzpay.drawab.TwoBtnDialogBtnRight;
import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * 双按钮提示框: title, message, the negative button on the left and the positive one on the right.
 * Either button closes the dialog, then tells the listener.
 */
public class CommonTwoDialog extends Dialog {

	public interface OnDialogClickListener {
		void onNegativeClick();

		void onPositiveClick();
	}

	private OnDialogClickListener mListener;

	public CommonTwoDialog(Context context) {
		// The five-argument constructor takes the positive text before the negative one, so "确定"
		// becomes the right-hand button and "取消" the left-hand one; the message is empty.
		this(context, "提示", "", "确定", "取消");
	}

	public CommonTwoDialog(Context context, String title, String msg, String positiveText, String negativeText) {
		super(context);
		// Android only accepts window features before content is added, so this has to run before
		// setContentView at the end of the constructor.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The window's own background is made transparent, so only root's drawable is visible
		// behind the content.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundDrawable(new TwoBtnDialogBgShape(context));
		// Sets the minimum width in pixels. For example, 270dp at density 2.0 gives
		// (int)(270*2+0.5) = 540px.
		root.setMinimumWidth(DensityUtil.dip2px(context, 270));
		int pad = DensityUtil.dip2px(context, 16);
		TextView titleTv = new TextView(context);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setTextColor(Color.parseColor("#1a1a1a"));
		titleTv.setTextSize(18);
		titleTv.setPadding(pad, pad, pad, 0);
		titleTv.setText(title);
		TextView msgTv = new TextView(context);
		msgTv.setGravity(Gravity.CENTER);
		msgTv.setTextColor(Color.parseColor("#5a5a5a"));
		msgTv.setTextSize(15);
		msgTv.setPadding(pad, pad, pad, pad);
		msgTv.setText(msg);
		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#cccccc"));
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		Button negative = getButton(context, negativeText, "#939393");
		negative.setBackgroundDrawable(new TwoBtnDialogBtnLeft(context));
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissing first means the dialog is already closed when the listener runs, even
				// if the listener throws. A null listener makes the button a plain close button.
				dismiss();
				if (mListener != null) {
					mListener.onNegativeClick();
				}
			}
		});
		Button positive = getButton(context, positiveText, "#2fa1f2");
		positive.setBackgroundDrawable(new TwoBtnDialogBtnRight(context));
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (mListener != null) {
					mListener.onPositiveClick();
				}
			}
		});
		View divider = new View(context);
		divider.setBackgroundColor(Color.parseColor("#cccccc"));
		buttons.addView(negative);
		// The divider is 1px wide and -1 (MATCH_PARENT) high, so it spans the full height of the
		// button row.
		buttons.addView(divider, new LinearLayout.LayoutParams(1, -1));
		buttons.addView(positive);
		root.addView(titleTv);
		root.addView(msgTv);
		// A full-width (-1) rule 1px high separates the message from the buttons.
		root.addView(line, new LinearLayout.LayoutParams(-1, 1));
		root.addView(buttons, new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(context, 45)));
		setContentView(root);
	}

	private Button getButton(Context context, String text, String color) {
		Button button = new Button(context);
		// A width of 0 with weight 1 makes the two buttons share the row width equally once the
		// 1px divider is taken out.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -1);
		lp.weight = 1;
		button.setLayoutParams(lp);
		button.setText(text);
		button.setTextColor(Color.parseColor(color));
		return button;
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		mListener = listener;
	}

	public void showProgressDialog() {
		show();
	}
}
