package com.fenbetor.ylzpayment.sdk.res.drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;

/**
 * A dot in the theme colour (a typed password digit).
 */
public class CircleTheme extends GradientDrawable {
	public CircleTheme(Context context) {
		setShape(OVAL);
		setColor(Colors.THEME);
	}
}
