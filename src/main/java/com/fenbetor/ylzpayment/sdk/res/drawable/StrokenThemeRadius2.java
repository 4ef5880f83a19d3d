package com.fenbetor.ylzpayment.sdk.res.drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * A white box with a theme-coloured edge and 2dp corners (a filled password box).
 */
public class StrokenThemeRadius2 extends GradientDrawable {
	public StrokenThemeRadius2(Context context) {
		setColor(Colors.WHITE);
		setStroke(DensityUtil.dip2px(context, 1), Colors.THEME);
		setCornerRadius(DensityUtil.dip2px(context, 2));
	}
}
