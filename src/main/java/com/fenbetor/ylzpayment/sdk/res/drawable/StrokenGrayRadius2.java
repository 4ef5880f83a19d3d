package com.fenbetor.ylzpayment.sdk.res.drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * A white box with a grey edge and 2dp corners (an empty password box).
 */
public class StrokenGrayRadius2 extends GradientDrawable {
	public StrokenGrayRadius2(Context context) {
		setColor(Colors.WHITE);
		setStroke(DensityUtil.dip2px(context, 1), 0xffcccccc);
		setCornerRadius(DensityUtil.dip2px(context, 2));
	}
}
