/*
 * Builds the same white rounded background as the one-button shape, but with 8 dp corners and a 1
 * px light-grey outline. The stroke width goes to setStroke as raw pixels, while the corner radius
 * is converted from dp.
 */
package com.fenbetor.ylzpay.drawab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * 两个按钮的dialog背景图
 *
 */
public class TwoBtnDialogBgShape extends GradientDrawable {
	// 描边的厚度
	int strokeWidth=1;
	// 圆角的半径  dp
	int roundRadiusDp=8;
	// 描边的颜色
	int strokeColor= Color.parseColor("#cccccc");
	// 填充的颜色
	int fillColor=Color.parseColor("#ffffff");
	
	public TwoBtnDialogBgShape(Context con) {
	setColor(fillColor);
	setCorner(DensityUtil.dip2px(con, roundRadiusDp),DensityUtil.dip2px(con, roundRadiusDp),DensityUtil.dip2px(con, roundRadiusDp),DensityUtil.dip2px(con, roundRadiusDp));
	setStroke(strokeWidth,strokeColor);
		}
 /**
  * 其中的4个参数分别对应为左上，右上，右下，左下，单位为PX
 */
private void setCorner(float topLeft, float topRight, float bottomRight, float bottomLeft) {
	// Eight values form x/y radius pairs for each corner, clockwise from top-left, so each radius
	// is repeated to give circular corners.
	setCornerRadii(new float[] {topLeft,topLeft, topRight,topRight, bottomRight,bottomRight, bottomLeft,bottomLeft });	
}
}
