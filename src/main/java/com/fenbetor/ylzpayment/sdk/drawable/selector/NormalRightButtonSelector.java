/*
 * Builds the background of the main button from three rounded 4dp shapes with no edge: pale when
 * disabled, a darker blue while pressed, and the theme colour otherwise.
 */
package com.fenbetor.ylzpayment.sdk.drawable.selector;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;

/**
 * The main button: theme colour, darker while pressed, pale when disabled.
 */
public class NormalRightButtonSelector extends StateListDrawable {
	public NormalRightButtonSelector(Context context) {
		float radius = DensityUtil.dip2px(context, 4);
		// The disabled entry comes first, so a disabled button keeps the pale fill even while
		// pressed. The empty state set is last because it matches everything.
		addState(new int[]{-android.R.attr.state_enabled}, getShape(Colors.BUTTON_UNABLE, 0, radius));
		addState(new int[]{android.R.attr.state_pressed}, getShape(0xff1670b8, 0, radius));
		addState(new int[]{}, getShape(Colors.THEME, 0, radius));
	}

	private GradientDrawable getShape(int fill, int stroke, float radius) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		if (stroke != 0) {
			shape.setStroke(1, stroke);
		}
		shape.setCornerRadius(radius);
		return shape;
	}
}
