/*
 * Builds one tappable bank-list row: a small mark image, the card name, a weighted filler text and
 * a right arrow. Display values come from a map whose missing keys get defaults, including image
 * paths under GlobalNames.packageURL that are read through ResourceUtil. The optional "id" becomes
 * the view tag that NormalBankListView.setSelect matches. The mark starts hidden when "show"
 * equals "0", and isShowBankIv toggles it afterwards.
 */
package com.fenbetor.ylzpayment.sdk.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpayment.sdk.drawable.selector.NormalRectangleSelector;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;
import com.fenbetor.ylzpayment.sdk.util.ResourceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class NormalListItemView extends LinearLayout {
	/**
	 * This is the image used for the mark that isShowBankIv shows or hides.
	 */
	private static String defaultBankPath = GlobalNames.packageURL+"/res/sdk_gqh.png";
	private static String defaultCardTypeName = "其他储蓄卡充值";
	private static String defaultCardTypeBlank = "";
	private static String defaultArrowPath = GlobalNames.packageURL+"/res/sdk_arrow_gray_small.png";
	/**
	 * "0" hides the mark at build time; any other value leaves it visible.
	 */
	private static String defaultShow = "0";
	private LinearLayout itemLL;
	private TextView cardTypeName;
	private TextView cardTypeBlank;
	private ImageView arrowIv;
	private ImageView bankIv;
	private HashMap<String, String> map;
	private View lineV;
	public NormalListItemView(Context context,Map<String, Object> hashMap,Map<String, String> otherHashMap) {
		super(context);
		// A copy is kept, so later puts or removes on the caller's map do not reach getMap, and
		// the reverse holds too.
		this.map = new HashMap<>();
		this.map.putAll(otherHashMap);
		// init returns a Map while setView takes a HashMap, so the result is copied into one.
		HashMap<String, Object> hashMap2 = new HashMap<>();
		hashMap2.putAll(init(hashMap));
		setView(hashMap2);
	}
	
	public Map<String, Object> init(Map<String, Object> hashMap){
		// A null or empty map is replaced by a new map with all five defaults. Otherwise only the
		// null entries are filled, and they are written into the caller's map.
		if (hashMap == null || hashMap.size() <= 0) {
			hashMap = new HashMap<String, Object>();
			hashMap.put("path", defaultBankPath);
			hashMap.put("cardTypeName", defaultCardTypeName);
			hashMap.put("cardTypeBlank", defaultCardTypeBlank);
			hashMap.put("arrowPath", defaultArrowPath);
			hashMap.put("show", defaultShow);
		}
		else{
			if (hashMap.get("path") == null) {
				hashMap.put("path", defaultBankPath);
			}
			if (hashMap.get("cardTypeName") == null) {
				hashMap.put("cardTypeName", defaultCardTypeName);
			}
			if (hashMap.get("cardTypeBlank") == null) {
				hashMap.put("cardTypeBlank", defaultCardTypeBlank);
			}
			if (hashMap.get("arrowPath") == null) {
				hashMap.put("arrowPath", defaultArrowPath);
			}
			if (hashMap.get("show") == null) {
				hashMap.put("show", defaultShow);
			}
		}
		return hashMap;
	}
	
	public void setView(HashMap<String, Object> hashMap){
		//主体的
		LayoutParams llLayoutParams = new LayoutParams(0, 0);
		llLayoutParams.width = LayoutParams.MATCH_PARENT;
		llLayoutParams.height = LayoutParams.WRAP_CONTENT;
		setLayoutParams(llLayoutParams);
		setOrientation(LinearLayout.HORIZONTAL);
		// Makes the row take touches even before setItemOnclick is called.
		setClickable(true);
		setBackgroundDrawable(new NormalRectangleSelector(getContext()));
		setGravity(Gravity.CENTER);
		
		// Without an "id" no tag is set, and setSelect then always hides this row's mark.
		if (hashMap.get("id") != null) {
			setTag((String)hashMap.get("id"));
		}
		
		//银行列表行的  银行的小图标
		bankIv = new ImageView(getContext());
		LayoutParams bankIvLayoutParams = new LayoutParams(0, 0);
		bankIvLayoutParams.width = DensityUtil.dip2px(getContext(), 15);
		bankIvLayoutParams.height = DensityUtil.dip2px(getContext(), 12);
		bankIvLayoutParams.leftMargin = DensityUtil.dip2px(getContext(), 15);
		bankIv.setLayoutParams(bankIvLayoutParams);
		// decodeAndClose closes the resource stream whether decoding succeeds or not.
		bankIv.setImageBitmap(decodeAndClose(new ResourceUtil().getResource((String) hashMap.get("path"))));
		// Example: NormalBankListView passes no "show", so init puts "0" and the mark starts out
		// INVISIBLE.
		if (defaultShow.equals(hashMap.get("show"))) {
			bankIv.setVisibility(View.INVISIBLE);
		}
		
		//银行列表内的cardtype（）
		cardTypeName = new TextView(getContext());
		LayoutParams cardTypeNameParams = new LayoutParams(0, 0);
		cardTypeNameParams.width = LayoutParams.WRAP_CONTENT;
		cardTypeNameParams.height = LayoutParams.MATCH_PARENT;
		cardTypeNameParams.leftMargin = DensityUtil.dip2px(getContext(), 5);
		cardTypeName.setLayoutParams(cardTypeNameParams);
		cardTypeName.setGravity(Gravity.CENTER);
		cardTypeName.setTextColor(Color.parseColor("#7c7c7c"));
		cardTypeName.setTextSize(15);
		cardTypeName.setText((String)hashMap.get("cardTypeName"));
		
		//银行列表内占位的文本
		cardTypeBlank = new TextView(getContext());
		LayoutParams cardTypeBlankParams = new LayoutParams(0, 0);
		cardTypeBlankParams.width = 0;
		cardTypeBlankParams.height = LayoutParams.WRAP_CONTENT;
		// Width 0 with weight 1 lets this filler take the free width and push the arrow to the
		// right edge.
		cardTypeBlankParams.weight = 1;
		cardTypeBlank.setLayoutParams(cardTypeBlankParams);
		cardTypeBlank.setPadding(DensityUtil.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 15), 0, DensityUtil.dip2px(getContext(), 11));
		cardTypeBlank.setTextColor(Color.parseColor("#7c7c7c"));
		cardTypeBlank.setTextSize(15);
		cardTypeBlank.setText((String)hashMap.get("cardTypeBlank"));
		
		//银行卡列表的箭头
		arrowIv = new ImageView(getContext());
		LayoutParams arrowIvParams = new LayoutParams(0, 0);
		arrowIvParams.width = LayoutParams.WRAP_CONTENT;
		arrowIvParams.height = LayoutParams.MATCH_PARENT;
		arrowIvParams.rightMargin = DensityUtil.dip2px(getContext(), 15);
		arrowIv.setLayoutParams(arrowIvParams);
		arrowIv.setPadding(0, DensityUtil.dip2px(getContext(), 19), DensityUtil.dip2px(getContext(), 15), DensityUtil.dip2px(getContext(), 15));
		arrowIv.setPadding(DensityUtil.dip2px(getContext(), 15), 0, 0, 0);
		arrowIv.setImageBitmap(decodeAndClose(new ResourceUtil().getResource((String) hashMap.get("arrowPath"))));
		
		addView(bankIv);
		addView(cardTypeName);
		addView(cardTypeBlank);
		addView(arrowIv);
	}
	/**
	 * 是否显示√
	 */
	public void isShowBankIv(boolean isShowBankIv){
		// Uses INVISIBLE rather than GONE, so the 15dp slot stays and the name text does not move
		// when the mark toggles.
		if (isShowBankIv) {
			bankIv.setVisibility(View.VISIBLE);
		}
		else{
			bankIv.setVisibility(View.INVISIBLE);	
		}
	}
	public HashMap<String, String> getMap() {
		return this.map;
	}
	/**
	 * Returns BitmapFactory's result, which is null when the stream cannot be decoded. The finally
	 * block closes the stream even if decoding throws, and any error on close is ignored.
	 */
	private static Bitmap decodeAndClose(InputStream in) {
		try {
			return BitmapFactory.decodeStream(in);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
	public void setItemOnclick(OnClickListener itemOnclick){
		this.setOnClickListener(itemOnclick);
	}
}
