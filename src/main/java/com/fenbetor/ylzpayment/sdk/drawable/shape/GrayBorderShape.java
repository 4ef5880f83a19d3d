package com.fenbetor.ylzpayment.sdk.drawable.shape;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * A white field with a grey edge and 4dp corners.
 */
public class GrayBorderShape extends GradientDrawable {
	public GrayBorderShape(Context context) {
		setColor(Colors.WHITE);
		setStroke(DensityUtil.dip2px(context, 1), 0xffcccccc);
		setCornerRadius(DensityUtil.dip2px(context, 4));
	}
}
