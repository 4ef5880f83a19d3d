/*
 * Builds a background for keys and list rows: a grey fill while pressed and white otherwise, with
 * no edge and square corners.
 */
package com.fenbetor.ylzpayment.sdk.drawable.selector;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;

/**
 * A key or list row: white, grey while pressed.
 */
public class NormalRectangleSelector extends StateListDrawable {
	public NormalRectangleSelector(Context context) {
		// Passing 0 for stroke skips the edge, and a radius of 0 keeps the corners square.
		addState(new int[]{android.R.attr.state_pressed}, getShape(Colors.DIVIDER_LINE_1, 0, 0));
		addState(new int[]{}, getShape(Colors.WHITE, 0, 0));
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
