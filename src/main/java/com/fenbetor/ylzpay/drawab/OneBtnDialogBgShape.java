/*
 * Builds a white rounded-rectangle background for a one-button dialog. The constructor sets the
 * fill color, converts the 10 dp radius to pixels for all four corners, and then applies a
 * light-grey stroke whose width is 0 px.
 */
package com.fenbetor.ylzpay.drawab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * 一个按钮的dialog背景图
 */
public class OneBtnDialogBgShape extends GradientDrawable {
	// 描边的厚度
	int strokeWidth=0;
	// 圆角的半径  dp
	int roundRadiusDp=10;
	// 描边的颜色
	int strokeColor= Color.parseColor("#cccccc");
	// 填充的颜色
	int fillColor=Color.parseColor("#ffffff");
	
	public OneBtnDialogBgShape(Context con) {
	setColor(fillColor);
	setCorner(DensityUtil.dip2px(con, roundRadiusDp),DensityUtil.dip2px(con, roundRadiusDp),DensityUtil.dip2px(con, roundRadiusDp),DensityUtil.dip2px(con, roundRadiusDp));
	setStroke(strokeWidth,strokeColor);
		}
 /**
  * 其中的4个参数分别对应为左上，右上，右下，左下，单位为PX
 */
private void setCorner(float topLeft, float topRight, float bottomRight, float bottomLeft) {
	// GradientDrawable reads eight values as an x/y radius pair for each corner, clockwise from
	// top-left, so each corner's radius is written twice.
	setCornerRadii(new float[] {topLeft,topLeft, topRight,topRight, bottomRight,bottomRight, bottomLeft,bottomLeft });	
}
}
