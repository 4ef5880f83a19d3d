/*
 * Builds styled views in code for the payment screens: divider lines, a labelled form row, a title
 * bar with a back icon and a full-width submit button. Dimensions are written in dp and turned
 * into pixels with DensityUtil.dip2px, so the same numbers look alike across screen densities. The
 * form row and the button share 17dp side insets, so button edges line up with row text when both
 * are stacked in one vertical LinearLayout. All methods build new views except getLinearLayout,
 * which styles and fills a layout the caller supplies.
 */
package com.fenbetor.ylzpayment.sdk.res.style;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpayment.sdk.res.color.Colors;
import com.fenbetor.ylzpayment.sdk.res.drawable.SubmitBtnSelector;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;


public class Styles {

	/**
	 * A 1dp full-width horizontal line in DIVIDER_LINE_1. Its LinearLayout params mean it is meant
	 * to go into a LinearLayout.
	 */
	public static View getHorizontalLine(Context mContext){
		
		LinearLayout.LayoutParams hLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 1));
		
		View hLineView = new View(mContext);
		hLineView.setLayoutParams(hLineParams);
		hLineView.setBackgroundColor(Colors.DIVIDER_LINE_1);
		
		return hLineView;
	};
	
	/**
	 * Same as the one-argument form but with the thickness hLine in dp, so it can also serve as a
	 * thicker spacer band.
	 */
	public static View getHorizontalLine(Context mContext, int hLine){
		
		LinearLayout.LayoutParams hLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, hLine));
		
		View hLineView = new View(mContext);
		hLineView.setLayoutParams(hLineParams);
		hLineView.setBackgroundColor(Colors.DIVIDER_LINE_1);
		
		return hLineView;
	};
	
	/**
	 * The margins are in dp as well, so the line can start and end inset, for example under row
	 * text that has 17dp padding.
	 */
	public static View getHorizontalLine(Context mContext, int hLine, int leftMargin, int rightMargin){
		
		View hLineView = new View(mContext);
		
		LinearLayout.LayoutParams hLineParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, hLine));
		hLineParams.leftMargin = DensityUtil.dip2px(mContext, leftMargin);
		hLineParams.rightMargin = DensityUtil.dip2px(mContext, rightMargin);
		
		hLineView.setLayoutParams(hLineParams);
		hLineView.setBackgroundColor(Colors.DIVIDER_LINE_1);
		
		return hLineView;
	};
	
	/**
	 * A full-height 1dp vertical line for separating views laid out side by side in a
	 * LinearLayout.
	 */
	public static View getVerticalLine(Context mContext){
		
		LinearLayout.LayoutParams vLineParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 1), LinearLayout.LayoutParams.MATCH_PARENT);
		
		View vLineView = new View(mContext);
		vLineView.setLayoutParams(vLineParams);
		vLineView.setBackgroundColor(Colors.DIVIDER_LINE_1);
		
		return vLineView;
	}

	/**
	 * Styles the caller's row in place and returns nothing: a 50dp-high white strip with 17dp side
	 * padding, the label at its natural width and the content stretched over the rest. label and
	 * content must not already have a parent, because addView rejects a view that is already
	 * attached.
	 */
	public static void getLinearLayout(Context mContext, LinearLayout linearLayout, TextView label, TextView content, boolean indicator, int topMargin){
		
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 50));
		linearLayoutParams.setMargins(0, DensityUtil.dip2px(mContext, topMargin), 0, 0);
		
		linearLayout.setBackgroundColor(Color.WHITE);
		linearLayout.setPadding(DensityUtil.dip2px(mContext, 17), 0, DensityUtil.dip2px(mContext, 17), 0);
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		linearLayout.setGravity(Gravity.CENTER_VERTICAL);
		linearLayout.setLayoutParams(linearLayoutParams);
		
		LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setTextSize with no unit takes sp, so the label at 18 and the content at 16 follow the
		// user's font scale.
		label.setTextSize(18);
		label.setTextColor(Colors.TEXT_COLOR_COMMON);
		label.setLayoutParams(labelParams);
		
		// Width 0 with weight 1 makes content take all the width left after the label and the
		// optional arrow.
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
		contentParams.weight = 1.0f;
		content.setTextSize(16);
		// Right alignment puts the value or hint at the far edge, and the 10dp right padding keeps
		// it off the arrow when one is present.
		content.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		content.setPadding(0, DensityUtil.dip2px(mContext, 6), DensityUtil.dip2px(mContext, 10), DensityUtil.dip2px(mContext, 6));
		content.setBackgroundColor(Colors.WHITE);
		content.setTextColor(Colors.TEXT_COLOR_COMMON);
		content.setHintTextColor(Colors.TEXT_COLOR_ASSIST);
		content.setLayoutParams(contentParams);
		
		linearLayout.addView(label);
		linearLayout.addView(content);
		
		// When indicator is true, an 8 by 16dp arrow image is appended after content.
		if(indicator){
			
			LinearLayout.LayoutParams params_1 = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 8), DensityUtil.dip2px(mContext, 16));
			ImageView arraw = new ImageView(mContext);
			arraw.setLayoutParams(params_1);
			
			ResourceUtil resourceUtil = new ResourceUtil();
			arraw.setImageBitmap(resourceUtil.getBitmap("sdk_arrow_right.png"));
			
			linearLayout.addView(arraw);
		}
	}
	
	/**
	 * A 46dp white title bar. A FrameLayout lets the title centre on the full width no matter
	 * where the back icon sits at the left.
	 */
	public static View getCommonTitle(Context mContext, String titleText, View.OnClickListener onClickListener){
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 46));
		FrameLayout titleLayout = new FrameLayout(mContext);
		titleLayout.setLayoutParams(layoutParams);
		titleLayout.setBackgroundColor(Colors.WHITE);
		
		FrameLayout.LayoutParams imageParams = new FrameLayout.LayoutParams(DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 20));
		imageParams.gravity = Gravity.CENTER_VERTICAL;
		imageParams.setMargins(DensityUtil.dip2px(mContext, 10), 0, 0, 0);
		
		ImageView imageView = new ImageView(mContext);
		imageView.setLayoutParams(imageParams);
		
		ResourceUtil resourceUtil = new ResourceUtil();
		imageView.setImageBitmap(resourceUtil.getBitmap("sdk_flc_two.png"));
		// Only the 20dp icon gets onClickListener; the rest of the bar gets no listener.
		imageView.setOnClickListener(onClickListener);
		
		titleLayout.addView(imageView);
		
		FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		
		TextView textView = new TextView(mContext);
		textView.setTextSize(18);
		// Fake bold draws the text heavier without needing a bold typeface.
		textView.getPaint().setFakeBoldText(true);
		textView.setTextColor(Colors.TEXT_COLOR_COMMON);
		textView.setLayoutParams(textParams);
		textView.setText(titleText);
		
		titleLayout.addView(textView);
		
		return titleLayout;
	}
	
	/**
	 * A 44dp-high button with 17dp side margins to match the form row padding. With the
	 * SubmitBtnSelector background, calling setEnabled(false) switches it to the disabled fill.
	 */
	public static Button getSubmitBtn(Context mContext, String text, View.OnClickListener onClickListener, int topMargin){
		
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(mContext, 44));
		linearLayoutParams.setMargins(DensityUtil.dip2px(mContext, 17), DensityUtil.dip2px(mContext, topMargin), DensityUtil.dip2px(mContext, 17), 0);
		
		Button submitBtn = new Button(mContext);
		submitBtn.setTextSize(18);
		submitBtn.setTextColor(Colors.WHITE);
		submitBtn.setBackgroundDrawable(new SubmitBtnSelector(mContext));
		submitBtn.setLayoutParams(linearLayoutParams);
		submitBtn.setText(text);
		submitBtn.setOnClickListener(onClickListener);
		
		return submitBtn;
	}
}
