/*
 * Builds a bottom sheet dialog in code. A top bar holds cancel, a stretched title and submit, with
 * a NumberPicker below it whose values are the indices of the items given to setPicker. Submit
 * reports the wheel's value as the first index and then closes the dialog. Cancel only closes it.
 * Callers fill the picker and set a listener before calling show().
 */
package com.fenbetor.android.widget.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * A wheel of options in a sheet at the bottom, with cancel, a title and submit above it. Submit
 * hands the selected index to the listener (the second and third levels are unused and 0).
 */
public class OptionsPickerView<T> {
	private final Dialog dialog;
	private final NumberPicker wheel;
	private final TextView titleView;
	private OnOptionsSelectListener optionsSelectListener;

	public interface OnOptionsSelectListener {
		void onOptionsSelect(int options1, int option2, int options3);
	}

	public OptionsPickerView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		LinearLayout topBar = new LinearLayout(context);
		topBar.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
		TextView cancel = new TextView(context);
		cancel.setText("取消");
		cancel.setPadding(pad, pad, pad, pad);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		topBar.addView(cancel);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextColor(Color.BLACK);
		// Weight 1 with width 0 lets the title take all the space between the two buttons.
		topBar.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		TextView submit = new TextView(context);
		submit.setText("确定");
		submit.setTextColor(Color.rgb(0x27, 0xAE, 0x5F));
		submit.setPadding(pad, pad, pad, pad);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (optionsSelectListener != null) {
					// The wheel's value equals the item index because setPicker sets the minimum
					// to 0.
					optionsSelectListener.onOptionsSelect(wheel.getValue(), 0, 0);
				}
				dismiss();
			}
		});
		topBar.addView(submit);
		content.addView(topBar);
		wheel = new NumberPicker(context);
		// Stops the picker's text field from taking focus, so tapping the wheel does not open a
		// keyboard.
		wheel.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		content.addView(wheel);
		dialog.setContentView(content);
		Window window = dialog.getWindow();
		// The transparent window background and bottom gravity make the dialog a full-width sheet
		// at the bottom.
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setPicker(ArrayList<T> optionsItems) {
		String[] labels = new String[optionsItems.size()];
		for (int i = 0; i < labels.length; i++) {
			// Each item is labelled with String.valueOf, so a null item shows as "null".
			labels[i] = String.valueOf(optionsItems.get(i));
		}
		// Old labels are cleared before the range changes, so the picker never pairs the previous
		// array with a different range.
		wheel.setDisplayedValues(null);
		wheel.setMinValue(0);
		// An empty list still gives a range of 0 to 0, and the labels are left null.
		wheel.setMaxValue(Math.max(labels.length - 1, 0));
		wheel.setDisplayedValues(labels.length > 0 ? labels : null);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setCyclic(boolean cyclic) {
		wheel.setWrapSelectorWheel(cyclic);
	}

	public void setSelectOptions(int option1) {
		wheel.setValue(option1);
	}

	public void setOnOptionsSelectListener(OnOptionsSelectListener optionsSelectListener) {
		this.optionsSelectListener = optionsSelectListener;
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void show() {
		dialog.show();
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
