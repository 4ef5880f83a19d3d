/*
 * Shows the medicines a pharmacy offered in reply, one row per bean with its image, name,
 * specification, manufacturer and price. getView reads every field from the list given to the
 * constructor, which the adapter keeps by reference.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 	回复处方信息适配器
 * @Description 回复处方信息的适配器
 */
public class OfferMedicineAdapter extends BaseAdapter {
	private List<ShopOfferMedicineBean> medicines = new ArrayList<ShopOfferMedicineBean>();

	private LayoutInflater inflater;
	private Context context;
	
	public OfferMedicineAdapter(Context context,List<ShopOfferMedicineBean> medicine){
		this.inflater=LayoutInflater.from(context);
		this.context = context;
		this.medicines = medicine;
	}
	

	@Override
	public int getCount() {
		// The list must not be null, because its size is read without a check.
		return medicines.size();
	}

	@Override
	public Object getItem(int position) {
		
		return medicines.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Child views are looked up once per inflated row and kept in the tag, so that recycled
		// rows reuse them.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.frag_notices, parent, false);
			viewHolder = new ViewHolder();

            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image_touxiang_pharmacy);
            viewHolder.nameText = (TextView) convertView.findViewById(R.id.text_notices_ds);
            viewHolder.specText = (TextView) convertView.findViewById(R.id.text_n_adds);
			viewHolder.manufacturerText = (TextView) convertView.findViewById(R.id.text_adds);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.text_notices_adds);

			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// An empty image URL skips the load call and clears this row's image.
		String uri=medicines.get(position).getImgUrl();
		if(!StringUtil2.isEmpty(uri)){
			ImageLoader.getInstance().displayImage(uri, viewHolder.imageView);
		}else{
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.imageView);
			viewHolder.imageView.setImageDrawable(null);
		}
		String name = medicines.get(position).getMedicineName();
		viewHolder.nameText.setText(name);
		float price=medicines.get(position).getPrice();
		// The price uses Java's default float-to-text conversion rather than a fixed format, so
		// 12.5 shows as ¥12.5 and 12.0 shows as ¥12.0.
		viewHolder.priceText.setText("¥" + price);
		viewHolder.manufacturerText.setText(medicines.get(position).getManufacturer());
		viewHolder.specText.setText(medicines.get(position).getSpecification());
		return convertView;
	}


    private final class ViewHolder {
        ImageView imageView;
        TextView nameText;
        TextView specText;
		TextView manufacturerText;
        TextView priceText;
    }
}
