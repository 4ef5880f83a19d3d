/*
 * Binds medicine entries into rows showing an image, product name, specification, remaining stock
 * and a cabinet-and-aisle location. Images load through the cached image loader with the loading
 * options. Child views are looked up once per inflated row and cached in a holder tag, and
 * recycled rows reuse that holder. For a null entry the row is returned without being rebound.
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
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.List;

public class MedicineInfoAdapter extends BaseAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private List<MedicineInfoBean> items;

	public MedicineInfoAdapter(Context context, List<MedicineInfoBean> dataList)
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
		MedicineInfoHolder holder;
		if (convertView == null) {
			holder = new MedicineInfoHolder();
			// The inflater is created once in the constructor from the context and is reused for
			// every new row.
			convertView = inflater.inflate(R.layout.item_sell_machine_medicine, parent, false);
			holder.image = (ImageView) convertView.findViewById(R.id.iv_medicine);
			holder.aisleNumber = (TextView) convertView.findViewById(R.id.tv_aisle_no);
			holder.name = (TextView) convertView.findViewById(R.id.tv_medicine_name);
			holder.specification = (TextView) convertView.findViewById(R.id.tv_medicine_spec);
			holder.stock = (TextView) convertView.findViewById(R.id.tv_medicine_num);
			convertView.setTag(holder);
		} else {
			holder = (MedicineInfoHolder) convertView.getTag();
		}
		MedicineInfoBean data = items.get(position);
		if (data != null) {
			CachedImageLoader.getInstance().displayImage(data.getImgUrl(), holder.image, ImageOptions.loadingOptions());
			holder.name.setText(data.getProductName());
			holder.specification.setText(data.getSpecification());
			// The stock count is appended to a fixed label by string concatenation.
			holder.stock.setText("库存：" + data.getGoodsAisleRemainder());
			// The cabinet number and aisle code are joined with no separator, so values 2 and 05
			// read as 205 after the label.
			holder.aisleNumber.setText("货道：" + data.getCabinetNumber() + data.getGoodsAisleCode());
		}
		return convertView;
	}
	
	class MedicineInfoHolder
	{
		public ImageView image;
		public TextView aisleNumber;
		public TextView name;
		public TextView specification;
		public TextView stock;
	}

}
