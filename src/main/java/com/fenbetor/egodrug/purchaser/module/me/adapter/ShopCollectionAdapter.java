/*
 * Shows a list of saved shops with logo, name and address, and lets the user either mark one as
 * the main store or, in edit mode, tick rows for selection. getView binds each row and wires a
 * button that toggles the main store in UserSession, posts a string over EventBus, then refreshes
 * the list so every row's button is recomputed from the new main store id. onItemClick, which the
 * hosting list must register, either flips a row's check flag in edit mode or opens the shop's
 * detail screen. setEditMode only stores the flag, so the caller must refresh the list for rows to
 * switch layout.
 */
package com.fenbetor.egodrug.purchaser.module.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.widget.imageview.CircleImageView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.base.UserSession;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class ShopCollectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener  {
	private LayoutInflater inflater = null;
	/**
	 * Held by reference from the constructor; the check flags toggled in edit mode live on these
	 * beans, so the caller can read selections back from the same list.
	 */
	private List<ShopInfoBean> shopList;
	/**
	 * Holds the last string posted over EventBus and is only written in the click handler.
	 */
	private String selectedShopName;
	private Context context;

	/**
	 * When true, rows show the selection icon and hide the main-store button; read on every
	 * getView and onItemClick.
	 */
	private boolean editMode;
	
	public ShopCollectionAdapter(Context mContext, List<ShopInfoBean> data) {
		this.context = mContext;
		shopList = data;
		inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		int count = 0;
		// A null or empty list yields zero rows, so the adapter can be built before data arrives.
		if (shopList != null && !shopList.isEmpty()) {
			count = shopList.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		return shopList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup parent) {
		CollectionViewHolder taskHolder;
		if (contentView == null) {
			taskHolder = new CollectionViewHolder();
			// Inflated with no parent, so the row root's layout params are not resolved against
			// the list.
			contentView = inflater.inflate(R.layout.collection_list_adapter, null);
			taskHolder.selectIcon = (ImageView) contentView.findViewById(R.id.del_select);
			taskHolder.logoImage = (CircleImageView) contentView.findViewById(R.id.collection_item_image);
			taskHolder.nameText = (TextView) contentView.findViewById(R.id.collection_item_name);
			taskHolder.addressText = (TextView) contentView.findViewById(R.id.collection_address);
			taskHolder.setMainButton = (TextView) contentView.findViewById(R.id.set_main_btn);
			contentView.setTag(taskHolder);
		} else {
			taskHolder = (CollectionViewHolder) contentView.getTag();
		}
		CachedImageLoader.getInstance().displayImage(shopList.get(position).getLogoImg(), taskHolder.logoImage, ImageOptions.noShopLogoOptions());
		// Name and address are only set when valid; otherwise the TextView keeps whatever it last
		// showed.
		if(StringUtil2.isValid(shopList.get(position).getName())) {
			taskHolder.nameText.setText(shopList.get(position).getName());
		}
        if(StringUtil2.isValid(shopList.get(position).getShopAddress())) {
			taskHolder.addressText.setText(shopList.get(position).getShopAddress());
		}
		// Read once per bind and captured by the click listener, so a click compares against the
		// id as it stood when the row was drawn.
		final String mainStoreId = UserSession.getInstance().getMainStoreId();
		taskHolder.setMainButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				long shopId;
				// A missing shop id becomes 0 so the string comparison below never touches null.
				if (shopList.get(position).getShopInfoId() == null){
					shopId = 0l;
				} else {
					shopId = shopList.get(position).getShopInfoId();
				}

				// Ids are compared as strings: shop id 15 becomes "15" and matches a stored main
				// id of "15", which clears the main store; any other row becomes the new main
				// store.
				if((!StringUtil2.isEmpty(mainStoreId)) && mainStoreId.equals(shopId + "")) {
					// 取消主要门店时发送一个标识
					selectedShopName = "value";
					EventBus.getDefault().post(selectedShopName);
					UserSession.getInstance().setMainStoreId("");
				} else {
					selectedShopName = shopList.get(position).getShopName();
					EventBus.getDefault().post(selectedShopName);
					// The new main store id is the clicked row's drugstore id, stored as its
					// decimal string.
					UserSession.getInstance().setMainStoreId(String.valueOf(shopList.get(position).getDrugstoreInfoId()));
				}
				// Redraws all rows so the previous main store's button reverts and this row's
				// button flips.
				notifyDataSetChanged();
			}
		});

		// The row whose shop id equals the parsed main store id gets the grey "unset main" style;
		// all others get the green "set main" style.
		if (mainStoreId.length() > 0 && shopList.get(position).getShopInfoId().equals(Long.valueOf(mainStoreId))) {
			taskHolder.setMainButton.setBackgroundResource(R.drawable.login_grey_btn_border_wholewen);
			taskHolder.setMainButton.setTextColor(0xFF4A4A4A);
			taskHolder.setMainButton.setText(R.string.collection_set_no_main);
		} else {
			taskHolder.setMainButton.setBackgroundResource(R.drawable.shape_white_bg_green_boarder);
			taskHolder.setMainButton.setTextColor(0xFF27AE5F);
			taskHolder.setMainButton.setText(R.string.collection_set_main);
		}

		// Edit mode hides the main button, so the main store cannot be changed while selecting.
		if (editMode) {
			taskHolder.selectIcon.setVisibility(View.VISIBLE);
			if (shopList.get(position).isCheck()) {
				taskHolder.selectIcon.setImageResource(R.drawable.red_selected);
			} else {
				taskHolder.selectIcon.setImageResource(R.drawable.select);
			}
			taskHolder.setMainButton.setVisibility(View.GONE);
		} else {
			taskHolder.selectIcon.setVisibility(View.GONE);
			taskHolder.setMainButton.setVisibility(View.VISIBLE);
		}
		return contentView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (editMode) {
			boolean isCheck = shopList.get(position).isCheck();
			// Toggles the bean's flag in place and redraws so the icon switches between
			// red_selected and select.
			shopList.get(position).setCheck(!isCheck);
			notifyDataSetChanged();
		} else {
			// Outside edit mode a row tap opens the detail screen for that row's shop id.
			ShopDetailActivity.actionStart(context, shopList.get(position).getShopInfoId());
		}

	}

	public void setEditMode(boolean isEditFlag) {
		this.editMode = isEditFlag;
	}

	/**
	 * Caches the row's views in its tag so recycled rows skip findViewById.
	 */
	class CollectionViewHolder {
		private ImageView selectIcon;
		private CircleImageView logoImage;
		private TextView nameText;
		private TextView addressText;
		private TextView setMainButton;
	}
}
