/*
 * Shows a fixed-height row with a right-aligned label, a hidden image slot and a text view filling
 * the remaining width. Missing "label" and "hint" values fall back to a default text before the
 * views are built. The second map is only stored and handed back by getMap.
 */
package com.fenbetor.ylzpayment.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpay.utils.DensityUtil;

import java.util.HashMap;

public class NormalItemTextView extends LinearLayout {
	/**
	 * Shared default for both the label and the hint when the caller gives none.
	 */
	private static String dLabel = "其他";
	private static String dHint = "其他";
	private HashMap<String, String> map;
	private ImageView itemImage;
	private TextView itemText;
	private TextView itemLabel;
	public NormalItemTextView(Context context,HashMap<String, Object> hashMap,HashMap<String, String> otherHashMap) {
		super(context);
		this.map = otherHashMap;
		setView(init(hashMap));
	}
	
	/**
	 * When a map is given, defaults are written into the caller's map itself. A null map is
	 * replaced by a new one holding only the two defaults.
	 */
	public HashMap<String, Object> init(HashMap<String, Object> hashMap){
		if (hashMap == null) {
			hashMap = new HashMap<String, Object>();
			hashMap.put("hint",dHint);
			hashMap.put("label", dLabel);
		}
		else{
			if (hashMap.get("hint") == null) {
				hashMap.put("hint",dHint);
			}
			if (hashMap.get("label") == null) {
				hashMap.put("label", dLabel);
			}
		}
		
		return hashMap;
	}

	public void setView(HashMap<String, Object> hashMap){
		LayoutParams lLLayoutParams = new LayoutParams(0, 0);
		lLLayoutParams.width = LayoutParams.MATCH_PARENT;
		// The height is 50dp converted to pixels for the current screen density.
		lLLayoutParams.height = DensityUtil.dip2px(getContext(), 50);
		setLayoutParams(lLLayoutParams);

		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(Color.parseColor("#ffffff"));
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.HORIZONTAL);

		itemLabel = new TextView(getContext());
		LayoutParams itemLabelLayoutParams = new LayoutParams(0, 0);
		// The fixed 100dp label width makes rows stacked together line up their text views.
		itemLabelLayoutParams.width = DensityUtil.dip2px(getContext(), 100);
		itemLabelLayoutParams.height = LayoutParams.WRAP_CONTENT;
		itemLabel.setLayoutParams(itemLabelLayoutParams);
		itemLabel.setGravity(Gravity.RIGHT);
		itemLabel.setPadding(0, 0, DensityUtil.dip2px(getContext(), 10), 0);
		itemLabel.setTextColor(Color.parseColor("#000000"));
		itemLabel.setTextSize(15);
		itemLabel.setText( (String) hashMap.get("label"));

		itemImage = new ImageView(getContext());
		LayoutParams itemImageLayoutParams = new LayoutParams(0, 0);
		itemImageLayoutParams.width = DensityUtil.dip2px(getContext(), 25);
		itemImageLayoutParams.height = DensityUtil.dip2px(getContext(), 25);
		itemImageLayoutParams.rightMargin = DensityUtil.dip2px(getContext(), 6);
		itemImage.setLayoutParams(itemImageLayoutParams);
		// GONE takes no space, so the text starts right after the label until a caller makes the
		// image visible through getItemImage.
		itemImage.setVisibility(View.GONE);
		itemText = new TextView(getContext());
		LayoutParams itemTextLayoutParams = new LayoutParams(0, 0);
		// Width 0 with weight 1 makes the text view take all the width left after the label and
		// image.
		itemTextLayoutParams.width = 0;
		itemTextLayoutParams.height = LayoutParams.MATCH_PARENT;
		itemTextLayoutParams.weight = 1;
		itemText.setLayoutParams(itemTextLayoutParams);
		itemText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		// Only the hint comes from the map; the text itself starts empty.
		itemText.setHint((String) hashMap.get("hint"));
		itemText.setTextColor(Color.parseColor("#000000"));
		itemText.setTextSize(15);
		itemText.setBackgroundDrawable(null);

		addView(itemLabel);
		addView(itemImage);
		// The order of these calls sets the left-to-right order: label, image, text.
		addView(itemText);
	}

	public ImageView getItemImage() {
		return itemImage;
	}
	public void setItemImage(ImageView itemImage) {
		this.itemImage = itemImage;
	}
	public HashMap<String, String> getMap() {
		return map;
	}
	/**
	 * The listener goes on the whole row, not just the text view.
	 */
	public void setItemOnclick(OnClickListener itemOnclick) {
		this.setOnClickListener(itemOnclick);
	}
	public TextView getiEditTextView() {
		return itemText;
	}
	public String getItemText(){
		return itemText.getText().toString();
	}
	public void setItemText(String text){
		itemText.setText(text);
	}
}
