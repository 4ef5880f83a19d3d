/*
 * Builds a 45dp title bar: a 60dp back area with an arrow image on the left, a centered title, and
 * an empty 60dp view on the right. The title comes from the map's "title" entry or a default. The
 * back icon is read from a file under GlobalNames.packageURL through ResourceUtil, and a back
 * handler is attached afterwards with setBackOnClickListener.
 */
package com.fenbetor.ylzpayment.sdk.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class NormalTitleBarView extends LinearLayout {
	
	private static String dBackPath = GlobalNames.packageURL + "/res/sdk_flc.png";
	private static String dTitle = "标题";
	
	private LinearLayout backLL;
	private TextView titleTv;
	private View backLeftView;
	private View backRightView;
	public NormalTitleBarView(Context context,HashMap<String, Object> hashMap) {
		super(context);
		
		hashMap = init(hashMap);
		
		setView(hashMap);
	}

	/**
	 * When a map is given, the default is filled into the caller's map rather than into a copy.
	 */
	public HashMap<String, Object> init(HashMap<String, Object> hashMap){
		if (hashMap == null) {
			hashMap = new HashMap<String, Object>();
			hashMap.put("title", dTitle);
		}
		else{
			if (hashMap.get("title") == null) {
				hashMap.put("title", dTitle);
			}
		}
		return hashMap;
	}
	
	public void setView(HashMap<String, Object> hashMap){
		LayoutParams lLayoutParams = new LayoutParams(0, 0);
		lLayoutParams = new LayoutParams(0, 0);
		lLayoutParams.width = LayoutParams.MATCH_PARENT;
		lLayoutParams.height = DensityUtil.dip2px(getContext(), 45);
		setLayoutParams(lLayoutParams);
		setBackgroundColor(Color.parseColor("#17b4eb"));
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		
		backLL = new LinearLayout(getContext());
		LayoutParams backLLlLayoutParams = new LayoutParams(0, 0);
		// Equal 60dp blocks on both sides leave the weighted title centered in the bar.
		backLLlLayoutParams.width = DensityUtil.dip2px(getContext(), 60);
		backLLlLayoutParams.height = LayoutParams.MATCH_PARENT;
		backLL.setLayoutParams(backLLlLayoutParams);
		backLL.setClickable(true);
		backLL.setGravity(Gravity.CENTER);
		
		backLeftView = new View(getContext());
		LayoutParams backLeftViewParams = new LayoutParams(0, 0);
		backLeftViewParams.width = DensityUtil.dip2px(getContext(), 23);
		backLeftViewParams.height = DensityUtil.dip2px(getContext(), 23);
		backLeftView.setLayoutParams(backLeftViewParams);
		// The stream is closed in the finally block even if decoding throws, and an error on close
		// is ignored.
		InputStream backLeftStream = new ResourceUtil().getResource(dBackPath);
		BitmapDrawable backLeftBitmapDrawable;
		try {
			backLeftBitmapDrawable = new BitmapDrawable(null, BitmapFactory.decodeStream(backLeftStream));
		} finally {
			if (backLeftStream != null) {
				try {
					backLeftStream.close();
				} catch (IOException e) {
				}
			}
		}
		backLeftView.setBackgroundDrawable(backLeftBitmapDrawable);
		backLL.addView(backLeftView);
		
		titleTv = new TextView(getContext());
		LayoutParams tTitle = new LayoutParams(0, 0);
		tTitle.width = LayoutParams.WRAP_CONTENT;
		tTitle.height = LayoutParams.WRAP_CONTENT;
		// Weight 1 gives the title all the width between the two 60dp blocks.
		tTitle.weight = 1;
		titleTv.setLayoutParams(tTitle);
		titleTv.setGravity(Gravity.CENTER);
		titleTv.setTextColor(Color.parseColor("#ffffff"));
		titleTv.setTextSize(17);
		titleTv.setText((String) hashMap.get("title"));
		
		backRightView = new View(getContext());
		LayoutParams backRightViewParams = new LayoutParams(0, 0);
		backRightViewParams.width = DensityUtil.dip2px(getContext(), 60);
		backRightViewParams.height = LayoutParams.MATCH_PARENT;
		// An empty spacer whose only job is to balance the back area.
		backRightView.setLayoutParams(backRightViewParams);
		
		addView(backLL);
		addView(titleTv);
		addView(backRightView);
	}
	/**
	 * The listener goes on the 23dp icon, not on the clickable 60dp backLL, so taps beside the
	 * icon do not trigger it.
	 */
	public void setBackOnClickListener(OnClickListener onClickListener){
		backLeftView.setOnClickListener(onClickListener);
	}
}
