/*
 * Builds a horizontal title bar in code, with a clickable left area holding a back icon, a
 * centered title, and a text button on the right. The constructor runs init first, so the map
 * always has a "title" entry. It then runs setView, which lays out the children and reads the
 * optional string keys "titleColor", "rightTitle", "rightTitleColor" and "backgroundColor". Click
 * behavior is attached afterward through the two listener setters, which rely on the views the
 * constructor created.
 */
package com.fenbetor.ylzpayment.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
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

public class NormalTitleBarViewTwo extends LinearLayout {
	
	/**
	 * Static, so every instance reads the same path; setView opens it through ResourceUtil on each
	 * construction.
	 */
	private static String	dBackPath	= GlobalNames.packageURL+"/res/sdk_flc_two.png";		// 默认左边返回键图片路径
	private static String	dTitle		= "标题";			// 默认标题

	private View			backLeftView;
	private TextView		titleTv;
	private TextView		rightBtn;					// 右侧按钮
	private LinearLayout	backLL;
	
	public NormalTitleBarViewTwo(Context _context, HashMap<String, Object> _params) {

		super(_context);

		// When the caller passes a map, init may write the default title into that same map, so
		// the caller sees the change.
		HashMap<String, Object> params = init(_params);

		setView(params);
	}

	/**
	 * @callGuide: 初始化参数，未设定标题时使用默认标题
	 * @param params
	 *            需要初始化的参数
	 * @return
	 */
	public HashMap<String, Object> init(HashMap<String, Object> params) {

		// Example: null gives a new map with only "title" set to "标题"; a map without a title gets
		// the default; a map whose title is "" keeps it, because only null is replaced.
		if (params == null) {

			params = new HashMap<String, Object>();
			params.put("title", dTitle);
		} else {

			if (params.get("title") == null) {

				params.put("title", dTitle);
			}
		}

		return params;
	}

	public void setView(HashMap<String, Object> params) {

		// The bar fills the parent's width at a fixed 45dp height.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, 0);

		layoutParams = new LinearLayout.LayoutParams(0, 0);
		layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
		layoutParams.height = DensityUtil.dip2px(getContext(), 45);
		setLayoutParams(layoutParams);
		// Black is only the starting color; the "backgroundColor" check at the end of setView can
		// replace it.
		setBackgroundColor(Color.parseColor("#000000"));
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);
		
		// The back area is 60dp wide with a 12dp left margin and full bar height, so the touch
		// area is larger than the icon.
		backLL = new LinearLayout(getContext());
		layoutParams = new LinearLayout.LayoutParams(0,0);
		layoutParams.leftMargin = DensityUtil.dip2px(getContext(), 12);
		layoutParams.width = DensityUtil.dip2px(getContext(), 60);
		layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		backLL.setLayoutParams(layoutParams);
		backLL.setClickable(true);

		backLeftView = new View(getContext());
		layoutParams = new LinearLayout.LayoutParams(0, 0);
		layoutParams.width = DensityUtil.dip2px(getContext(), 23);
		layoutParams.height = DensityUtil.dip2px(getContext(), 23);
		layoutParams.gravity = Gravity.CENTER_VERTICAL;
		backLeftView.setLayoutParams(layoutParams);
		
		Bitmap bgmap;
		// The stream is closed in the finally block, whether decoding succeeds or throws.
		InputStream backIn = (new ResourceUtil()).getResource(dBackPath);
		try {
			bgmap = BitmapFactory.decodeStream(backIn);
		} finally {
			if (backIn != null) {
				try {
					backIn.close();
				} catch (IOException e) {
				}
			}
		}
		
		// With null Resources, the drawable takes its density from the bitmap itself.
		backLeftView.setBackgroundDrawable(new BitmapDrawable(null, bgmap));
		backLL.addView(backLeftView);
		
		titleTv = new TextView(getContext());
		layoutParams = new LinearLayout.LayoutParams(0, 0);
		layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
		layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
		// Weight 1 gives the title all width left over after the two 60dp side areas, and each of
		// those has a 12dp margin. Because the sides match, the centered text sits at the middle
		// of the bar.
		layoutParams.weight = 1;
		titleTv.setLayoutParams(layoutParams);
		titleTv.setGravity(Gravity.CENTER);
		// Color.parseColor throws IllegalArgumentException for a malformed color, and a non-String
		// value fails the cast.
		if (!TextUtils.isEmpty((String) params.get("titleColor"))) { // 是否设定了标题颜色

			titleTv.setTextColor(Color.parseColor((String) params.get("titleColor")));
		}
		// TextView.setTextSize(float) takes scaled-pixel (sp) units.
		titleTv.setTextSize(21);
		titleTv.setText((String) params.get("title"));
		
		rightBtn = new TextView(getContext());
		layoutParams = new LinearLayout.LayoutParams(0,0);
		layoutParams.width = DensityUtil.dip2px(getContext(), 60);
		layoutParams.rightMargin = DensityUtil.dip2px(getContext(), 12);
		layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		
		rightBtn.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		rightBtn.setTextSize(16);
		if (!TextUtils.isEmpty((String) params.get("rightTitle"))) { // 是否设定了右侧文字
			rightBtn.setText((String) params.get("rightTitle"));
		}
		if (!TextUtils.isEmpty((String) params.get("rightTitleColor"))) { // 是否设定了右侧文字颜色
			rightBtn.setTextColor(Color.parseColor((String) params.get("rightTitleColor")));
		}
		rightBtn.setLayoutParams(layoutParams);
		
		// The order of addView calls sets the left-to-right order: back area, title, right button.
		addView(backLL);
		addView(titleTv);
		addView(rightBtn);

		// This runs after the black default, so a supplied color replaces it.
		if (!TextUtils.isEmpty((String) params.get("backgroundColor"))) { // 是否设定了背景颜色

			setBackgroundColor(Color.parseColor((String) params.get("backgroundColor")));
		}
	}
	
	/**
	 * 设置左侧返回键的点击监听
	 * @param onClickListener
	 *            点击监听器
	 */
	public void setBackOnClickListener(OnClickListener onClickListener) {

		// The listener goes on the 23dp icon, not on backLL. Taps inside the 60dp area but outside
		// the icon land on the clickable backLL and do not reach this listener.
		backLeftView.setOnClickListener(onClickListener);
	}

	/**
	 * @callGuide: 设置右侧按钮的点击监听
	 * @param onClickListener
	 */
	public void setRightBtnClickListener(OnClickListener onClickListener) {

		// Setting a listener also makes the TextView clickable across its full 60dp by bar-height
		// area.
		rightBtn.setOnClickListener(onClickListener);
	}
}
