package com.fenbetor.ylzpayment.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpayment.sdk.res.color.Colors;

import java.util.List;

/**
 * The rows of a drop-down list of earlier entries: one line of text each (built in code, so the
 * layout id is not used).
 */
public class DropAdapter extends ArrayAdapter<String> {

	public DropAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		int pad = DensityUtil.dip2px(getContext(), 10);
		text.setPadding(pad, pad, pad, pad);
		text.setTextSize(16);
		text.setTextColor(Colors.TEXT_COLOR_COMMON);
		text.setText(getItem(position));
		return text;
	}
}
