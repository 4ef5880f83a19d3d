/*
 * Binds medicine zone entries into rows with a name, a subtitle and an image fetched through the
 * cached image loader. Rows are recycled through a holder stored as the view tag, so each inflated
 * view is searched for its children only once. The list is held by reference from the constructor
 * and there is no setter. The caller changes that list and calls notifyDataSetChanged for the
 * changes to appear.
 */
package com.fenbetor.egodrug.purchaser.module.details.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MedicineZoneModel;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.List;

public class MedicineZoneAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private List<MedicineZoneModel> items;

	public MedicineZoneAdapter(Context context, List<MedicineZoneModel> dataList)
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
		MedicineZoneHolder holder;
		if (convertView == null) {
			holder = new MedicineZoneHolder();
			convertView = inflater.inflate(R.layout.item_home_medicine_type, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_type);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.desc = (TextView) convertView.findViewById(R.id.tv_desc);
			convertView.setTag(holder);
		} else {
			holder = (MedicineZoneHolder) convertView.getTag();
		}
		MedicineZoneModel data = items.get(position);
		// A null entry skips binding and returns the row as it is.
		if (data != null) {
			holder.name.setText(data.getMedicineZoneName());
			holder.desc.setText(data.getMedicineZoneSubName());
			// displayImage is called on every bind with this row's URL and the loading options.
			CachedImageLoader.getInstance().displayImage(data.getImgUrl(), holder.image, ImageOptions.loadingOptions());
		}
		return convertView;
	}
	
	class MedicineZoneHolder
	{
		public ImageView image;
		public TextView name;
		public TextView desc;
	}

}
