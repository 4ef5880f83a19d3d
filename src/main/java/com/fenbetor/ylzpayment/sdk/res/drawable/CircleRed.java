package com.fenbetor.ylzpayment.sdk.res.drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

/**
 * A red dot (a password digit that didn't match).
 */
public class CircleRed extends GradientDrawable {
	public CircleRed(Context context) {
		setShape(OVAL);
		setColor(0xffe53935);
	}
}
