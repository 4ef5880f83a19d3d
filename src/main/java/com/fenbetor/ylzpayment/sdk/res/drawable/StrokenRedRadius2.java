package com.fenbetor.ylzpayment.sdk.res.drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * A white box with a red edge and 2dp corners (a password box that didn't match).
 */
public class StrokenRedRadius2 extends GradientDrawable {
	public StrokenRedRadius2(Context context) {
		setColor(Colors.WHITE);
		setStroke(DensityUtil.dip2px(context, 1), 0xffe53935);
		setCornerRadius(DensityUtil.dip2px(context, 2));
	}
}
