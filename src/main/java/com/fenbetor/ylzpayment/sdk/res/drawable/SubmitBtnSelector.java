/*
 * Builds a button background that switches between two rounded fills according to the view's
 * enabled state. Enabled uses Colors.THEME and disabled uses BUTTON_UNABLE, both with a 22dp
 * corner radius converted to pixels through the given context.
 */
package com.fenbetor.ylzpayment.sdk.res.drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpay.utils.DensityUtil;

public class SubmitBtnSelector extends StateListDrawable{

	Context context;
	public SubmitBtnSelector(Context context) {
		// Must be stored before setSelector runs, because both drawable builders use it to convert
		// the corner radius to pixels.
		this.context = context;
		
		setSelector();
	}

	/**
	 * 设置按键背景
	 */
	private void setSelector(){
		
		GradientDrawable disabledDrawable = getDisabledDrawable();
		GradientDrawable enabledDrawable = getEnableDrawable();
		// The two state sets are exact opposites, so every view state matches exactly one of the
		// two entries.
		this.addState(new int[]{android.R.attr.state_enabled},enabledDrawable);
		this.addState(new int[]{-android.R.attr.state_enabled},disabledDrawable);
		
	}
	
	/**
	 * 获取不可用状态下的背景
	 */
	public GradientDrawable getDisabledDrawable(){
		
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setColor(Colors.BUTTON_UNABLE);
		gradientDrawable.setCornerRadius(DensityUtil.dip2px(context, 22));
		return gradientDrawable;
	}
	
	/**
	 * 获取可用状态下的背景
	 */
	public GradientDrawable getEnableDrawable(){
		
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setCornerRadius(DensityUtil.dip2px(context, 22));
		gradientDrawable.setColor(Colors.THEME);
		return gradientDrawable;
	}
}
