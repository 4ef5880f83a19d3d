/*
 * Lists key/value pairs, showing only entries that are flagged as matching and have a non-empty
 * value. Filtered entries still hold a position, because getCount returns the full list size;
 * their rows are just collapsed with GONE. Rows are recycled through a holder kept in the view
 * tag.
 */
package com.fenbetor.egodrug.purchaser.module.details.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MapModel;

import java.util.List;

public class MedicineConstructionAdapter extends BaseAdapter
{
	private Context context;
	private List<MapModel> items;
	
	public MedicineConstructionAdapter(Context context, List<MapModel> list)
	{
		this.context = context;
		this.items = list;
	}

	@Override
	public int getCount()
	{
		return (items == null) ? 0 : items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ConstructionHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_medicine_constructions, parent, false);
			holder = new ConstructionHolder();
			holder.layout = convertView.findViewById(R.id.lay_item);
			holder.key = (TextView) convertView.findViewById(R.id.tv_name);
			holder.value = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		} else {
			holder = (ConstructionHolder) convertView.getTag();
		}
		// Entries must be non-null; there is no null check.
		MapModel map = items.get(position);
		// The visible branch must set VISIBLE again, because a recycled row may have been
		// collapsed by a filtered entry. A key of X is shown as 【X】.
		if (map.isMatch() && !StringUtil2.isEmpty(map.getValue())) {
			holder.layout.setVisibility(View.VISIBLE);
			holder.key.setText("【" + map.getKey() + "】");
			holder.value.setText(map.getValue());
		} else {
			holder.layout.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	
	class ConstructionHolder
	{
		View layout;
		public TextView key;
		public TextView value;
	}
}
