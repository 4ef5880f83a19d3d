/*
 * Builds one list row in code: a gray catalog text on top, and below it a horizontal strip with an
 * icon and a title text. The row uses AbsListView layout params, so it is meant to be a child of a
 * list view. The child views are created once in setView and exposed through getters, so an
 * adapter can fill in text and switch the icon's visibility.
 */
package com.fenbetor.ylzpayment.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;

public class SimpleItemView extends LinearLayout{
	
	TextView	catalog;		// 目录栏
	ImageView	icon;			// 图标
	TextView	title;			// 说明文字

	public SimpleItemView(Context _context){
		
		super(_context);
		
		setView();
	}
	
	public void setView() {

		// 对外部容器的设定
		AbsListView.LayoutParams listParams = new AbsListView.LayoutParams(0, 0);
		// The row carries AbsListView params because its parent is expected to be a list, not a
		// LinearLayout.
		listParams.width = AbsListView.LayoutParams.MATCH_PARENT;
		listParams.height = AbsListView.LayoutParams.WRAP_CONTENT;
		setLayoutParams(listParams);
		setGravity(Gravity.CENTER_VERTICAL);
		setBackgroundColor(Color.parseColor("#ffffff"));
		setOrientation(LinearLayout.VERTICAL);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0,0);
		// 目录栏
		catalog = new TextView(getContext());
		params.width = LinearLayout.LayoutParams.MATCH_PARENT;
		params.height = LinearLayout.LayoutParams.MATCH_PARENT;
		// In the vertical layout, weight 1 lets the catalog take any height left over once the
		// strip below is measured.
		params.weight = 1;
		catalog.setLayoutParams(params);
		catalog.setBackgroundColor(Color.parseColor("#E0E0E0"));
		catalog.setTextColor(Color.parseColor("#454545"));
		// 5dp of padding on the left, top and bottom, and none on the right.
		catalog.setPadding(DensityUtil.dip2px(getContext(), 5), DensityUtil.dip2px(getContext(), 5), 0, DensityUtil.dip2px(getContext(), 5));
		
		
		// side栏
		LinearLayout side = new LinearLayout(getContext());
		params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		side.setLayoutParams(params);
		side.setOrientation(HORIZONTAL);
		
		// 图标
		icon = new ImageView(getContext());
		params = new LinearLayout.LayoutParams(DensityUtil.dip2px(getContext(), 25), DensityUtil.dip2px(getContext(), 25));
		params.gravity = Gravity.CENTER_VERTICAL;
		params.leftMargin = DensityUtil.dip2px(getContext(), 5);
		icon.setLayoutParams(params);
		// The bitmap is loaded even though the icon starts GONE. While GONE it takes no space, so
		// the title starts at its own 5dp margin.
		icon.setImageBitmap(new ResourceUtil().getBitmap("jktpay_sdk_ylz.png"));
		icon.setVisibility(View.GONE);
		
		// 说明文字
		title = new TextView(getContext());
		// Zero width with weight 1 makes the title fill the strip's width left after the icon.
		params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.leftMargin = DensityUtil.dip2px(getContext(), 5);
		
		params.gravity = Gravity.CENTER_VERTICAL;
		title.setLayoutParams(params);
		title.setGravity(Gravity.CENTER_VERTICAL);
		title.setTextColor(Color.parseColor("#336598"));
		// 10dp of vertical padding sets the strip's height around the text.
		title.setPadding(0, DensityUtil.dip2px(getContext(), 10), 0, DensityUtil.dip2px(getContext(), 10));
		
		side.addView(icon);
		side.addView(title);
		
		addView(catalog);
		addView(side);
		
	}

	public TextView getCatalog() {
		return catalog;
	}

	public TextView getTitle() {
		return title;
	}

	public ImageView getIcon() {
		return icon;
	}

	/**
	 * Only the field changes; the ImageView added to the strip in setView stays in the layout and
	 * on screen.
	 */
	public void setIcon(ImageView icon) {
		this.icon = icon;
	}

}
