package com.fenbetor.ylzpay.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenbetor.ylzpay.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical container that inflates one child view per adapter item and keeps them all attached at
 * once, with no scrolling recycling.
 */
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

	List<View> childres;

	public void setAdapter(final PayAdapter adapter) {

		this.adapter = adapter;

		// Clicking a row checks that row green and turns every other row grey, so exactly one row
		// shows as selected.
		adapter.setmCLickListener(new PayAdapterClickListener() {

			@Override
			public void onClick(int position) {
				for(int i=0;i<childres.size();i++){
					// Each row must be a LinearLayout whose first child is a LinearLayout with an
					// ImageView at index 2; any other row layout makes these casts throw
					// ClassCastException.
					ImageView image = (ImageView) ((LinearLayout)((LinearLayout)childres.get(i)).getChildAt(0)).getChildAt(2);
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
	 * Call after setAdapter. It rebuilds every row and fills childres, which the click listener
	 * iterates.
	 */
	public void resetData() {
		this.removeAllViews();
		if(childres == null){
			childres = new ArrayList<View>();
		}
		childres.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			
			View itemView;
			if(childres.size() > i){
				itemView = adapter.getView(i, childres.get(i), null);
				this.addView(itemView);
			}else{
				itemView = adapter.getView(i, null, null);
				childres.add(itemView);
				this.addView(itemView);
			}
		}
		
		
		this.postInvalidate();
	}

}
