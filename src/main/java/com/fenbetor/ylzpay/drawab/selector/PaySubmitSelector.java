/*
 * Builds the background for the confirm-payment button from three rounded 5dp colour shapes,
 * chosen by the button's enabled and pressed states.
 */
package com.fenbetor.ylzpay.drawab.selector;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * 确认支付按钮背景: blue, darker while pressed, grey when disabled.
 */
public class PaySubmitSelector extends StateListDrawable {

	/**
	 * A StateListDrawable uses the first entry whose states match. The disabled entry therefore
	 * comes first so a disabled button stays grey even while pressed, and the empty state set
	 * comes last as the default.
	 */
	public PaySubmitSelector(Context con) {
		addState(new int[]{-android.R.attr.state_enabled}, getShape(con, "#cccccc"));
		addState(new int[]{android.R.attr.state_pressed}, getShape(con, "#1c82cc"));
		addState(new int[]{}, getShape(con, "#2fa1f2"));
	}

	private GradientDrawable getShape(Context con, String color) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.parseColor(color));
		shape.setCornerRadius(DensityUtil.dip2px(con, 5));
		return shape;
	}
}
