/*
 * Shows the individual items of one urine routine examination, one row per item with its name,
 * measured value and reference range. setData replaces the backing list and redraws; getView
 * copies the three strings straight into a recycled row.
 */
package com.fenbetor.egodrug.purchaser.module.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.UrineroutineDetailBean;

import java.util.ArrayList;
import java.util.List;

public class UrineRoutineDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Held by reference after setData and must be non-null, because getCount calls size on it; an
	 * empty list gives zero rows.
	 */
	private List<UrineroutineDetailBean> detailList = new ArrayList<UrineroutineDetailBean>();
	
	public UrineRoutineDetailAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setData(List<UrineroutineDetailBean> list){
		this.detailList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return detailList.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed placeholders, so rows are only reachable through
		// detailList.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UrineRoutineDetailViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tablerow_urineroutinedetail, parent, false);
			
			viewHolder = new UrineRoutineDetailViewHolder();
			viewHolder.nameText = (TextView)convertView.findViewById(R.id.textView_ud_name);
			viewHolder.resultText = (TextView)convertView.findViewById(R.id.textView_ud_result);
			// This view receives the reference range text.
			viewHolder.rangeText = (TextView)convertView.findViewById(R.id.textView_ud_ph);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UrineRoutineDetailViewHolder)convertView.getTag();
		}
		UrineroutineDetailBean object = detailList.get(position);
		// All three values are set on every bind, so recycled rows never keep text from an earlier
		// item.
		viewHolder.nameText.setText(object.getExaname());
		viewHolder.resultText.setText(object.getCheckvalue());
		viewHolder.rangeText.setText(object.getRefRange());
		
		
		return convertView;
	}

	private final class UrineRoutineDetailViewHolder {
		TextView nameText;
		TextView resultText;
		TextView rangeText;
	}

}
