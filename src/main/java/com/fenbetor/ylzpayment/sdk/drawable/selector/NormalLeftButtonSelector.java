/*
 * Builds the background of the secondary button from two rounded 4dp shapes: a grey fill while
 * pressed and white otherwise. Both have a 1px grey edge.
 */
package com.fenbetor.ylzpayment.sdk.drawable.selector;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;

/**
 * The secondary (cancel) button: white with a grey edge, grey while pressed.
 */
public class NormalLeftButtonSelector extends StateListDrawable {
	public NormalLeftButtonSelector(Context context) {
		float radius = DensityUtil.dip2px(context, 4);
		// The pressed entry must come before the empty state set, which matches every state;
		// otherwise the pressed colour would never be used.
		addState(new int[]{android.R.attr.state_pressed}, getShape(Colors.DIVIDER_LINE_1, 0xffcccccc, radius));
		addState(new int[]{}, getShape(Colors.WHITE, 0xffcccccc, radius));
	}

	private GradientDrawable getShape(int fill, int stroke, float radius) {
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		// A stroke colour of 0 means no edge. The stroke width of 1 is in pixels, not dp.
		if (stroke != 0) {
			shape.setStroke(1, stroke);
		}
		shape.setCornerRadius(radius);
		return shape;
	}
}
