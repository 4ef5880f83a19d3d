/*
 * Shows one shop's order as a single list row: a header with the shop name, followed by one
 * inflated child view per medicine. setData replaces the drug list, shop name and shop id together
 * and refreshes. getView binds the header and then calls bindDrugs, which rebuilds the child views
 * inside the row's container. Clicking the header opens the shop detail screen. Clicking a drug
 * opens that drug's detail screen for the same shop. Both click handlers read shopInfoId when
 * clicked, so they use the value from the latest setData.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopMedicineDetailActivity;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * 定单显示适配器
 */
public class ShopMedicineAdapter2 extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;

	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the row being
	 * bound.
	 */
	private ShopMedicineViewHolder holder = null;
	/**
	 * Starts as an empty list so getCount returns 0 before setData is called.
	 */
	private List<MedicineInfoBean> drugs = new ArrayList<MedicineInfoBean>();

    private String shopName;
	private long shopInfoId;
	
	public ShopMedicineAdapter2(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setData(List<MedicineInfoBean> drugs, String shopName, long shopInfoId) {
		this.drugs = drugs;
        this.shopName = shopName;
        this.shopInfoId = shopInfoId;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// All drugs share one row, so the count is only 1 or 0. For example, three drugs give one
		// row containing three child views.
		return this.drugs.isEmpty() ? 0 : 1;
	}

	@Override
	public Object getItem(int position) {
		// Only position 0 is ever requested, which returns the first drug.
		return this.drugs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.frag_order_number, parent, false);
			holder = new ShopMedicineViewHolder();
			holder.headerLayout = (RelativeLayout) convertView.findViewById(R.id.security_address_layout_order_relat);
			holder.tvShopName = (TextView) convertView.findViewById(R.id.text_pharmacy_name);
			holder.divider = convertView.findViewById(R.id.voiw);
			holder.drugContainer = (LinearLayout) convertView.findViewById(R.id.lay_drug_container);
			convertView.setTag(holder);
		} else {
			holder = (ShopMedicineViewHolder) convertView.getTag();
		}
		
		// A new listener is set on each bind and replaces the previous one. It reads the
		// shopInfoId field at click time.
		holder.headerLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopDetailActivity.actionStart(context, shopInfoId);
			}
		});

		holder.tvShopName.setText(shopName);

		bindDrugs(holder);
		
		return convertView;
	}

	/**
	 * 绑定药品清单
	 * @param holder
	 */
	private void bindDrugs(ShopMedicineViewHolder holder) {
		// A recycled row's container still holds the children from its last bind. Without this
		// step the drugs would be appended again and shown twice.
		holder.drugContainer.removeAllViews();
	    for (MedicineInfoBean drug : this.drugs) {
	        addDrugView(holder.drugContainer, drug);
	    }
	}
	
	/**
	 * Null entries add no view, so the visible count can be lower than the list size.
	 */
	private void addDrugView(LinearLayout container, final MedicineInfoBean drug) {
	    if (drug != null) {
	    	// With no parent given, the item root's XML layout attributes are not applied. addView
	    	// gives it the container's default layout params.
	    	View convertView = inflater.inflate(R.layout.frag_order_medivines, null);

	    	ImageView ivDrug = (ImageView) convertView.findViewById(R.id.drug_image);
	    	TextView tvDrugName = (TextView) convertView.findViewById(R.id.drug_name);
	    	TextView tvContent = (TextView) convertView.findViewById(R.id.drug_content);
	    	TextView tvSpec = (TextView) convertView.findViewById(R.id.drug_spec);
	    	TextView tvAdd = (TextView) convertView.findViewById(R.id.drug_add);
	    	TextView tvPrice = (TextView) convertView.findViewById(R.id.drug_price);
	    	
			CachedImageLoader.getInstance().displayImage(drug.getImgUrl(), ivDrug, ImageOptions.loadingOptions());
			tvDrugName.setText(drug.getMedicineName());
			tvContent.setText(drug.getManufacturer());
			// When a specification is present, it is joined to the dosage form with a slash, e.g.
			// "10mg" and "tablet" give "10mg/tablet".
			if (drug.getSpecification() == null) {
				tvSpec.setText("");
			} else {
				tvSpec.setText(drug.getSpecification() + "/" + drug.getDosageForm());
			}
			// Shows the quantity with a multiplication sign, e.g. 3 becomes "×3".
			tvAdd.setText("×" + drug.getNumber());
			
			StringUtil2.setPriceText(tvPrice, drug.getPrice());

			convertView.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                // The final drug parameter lets each child's listener open its own drug. The
	                // shop id is taken from the field at click time.
	                ShopMedicineDetailActivity.enterActivity(context, shopInfoId, drug.getShopMedicineId());
	            }
	        });
	        container.addView(convertView);
	    }
	}

	private final class ShopMedicineViewHolder {
		RelativeLayout headerLayout;
		TextView tvShopName;
		View divider;
		LinearLayout drugContainer;
	}
}
