/*
 * Builds a message dialog in code with a single "确定" button under a 1px rule. setMsg fills the
 * text and returns the dialog, so calls can be chained, for example new
 * OneBtnDialog(ctx).setMsg(text).showProgressDialog(). The button either hands control to the
 * listener or closes the dialog.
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

import com.fenbetor.ylzpay.drawab.OneBtnDialogBgShape;
import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * 单按钮提示框: a message and a "确定" button. Without a listener the button closes the dialog.
 */
public class OneBtnDialog extends Dialog {

	public interface OnDialogClickListener {
		void onEnterClick();
	}

	private TextView mMsg;
	private OnDialogClickListener mListener;

	public OneBtnDialog(Context context) {
		super(context);
		// Must come before setContentView, because Android rejects window features once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setBackgroundDrawable(new OneBtnDialogBgShape(context));
		// 260dp is the minimum width. For example, at density 1.5 it is (int)(260*1.5+0.5) =
		// 390px.
		root.setMinimumWidth(DensityUtil.dip2px(context, 260));
		mMsg = new TextView(context);
		mMsg.setGravity(Gravity.CENTER);
		mMsg.setTextColor(Color.parseColor("#1a1a1a"));
		mMsg.setTextSize(16);
		int pad = DensityUtil.dip2px(context, 20);
		mMsg.setPadding(pad, pad, pad, pad);
		View line = new View(context);
		line.setBackgroundColor(Color.parseColor("#cccccc"));
		Button enter = new Button(context);
		enter.setText("确定");
		enter.setTextColor(Color.parseColor("#2fa1f2"));
		enter.setBackgroundColor(Color.TRANSPARENT);
		enter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Once a listener is set, the button no longer dismisses the dialog, so the
				// listener has to close it itself.
				if (mListener != null) {
					mListener.onEnterClick();
				} else {
					dismiss();
				}
			}
		});
		root.addView(mMsg);
		root.addView(line, new LinearLayout.LayoutParams(-1, 1));
		root.addView(enter, new LinearLayout.LayoutParams(-1, DensityUtil.dip2px(context, 45)));
		setContentView(root);
	}

	/**
	 * Returns this so that showing can be chained right after setting the text.
	 */
	public OneBtnDialog setMsg(String msg) {
		mMsg.setText(msg);
		return this;
	}

	public void setOnDialogClickListener(OnDialogClickListener listener) {
		mListener = listener;
	}

	public void showProgressDialog() {
		show();
	}
}
