/*
 * Lists banks in order, each row a letter heading over the bank name. A heading is shown only on
 * the first bank that has its letter, which getView works out with getPositionForSection. The list
 * is used in the order given, so banks with the same letter have to be next to each other for a
 * single heading to cover them.
 */
package com.fenbetor.ylzpayment.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.bean.bank.BankItem;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;

import java.util.List;

/**
 * Banks sorted by letter: each letter's first bank carries the letter as a heading.
 */
public class SortAdapter extends BaseAdapter {
	private Context mContext;
	private List<BankItem> mList;

	public SortAdapter(Context context, List<BankItem> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The first position of the letter, -1 when no bank has it. */
	public int getPositionForSection(char section) {
		for (int i = 0; i < mList.size(); i++) {
			String letters = mList.get(i).getSortLetters();
			if (letters != null && letters.length() > 0 && letters.toUpperCase().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its two TextViews, and only their text and visibility are set again
		// below.
		LinearLayout row = (LinearLayout) convertView;
		if (row == null) {
			row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.VERTICAL);
			int pad = DensityUtil.dip2px(mContext, 12);
			TextView letter = new TextView(mContext);
			letter.setPadding(pad, DensityUtil.dip2px(mContext, 4), pad, DensityUtil.dip2px(mContext, 4));
			letter.setBackgroundColor(Colors.BACKGROUND_GRAY_1);
			letter.setTextColor(Colors.TEXT_COLOR_ASSIST);
			TextView name = new TextView(mContext);
			name.setPadding(pad, pad, pad, pad);
			name.setTextSize(16);
			name.setTextColor(Colors.TEXT_COLOR_COMMON);
			row.addView(letter);
			row.addView(name);
		}
		BankItem item = mList.get(position);
		TextView letter = (TextView) row.getChildAt(0);
		letter.setText(item.getSortLetters());
		// Precondition: every bank's sort letters must be non-null and non-empty here. For banks
		// A, A, B: position 0 finds 0 and shows "A", position 1 also finds 0 and hides its
		// heading, and position 2 finds 2 and shows "B".
		letter.setVisibility(position == getPositionForSection(item.getSortLetters().charAt(0)) ? View.VISIBLE : View.GONE);
		((TextView) row.getChildAt(1)).setText(item.getBankName());
		return row;
	}
}
