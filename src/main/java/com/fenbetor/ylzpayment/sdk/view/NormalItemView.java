/*
 * Builds an editable form row: a fixed-width, right-aligned label beside an EditText that fills
 * the rest of the width. The field is a ClearEditText when the four-argument constructor asks for
 * one. It switches to password input when the map has a non-empty "pwd" value. Missing "label" and
 * "hint" values get a default text, and the second map is only kept for getMap.
 */
package com.fenbetor.ylzpayment.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.view.edittext.ClearEditText;

import java.util.HashMap;

public class NormalItemView extends LinearLayout {

	private static String dLabel = "其他";
	private static String dHint = "其他";

	private HashMap<String, String> map;
	private EditText itemText;
	private TextView itemLabel;
	private boolean isClearEdittext = false;

	public NormalItemView(Context context, HashMap<String, Object> hashMap, HashMap<String, String> otherHashMap) {
		super(context);
		this.map = otherHashMap;
		setView(init(hashMap));
	}
	public NormalItemView(Context context, HashMap<String, Object> hashMap, HashMap<String, String> otherHashMap, boolean isClearEdittext) {
		super(context);
		this.map = otherHashMap;
		HashMap<String, Object> objectHashMap = init(hashMap);
		// The flag must be set before setView, which reads it to pick the EditText type. The
		// three-argument constructor leaves it false.
		this.isClearEdittext = isClearEdittext;
		setView(objectHashMap);
	}

	/**
	 * Adds defaults into the caller's map when one is given. A null map becomes a new map with
	 * only "hint" and "label".
	 */
	public HashMap<String, Object> init(HashMap<String, Object> hashMap) {
		if (hashMap == null) {
			hashMap = new HashMap<String, Object>();
			hashMap.put("hint", dHint);
			hashMap.put("label", dLabel);
		} else {
			if (hashMap.get("hint") == null) {
				hashMap.put("hint", dHint);
			}
			if (hashMap.get("label") == null) {
				hashMap.put("label", dLabel);
			}
		}

		return hashMap;
	}

	public void setView(HashMap<String, Object> hashMap) {
		LayoutParams lLLayoutParams = new LayoutParams(0, 0);
		lLLayoutParams.width = LayoutParams.MATCH_PARENT;
		lLLayoutParams.height = DensityUtil.dip2px(getContext(), 50);
		setLayoutParams(lLLayoutParams);
		
		setOrientation(LinearLayout.HORIZONTAL);
		setBackgroundColor(Color.parseColor("#ffffff"));
		setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);

		setOrientation(LinearLayout.HORIZONTAL);

		itemLabel = new TextView(getContext());
		LayoutParams itemLabelLayoutParams = new LayoutParams(0, 0);
		// The fixed 100dp label width makes rows stacked together line up their edit fields.
		itemLabelLayoutParams.width = DensityUtil.dip2px(getContext(), 100);
		itemLabelLayoutParams.height = LayoutParams.WRAP_CONTENT;
		itemLabel.setLayoutParams(itemLabelLayoutParams);
		itemLabel.setGravity(Gravity.RIGHT);
		itemLabel.setPadding(0, 0, DensityUtil.dip2px(getContext(), 10), 0);
		itemLabel.setTextColor(Color.parseColor("#000000"));
		itemLabel.setTextSize(15);
		itemLabel.setText((String) hashMap.get("label"));

		// The type is chosen once at build time, so changing isClearEdittext later has no effect
		// on the existing field.
		if(isClearEdittext){
			itemText = new ClearEditText(getContext());
		}else{
			itemText = new EditText(getContext());
		}
		LayoutParams itemTextLayoutParams = new LayoutParams(0, 0);
		itemTextLayoutParams.width = 0;
		itemTextLayoutParams.height = LayoutParams.MATCH_PARENT;
		itemTextLayoutParams.weight = 1;
		// Width 0 with weight 1 fills the width left after the label, minus a 10dp right margin.
		itemTextLayoutParams.rightMargin = DensityUtil.dip2px(getContext(), 10);
		itemText.setLayoutParams(itemTextLayoutParams);
		itemText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		itemText.setHint((String) hashMap.get("hint"));
		itemText.setTextColor(Color.parseColor("#000000"));
		itemText.setTextSize(15);
		itemText.setPadding(0, 0, 0, 0);
		// Clearing the padding and the default EditText background lets the field text sit flush,
		// with no frame, beside the label.
		itemText.setBackgroundDrawable(null);

		// Any non-empty value turns on password masking. A null or "" value, or a missing key,
		// keeps plain text; for example, "pwd" set to "1" masks the input.
		if(hashMap.get("pwd") != null && !"".equals(hashMap.get("pwd"))){
			itemText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		addView(itemLabel);
		addView(itemText);
	}

	public HashMap<String, String> getMap() {
		return this.map;
	}

	public void setItemOnclick(OnClickListener itemOnclick) {
		this.setOnClickListener(itemOnclick);
	}

	public EditText getiEditTextView() {
		return this.itemText;
	}

	public String getItemText() {
		return this.itemText.getText().toString();
	}
	public TextView getTextView() {
		return itemLabel;
	}

	public EditText getEditText(){
		return itemText;
	}

	/**
	 * Replaces whatever input type setView chose, including the password type set from "pwd".
	 */
	public void setInputType(int inputType){
		if(itemText != null){
			itemText.setInputType(inputType);
		}
	}
}
