/*
 * Shows key/value pairs, one pair per row, reusing rows through a holder kept in the view tag.
 */
package com.fenbetor.egodrug.purchaser.module.details.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MapModel;

import java.util.List;

public class MapAdapter extends BaseAdapter
{
	private Context context;
	private List<MapModel> items;
	
	public MapAdapter(Context context, List<MapModel> dataList)
	{
		this.context = context;
		this.items = dataList;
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
		MapHolder holder;
		if (convertView == null) {
			// Inflating against the parent without attaching it gives the row the parent's layout
			// params; the list view attaches the row itself.
			convertView = LayoutInflater.from(this.context).inflate(R.layout.item_medicine_basic_info, parent, false);
			holder = new MapHolder();
			holder.key = (TextView) convertView.findViewById(R.id.tv_name);
			holder.value = (TextView) convertView.findViewById(R.id.tv_value);
			convertView.setTag(holder);
		} else {
			holder = (MapHolder) convertView.getTag();
		}
		// There is no null check, so every entry in the list must be non-null.
		MapModel map = items.get(position);
		// Both text views are set on every bind, so a recycled row never keeps the previous pair's
		// text.
		holder.key.setText(map.getKey());
		holder.value.setText(map.getValue());
		return convertView;
	}
	
	class MapHolder
	{
		public TextView key;
		public TextView value;
	}

}
