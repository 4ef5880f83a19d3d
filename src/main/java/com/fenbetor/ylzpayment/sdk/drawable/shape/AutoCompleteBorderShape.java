package com.fenbetor.ylzpayment.sdk.drawable.shape;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;

/**
 * A drop-down list's white background with a grey edge.
 */
public class AutoCompleteBorderShape extends GradientDrawable {
	public AutoCompleteBorderShape(Context context) {
		setColor(Colors.WHITE);
		setStroke(1, 0xffb9b9b9);
	}
}
