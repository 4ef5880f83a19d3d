/*
 * Draws the white dialog background with 8dp corners. For example, at density 3 the radius is
 * (int)(8*3+0.5) = 24px.
 */
package com.fenbetor.ylzpayment.sdk.drawable.shape;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * A dialog's white background with 8dp corners.
 */
public class DialogBgShape extends GradientDrawable {
	public DialogBgShape(Context context) {
		setColor(Colors.WHITE);
		setCornerRadius(DensityUtil.dip2px(context, 8));
	}
}
