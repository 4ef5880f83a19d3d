/*
 * Builds a vertical list with one NormalListItemView per bank card map, each followed by a thin
 * grey divider. Each row gets a display name joined from bank name, card type and shortened
 * account number, and takes the card id as its tag. setSelect later compares those tags to show
 * the mark on just the matching row.
 */
package com.fenbetor.ylzpayment.sdk.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.fenbetor.ylzpayment.sdk.util.CommonUtil;
import com.fenbetor.ylzpayment.sdk.util.GlobalNames;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NormalBankListView extends LinearLayout {
	private List<HashMap<String, String>> bankList;
	private OnClickListener itemOnclick;
	public NormalBankListView(Context context,List<HashMap<String, String>> bankList) {
		this(context,bankList,null);
	}

	public NormalBankListView(Context context,List<HashMap<String, String>> bankList, OnClickListener onClickListener) {
		super(context);
		this.bankList = bankList;
		this.itemOnclick = onClickListener;
		
		// itemOnclick must be stored before this call, because setView reads it while building the
		// rows.
		setView(bankList);
	}
	public void setView(List<HashMap<String, String>> bankList){
		LayoutParams lLLayoutParams = new LayoutParams(0, 0);
		lLLayoutParams.width = LayoutParams.MATCH_PARENT;
		lLLayoutParams.height = LayoutParams.WRAP_CONTENT;
		setLayoutParams(lLLayoutParams);
		
		setOrientation(LinearLayout.VERTICAL);
		Iterator<HashMap<String, String>> it = bankList.iterator();
		Map<String, String> map = null;
		while (it.hasNext()) {
			map = it.next();
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			// No "show" key is passed, so NormalListItemView defaults it to "0" and every row
			// starts with its mark hidden.
			hashMap.put("cardTypeName", getString(map));
			// This id becomes the row's tag, which setSelect compares against.
			hashMap.put("id", map.get(GlobalNames.bc_bankCardId));
			// Writes into the caller's list entry before the row copies it, so both the entry and
			// the row's map carry type "2".
			map.put("type", "2");
			NormalListItemView normalListItemView = new NormalListItemView(getContext(), hashMap, map);
			if (itemOnclick != null) {
				normalListItemView.setItemOnclick(itemOnclick);
			}
			
			View view = new View(getContext());
			LayoutParams viewLayoutParams = new LayoutParams(0, 0);
			viewLayoutParams.width = LayoutParams.MATCH_PARENT;
			// The height of 1 is in raw pixels, not dp.
			viewLayoutParams.height = 1;
			view.setLayoutParams(viewLayoutParams);
			view.setBackgroundColor(Color.parseColor("#bfbfbf"));
			
			addView(normalListItemView);
			// A divider follows every row, including the last one.
			addView(view);
		}
	}
	/**
	 * Missing parts are skipped. With a bank name and account number but no card type, the result
	 * is name + "(" + shortened number + ")". With none of the three, it is "".
	 */
	public String getString(Map<String, String> map){
		String string = "";
		if (map.get(GlobalNames.bc_bankName) != null) {
			string += map.get(GlobalNames.bc_bankName);
		}
		if (map.get(GlobalNames.bc_bankCardTypeName) != null) {
			string += map.get(GlobalNames.bc_bankCardTypeName);
		}
		if (map.get(GlobalNames.bc_accountNo) != null) {
			string += "("+CommonUtil.getSimpleBankCardNo(map.get(GlobalNames.bc_accountNo))+")";
		}
		return string;
	}
	
	public void setSelect(String id){
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View view = getChildAt(i);
			// Dividers are plain Views, so this check skips them.
			if (view instanceof NormalListItemView) {
				NormalListItemView normalListItemView = (NormalListItemView) view;
				//需要先叛断是否tag是null
				if (normalListItemView.getTag() != null) {
					normalListItemView.isShowBankIv(normalListItemView.getTag().equals(id));
				}
				else{
					normalListItemView.isShowBankIv(false);
				}
			}
		}
	}
}
