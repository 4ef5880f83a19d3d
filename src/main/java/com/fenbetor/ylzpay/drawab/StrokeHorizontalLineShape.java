package com.fenbetor.ylzpay.drawab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * 虚线分割线: a dashed horizontal line (drawn in a software layer, which dashes need).
 */
public class StrokeHorizontalLineShape extends GradientDrawable {
	// 描边的颜色
	int strokeColor = Color.parseColor("#cccccc");

	public StrokeHorizontalLineShape(Context con) {
		setShape(GradientDrawable.LINE);
		setStroke(DensityUtil.dip2px(con, 1), strokeColor, DensityUtil.dip2px(con, 4), DensityUtil.dip2px(con, 3));
	}
}
