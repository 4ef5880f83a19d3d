package com.fenbetor.ylzpayment.sdk.drawable.shape;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * The first box of a row of password boxes: grey edge, left corners round.
 */
public class TextLeftShape extends GradientDrawable {
	public TextLeftShape(Context context) {
		float r = DensityUtil.dip2px(context, 4);
		setColor(Colors.WHITE);
		setStroke(1, 0xffcccccc);
		setCornerRadii(new float[]{r, r, 0, 0, 0, 0, r, r});
	}
}
