package com.fenbetor.ylzpayment.sdk.drawable.shape;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;

/**
 * A middle box of a row of password boxes: grey edge, square corners.
 */
public class TextCenterShape extends GradientDrawable {
	public TextCenterShape(Context context) {
		setColor(Colors.WHITE);
		setStroke(1, 0xffcccccc);
	}
}
