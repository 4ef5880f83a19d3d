/*
 * Adds a clear mark to the right of the text and hides or shows it on every focus change, text
 * change and setClearable call. The mark shows only when it is enabled, the field has focus and
 * the text is not empty. A finger lifted over the mark's area empties the text, which in turn
 * hides the mark.
 */
package com.fenbetor.ylzpayment.sdk.view.edittext;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;

/**
 * An input with a clear mark at its right end while it has focus and text; touching the mark
 * empties it. setClearable(false) takes the mark away.
 */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;
	private boolean mClearable = true;

	public ClearEditText(Context context) {
		super(context);
		mClearDrawable = new BitmapDrawable(context.getResources(), new ResourceUtil().getBitmap("crop_ic_cancel.png"));
		int size = DensityUtil.dip2px(context, 16);
		// setCompoundDrawables uses the drawable's own bounds, so without these the mark would
		// have zero size.
		mClearDrawable.setBounds(0, 0, size, size);
		setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(android.view.View v, boolean hasFocus) {
				updateClearMark();
			}
		});
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateClearMark();
			}
		});
	}

	public void setClearable(boolean clearable) {
		mClearable = clearable;
		updateClearMark();
	}

	private void updateClearMark() {
		// Only the right slot is replaced; the left, top and bottom drawables already set stay as
		// they were.
		Drawable[] drawables = getCompoundDrawables();
		boolean show = mClearable && hasFocus() && length() > 0;
		setCompoundDrawables(drawables[0], drawables[1], show ? mClearDrawable : null, drawables[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The right padding plus the mark's width make up getTotalPaddingRight(), so any x beyond
		// width minus that counts as a tap on the mark. Only ACTION_UP clears the text.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() > getWidth() - getTotalPaddingRight()) {
			// Emptying the text fires afterTextChanged, which hides the mark again; returning true
			// consumes the tap.
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
