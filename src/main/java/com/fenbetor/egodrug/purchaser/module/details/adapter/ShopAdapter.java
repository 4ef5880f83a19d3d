/*
 * Builds shop rows with a name, a read-only star rating and its numeric score, a line of delivery
 * terms, a distance, and badges for shop delivery and online payment. Shops with drugstore type
 * code 102 also show their stock count and a price; other shops get an empty stock text and a
 * hidden price. setShops swaps the shop list and notifies the list view to redraw. bindDelivery is
 * static, so other code can format the same delivery terms into any TextView without an adapter
 * instance.
 */
package com.fenbetor.egodrug.purchaser.module.details.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

import java.text.DecimalFormat;
import java.util.List;

public class ShopAdapter extends BaseAdapter
{
	/**
	 * Formats kilometres to exactly two decimals, so 1.5 becomes 1.50.
	 */
	private DecimalFormat distanceFormat = new DecimalFormat("0.00");
	private Context context;
	private List<ShopInfoBean> shops;
	private LayoutInflater inflater;
	private boolean showPrice;

	public ShopAdapter(Context context, List<ShopInfoBean> dataList)
	{
		this.context = context;
		shops = dataList;
		inflater = LayoutInflater.from(this.context);
	}
	
	public void setShops(List<ShopInfoBean> shops)
	{
		this.shops = shops;
		notifyDataSetChanged();
	}
	
	public void setShowPrice(boolean showPrice)
	{
		this.showPrice = showPrice;
	}

	@Override
	public int getCount()
	{
		return (shops == null) ? 0 : shops.size();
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
		ShopHolder holder;
		if (convertView == null) {
			holder = new ShopHolder();
			convertView = inflater.inflate(R.layout.item_service_shop, parent, false);
			holder.name = (TextView) convertView.findViewById(R.id.tv_shop_name);
			holder.ratingBar = (SimpleRatingBar) convertView.findViewById(R.id.rb_score);
			// The listener is attached once per inflated row and survives recycling, so every
			// row's rating bar consumes its touches.
			holder.ratingBar.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// 拦截触摸，评分条只读
					return true;
				}
			});
			holder.score = (TextView) convertView.findViewById(R.id.tv_score);
			holder.deliveryText = (TextView) convertView.findViewById(R.id.tv_specification);
			holder.stock = (TextView) convertView.findViewById(R.id.tv_shop_stuck);
			holder.distance = (TextView) convertView.findViewById(R.id.tv_shop_distance);
			holder.onlinePayLayout = convertView.findViewById(R.id.lay_pay_online);
			holder.deliveryShop = convertView.findViewById(R.id.lay_deliver_shop);
			holder.deliveryUser = convertView.findViewById(R.id.lay_delivery_user);
			holder.price = (TextView) convertView.findViewById(R.id.tv_price);
			convertView.setTag(holder);
		} else {
			holder = (ShopHolder) convertView.getTag();
		}
		ShopInfoBean shop = shops.get(position);
		holder.name.setText(shop.getName());
		holder.ratingBar.setRating(shop.getCommentClassValue());
		holder.score.setText("" + shop.getCommentClassValue());
		// Code 102 selects both the stock text and the price. Any other code clears the stock text
		// so a recycled row does not keep the old count.
		if (shop.getDrugstoreTypeCode() == 102){
			holder.stock.setText("库存:" + shop.getStockNum());
		} else {
			holder.stock.setText("");
		}
		bindDelivery(shop, holder.deliveryText);
		
		holder.price.setVisibility(View.VISIBLE);
		if (shop.getDrugstoreTypeCode() == 102) {
			holder.price.setVisibility(View.VISIBLE);
			StringUtil2.setPriceText(holder.price, shop.getPrice());
		} else {
			holder.price.setVisibility(View.GONE);
		}
		holder.distance.setVisibility(View.VISIBLE);
		bindDistance(holder.distance, shop);
		
		holder.deliveryUser.setVisibility(View.VISIBLE);
		// The delivery badge follows the same isDelivery flag as the delivery text; the other
		// delivery badge is always shown.
		if (shop.getIsDelivery() == 1) {
			holder.deliveryShop.setVisibility(View.VISIBLE);
		} else {
			holder.deliveryShop.setVisibility(View.GONE);
		}
		if (shop.getIsOnlinePayment() == 1) {
			holder.onlinePayLayout.setVisibility(View.VISIBLE);
		} else {
			holder.onlinePayLayout.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private void bindDistance(TextView tv, ShopInfoBean shop)
	{
		// The distance is treated as metres. A value under 1000 prints as an integer with m, so
		// 850 gives 850m. From 1000 up it is divided by 1000 and formatted, so 1234 gives 1.234
		// and then 1.23km.
		int distance = shop.getDistance();
		String distanceStr;
		if (distance < 1000) {
			distanceStr = distance + "m";
		} else {
			float distanceKm = distance * 1.0f / 1000;
			distanceStr = distanceFormat.format(distanceKm) + "km";
		}
		tv.setText("" + distanceStr);
	}
	
	public static void bindDelivery(ShopInfoBean data, TextView tv)
	{
		// For a delivering shop, each part is appended with a leading bar and the first bar is
		// then stripped. For example, a minimum of 20, a fee of 5 and a reduction of 50 give
		// 起送¥20.00|配送¥5.00(满¥50.00减免). The reduction is attached in parentheses with no bar.
		tv.setVisibility(View.VISIBLE);
		if (data.getIsDelivery() == 1) {
			String spec = "";
			//起送费
			spec += "|起送" + String.format("¥%.2f", data.getDeliveryPrice());
			// The fee and the reduction are compared against 0.001, so zero or near-zero amounts
			// are left out entirely.
			if (data.getDeliveryFree() > 0.001) {
				//配送费
				spec += "|配送" + String.format("¥%.2f", data.getDeliveryFree());
			}
			//满减
			if (data.getFullReductionPrice() > 0.001) {
				spec += "(满" + String.format("¥%.2f", data.getFullReductionPrice()) + "减免)";
			}
			
			if (spec.length() > 0) {
				spec = spec.substring(1);
			}
			tv.setText(spec);
		} else {
			tv.setText("不提供配送服务");
		}
	}
	
	class ShopHolder
	{
		TextView name;
		SimpleRatingBar ratingBar;
		TextView score;
		TextView deliveryText;
		TextView stock;
		TextView distance;
		View onlinePayLayout;
		View deliveryShop;
		View deliveryUser;
		TextView price;
	}

}
