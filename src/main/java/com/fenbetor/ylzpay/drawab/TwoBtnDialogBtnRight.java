/*
 * Gives the right button of a two-button dialog a white fill whose bottom-right corner alone is
 * rounded, by 5 dp converted to pixels.
 */
package com.fenbetor.ylzpay.drawab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

import com.fenbetor.ylzpay.utils.DensityUtil;

/**
 * 右边按钮的背景色
 *
 */
public class TwoBtnDialogBtnRight extends GradientDrawable {
	// 填充的颜色
	int fillColor=Color.parseColor("#ffffff");
	
	public TwoBtnDialogBtnRight(Context con) {
		setColor(fillColor);
		setCorner(con);
		}
 /**
  * 只有右下角为5dp的圆角
 */
private void setCorner(Context con) {
	// The fifth and sixth values are the bottom-right x/y radius, and the other three corners stay
	// square.
	setCornerRadii(new float[] {  0,0,0,0,DensityUtil.dip2px(con, 5),DensityUtil.dip2px(con, 5), 0,0});	
}
}
