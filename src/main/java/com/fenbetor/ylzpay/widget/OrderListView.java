/*
 * Shows charge lines as rows of a weighted name and a "¥ "-prefixed amount. setOrderChargeDetail
 * and setShowAll both store their value and then call refresh, which rebuilds every row from
 * scratch. While folded, the list shows at most SHOW_NUM rows; unfolded, it shows all of them.
 */
package com.fenbetor.ylzpay.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpay.bean.OrderChargeDetail;
import com.fenbetor.ylzpay.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 支付明细列表: a name and an amount per line; folded it shows the first getShowNum() lines.
 */
public class OrderListView extends LinearLayout {
	private static final int SHOW_NUM = 3;
	private boolean mShowAll = false;
	private List<OrderChargeDetail> mDetails = new ArrayList<OrderChargeDetail>();

	public OrderListView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
	}

	public boolean isShowAll() {
		return mShowAll;
	}

	public void setShowAll(boolean showAll) {
		mShowAll = showAll;
		refresh();
	}

	public int getShowNum() {
		return SHOW_NUM;
	}

	public void setOrderChargeDetail(List<OrderChargeDetail> details) {
		// A null list becomes an empty one, so refresh never has to check for null. Only the
		// reference is kept, so later changes to the caller's list show up only at the next
		// refresh.
		mDetails = details == null ? new ArrayList<OrderChargeDetail>() : details;
		refresh();
	}

	private void refresh() {
		// Clearing first stops a second refresh from adding duplicate rows.
		removeAllViews();
		// For example, 5 lines while folded give min(3, 5) = 3 rows and 2 lines give 2; unfolded,
		// all 5 are shown.
		int count = mShowAll ? mDetails.size() : Math.min(SHOW_NUM, mDetails.size());
		for (int i = 0; i < count; i++) {
			LinearLayout row = new LinearLayout(getContext());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setPadding(0, DensityUtil.dip2px(getContext(), 4), 0, DensityUtil.dip2px(getContext(), 4));
			TextView name = new TextView(getContext());
			// Width 0 with weight 1 lets the name take the space left over, which pushes the
			// amount to the right-hand end of the row.
			LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(0, -2);
			nlp.weight = 1;
			name.setLayoutParams(nlp);
			name.setTextColor(Color.parseColor("#5a5a5a"));
			name.setTextSize(14);
			name.setText(mDetails.get(i).getChargeName());
			TextView amt = new TextView(getContext());
			amt.setTextColor(Color.parseColor("#5a5a5a"));
			amt.setTextSize(14);
			amt.setText("¥ " + mDetails.get(i).getChargeAmt());
			row.addView(name);
			row.addView(amt);
			addView(row);
		}
	}
}
