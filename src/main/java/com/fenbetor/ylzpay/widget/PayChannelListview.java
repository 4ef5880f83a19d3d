/*
 * A vertical list that builds one row per adapter item and shows a green check on the selected row
 * and a grey check on every other row. setAdapter stores the adapter and registers a click
 * listener on it. resetData then builds the rows and records them in children. On a click, the
 * listener walks children and swaps each row's check bitmap by comparing the row index with the
 * clicked position, so resetData must have run before any click arrives.
 */
package com.fenbetor.ylzpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbetor.ylzpay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class PayChannelListview extends LinearLayout {

	PayAdapter adapter;

	public PayChannelListview(Context context) {
		super(context);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public PayChannelListview(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	public PayAdapter getAdapter() {
		return adapter;
	}

	List<View> children;

	public void setAdapter(final PayAdapter adapter) {

		this.adapter = adapter;

		adapter.setClickListener(new PayAdapterClickListener() {

			@Override
			public void onClick(int position) {
				for(int i=0;i<children.size();i++){
					// The check image is found by position: the third child of the row's first
					// child. Both the row and that first child must be LinearLayouts, or the casts
					// throw.
					ImageView image = (ImageView) ((LinearLayout)((LinearLayout)children.get(i)).getChildAt(0)).getChildAt(2);
					if(i==position){
						image.setImageBitmap(new ResourceUtil().getBitmap(PayChannelListview.this.getContext(), "onepay_sdk_ylz_pay_check_green.png"));
					}else{
						image.setImageBitmap(new ResourceUtil().getBitmap(PayChannelListview.this.getContext(), "onepay_sdk_ylz_pay_check_grey.png"));
					}
				}
				
			}
		});
	}

	/**
	 * Call after setAdapter. It rebuilds every row and fills children, which the click listener
	 * iterates.
	 */
	public void resetData() {
		// Removing the old rows first lets resetData be called again after the data changes
		// without stacking duplicate rows.
		this.removeAllViews();
		if(children == null){
			children = new ArrayList<View>();
		}
		children.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			
			View itemView;
			if(children.size() > i){
				itemView = adapter.getView(i, children.get(i), null);
				this.addView(itemView);
			}else{
				itemView = adapter.getView(i, null, null);
				children.add(itemView);
				this.addView(itemView);
			}
		}
		
		
		// postInvalidate schedules a redraw and can be called from any thread.
		this.postInvalidate();
	}

}
