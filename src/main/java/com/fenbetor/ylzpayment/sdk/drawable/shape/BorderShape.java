package com.fenbetor.ylzpayment.sdk.drawable.shape;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * A clear box with a theme-coloured edge and 4dp corners (a link styled as a button).
 */
public class BorderShape extends GradientDrawable {
	public BorderShape(Context context) {
		setColor(0x00000000);
		setStroke(DensityUtil.dip2px(context, 1), Colors.THEME);
		setCornerRadius(DensityUtil.dip2px(context, 4));
	}
}
