package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.List;

/**
 * 下单药店适配器: one row per shop, its name over the medicines being ordered with price and
 * quantity. The list is the caller's, kept by reference.
 */
public class ShopInfoAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ShopInfoBean> shops;

	public ShopInfoAdapter(Context context, List<ShopInfoBean> shops) {
		this.context = context;
		this.shops = shops;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Puts the refreshed bean in place of the shop with the same drugstoreInfoId and redraws.
	 */
	public void replaceShop(ShopInfoBean shop) {
		for (int i = 0; i < shops.size(); i++) {
			ShopInfoBean old = shops.get(i);
			if (old != null && old.getDrugstoreInfoId() != null && old.getDrugstoreInfoId().equals(shop.getDrugstoreInfoId())) {
				shops.set(i, shop);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shops == null ? 0 : shops.size();
	}

	@Override
	public Object getItem(int position) {
		return shops.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.frag_order_number, parent, false);
		}
		final ShopInfoBean shop = shops.get(position);
		TextView tvShopName = (TextView) convertView.findViewById(R.id.text_pharmacy_name);
		LinearLayout drugContainer = (LinearLayout) convertView.findViewById(R.id.lay_drug_container);
		drugContainer.removeAllViews();
		if (shop == null) {
			tvShopName.setText("");
			return convertView;
		}
		tvShopName.setText(shop.getName());
		convertView.findViewById(R.id.security_address_layout_order_relat).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopDetailActivity.actionStart(context, shop.getDrugstoreInfoId());
			}
		});
		if (shop.getMedicines() != null) {
			for (MedicineInfoBean drug : shop.getMedicines()) {
				View drugView = inflater.inflate(R.layout.frag_order_medivines, drugContainer, false);
				CachedImageLoader.getInstance().displayImage(drug.getImgUrl(), (ImageView) drugView.findViewById(R.id.drug_image), ImageOptions.loadingOptions());
				((TextView) drugView.findViewById(R.id.drug_name)).setText(drug.getMedicineName());
				((TextView) drugView.findViewById(R.id.drug_content)).setText(drug.getManufacturer());
				((TextView) drugView.findViewById(R.id.drug_spec)).setText(drug.getSpecification() == null ? "" : drug.getSpecification() + "/" + drug.getDosageForm());
				((TextView) drugView.findViewById(R.id.drug_add)).setText("×" + drug.getQuantity());
				StringUtil2.setPriceText((TextView) drugView.findViewById(R.id.drug_price), drug.getPrice());
				drugContainer.addView(drugView);
			}
		}
		return convertView;
	}
}
