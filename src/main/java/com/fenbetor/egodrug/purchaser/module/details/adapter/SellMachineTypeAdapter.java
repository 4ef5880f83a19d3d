/*
 * Renders a list of product categories in which checked entries stand out. A checked row shows a
 * selection marker and a white background, and an unchecked row hides the marker and uses a gray
 * background. Selection state lives in each model's check flag. The caller updates the flags and
 * then notifies the adapter so the rows redraw.
 */
package com.fenbetor.egodrug.purchaser.module.details.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.SellMachineTypeModel;

import java.util.List;

public class SellMachineTypeAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private List<SellMachineTypeModel> items;
	
	public SellMachineTypeAdapter(Context context, List<SellMachineTypeModel> dataList)
	{
		this.context = context;
		inflater = LayoutInflater.from(this.context);
		items = dataList;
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
		SellMachineTypeHolder holder;
		if (convertView == null) {
			holder = new SellMachineTypeHolder();
			convertView = inflater.inflate(R.layout.item_sell_machine_type, parent, false);
			holder.layout = convertView.findViewById(R.id.lay_item);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.selected = convertView.findViewById(R.id.v_selected);
			convertView.setTag(holder);
		} else {
			holder = (SellMachineTypeHolder) convertView.getTag();
		}
		SellMachineTypeModel data = items.get(position);
		if (data != null) {
			// Both branches set the marker and the background, which resets a recycled row that
			// last showed the other state.
			if (data.isCheck()) {
				holder.selected.setVisibility(View.VISIBLE);
				// Colors are read through Resources.getColor with the adapter's context on each
				// bind.
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.white));
			} else {
				holder.selected.setVisibility(View.GONE);
				holder.layout.setBackgroundColor(context.getResources().getColor(R.color.app_bg_gray));
			}
			holder.name.setText(data.getProductClassName());
		}
		return convertView;
	}
	
	class SellMachineTypeHolder
	{
		public View layout;
		public TextView name;
		public View selected;
	}

}
