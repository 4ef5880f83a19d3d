/*
 * Shows a list of delivery addresses, one row per entry of the list given to the constructor, and
 * opens AddressAddActivity when a row's address icon is tapped. setDrugStoreInfo stores a store id
 * and a flag that switches on the select mark and the out-of-delivery mark. It does not refresh
 * the list, so it must be called before the list draws or be followed by notifyDataSetChanged.
 * getView fills a recycled row through its ViewHolder. Each click listener keeps its row position,
 * so on a tap it passes that address, plus the store id when it is above zero, to the edit screen.
 */
package com.fenbetor.egodrug.purchaser.module.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;
import com.fenbetor.egodrug.purchaser.module.address.AddressAddActivity;

import java.io.Serializable;
import java.util.List;

/**
 * 地址管理适配器
 */
public class AddressAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Holds the row most recently bound by getView and is reassigned on every call, so it refers
	 * only to the last row drawn.
	 */
	ViewHolder currentHolder = null;
	private LayoutInflater inflater;
	/**
	 * The list is held by reference and not copied, so changes the caller makes show up after
	 * notifyDataSetChanged; getCount and the click listener both read it directly.
	 */
	private List<AddressBean> addresses;
	/**
	 * Stays zero until setDrugStoreInfo runs, and only a value above zero is added to the edit
	 * screen's extras.
	 */
	private long drugStoreInfoId;
	private boolean showSelect;// 是否显示选择框

	public AddressAdapter(Context context, List<AddressBean> addresses) {

		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.addresses = addresses;
	}

	public void setDrugStoreInfo(long drugStoreInfoId, boolean flag) {
		this.drugStoreInfoId = drugStoreInfoId;
		showSelect = flag;
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {

		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {



		// A null convertView means there is no row to reuse: one is inflated, its views are looked
		// up once and kept in the tag, so recycled rows skip findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.frag_address, parent, false);
			currentHolder = new ViewHolder();
			currentHolder.addressImage = (ImageView) convertView.findViewById(R.id.imae_addre);
			currentHolder.selectImage = (ImageView)convertView.findViewById(R.id.xuanz);
			currentHolder.nameText = (TextView) convertView.findViewById(R.id.text_address_user);
			currentHolder.defaultImage = (ImageView) convertView.findViewById(R.id.text_address_default);
			currentHolder.phoneText = (TextView) convertView.findViewById(R.id.text_address_phone);
			currentHolder.addressText = (TextView) convertView.findViewById(R.id.text_address_address);
			currentHolder.outOfDeliveryImage = (ImageView) convertView.findViewById(R.id.iv_out_of_delivery);
			convertView.setTag(currentHolder);
		} else {
			currentHolder = (ViewHolder) convertView.getTag();
		}
		// Bound on every call, so a recycled row edits its current address.
		currentHolder.addressImage.setOnClickListener(new AddressClickListener(position));

		AddressBean bean = addresses.get(position);
		if (bean != null) {
			// Every view is set in both branches, because a recycled row still carries the
			// previous address's visibility and image.
			if (showSelect) {
				currentHolder.selectImage.setVisibility(View.VISIBLE);
				if (bean.isSelected())
					currentHolder.selectImage.setImageResource(R.drawable.xuanzi);
				else
					currentHolder.selectImage.setImageResource(R.drawable.shape_circle_gray);
			} else
				currentHolder.selectImage.setVisibility(View.GONE);
			currentHolder.nameText.setText(bean.getConsigneeName());
			// Only the exact text "0" hides the default badge, and any other value, for example
			// "1", shows it; the value must not be null, since equals is called on it.
			if (bean.getIsDefaultAddr().equals("0"))
				currentHolder.defaultImage.setVisibility(View.GONE);
			else
				currentHolder.defaultImage.setVisibility(View.VISIBLE);
			currentHolder.phoneText.setText(bean.getConsigneePhone());
			// The displayed address is the component part followed directly by the street part,
			// with no separator between them.
			String address = bean.getComponentAddr() + bean.getStreetAddr();
			currentHolder.addressText.setText(address);
			// The out-of-delivery mark shows only in select mode and only when the match value is
			// not 1, so 0 shows it and 1 hides it.
			if (showSelect)
				currentHolder.outOfDeliveryImage.setVisibility(bean.getIsMatchShopDispatching() == 1 ? View.GONE
						: View.VISIBLE);
			else
				currentHolder.outOfDeliveryImage.setVisibility(View.GONE);
		}
		return convertView;
	}

	class AddressClickListener implements View.OnClickListener {
		private int position;

		AddressClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClass(context, AddressAddActivity.class);
			Bundle data = new Bundle();
			// The bean is cast to Serializable, so AddressBean must implement it or the tap throws
			// ClassCastException; it travels in the bundle under the key "key".
			data.putSerializable("key", (Serializable) addresses.get(position));
			if (drugStoreInfoId > 0){
				data.putLong("drugStoreInfoId", drugStoreInfoId);
			}
			intent.putExtras(data);
			context.startActivity(intent);
		}
	}

	private final class ViewHolder {
		ImageView addressImage;
		ImageView selectImage;
		TextView nameText;
		ImageView defaultImage;
		TextView phoneText;
		TextView addressText;
		ImageView outOfDeliveryImage;
	}
}
