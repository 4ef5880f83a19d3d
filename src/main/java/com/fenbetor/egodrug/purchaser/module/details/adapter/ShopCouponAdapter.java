/*
 * Binds shop coupons into rows showing the discount text, a minimum-order condition and a validity
 * period in days. Child views are cached in a holder set as the row's tag, so recycled rows skip
 * the view lookups. The discount is shown exactly as the model's display string. The other two
 * texts are built by wrapping raw model values in fixed labels.
 */
package com.fenbetor.egodrug.purchaser.module.details.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ShopCouponModel;

import java.util.List;

public class ShopCouponAdapter extends BaseAdapter
{
	private Context context;
	private List<ShopCouponModel> items;
	private LayoutInflater inflater;
	
	public ShopCouponAdapter(Context context, List<ShopCouponModel> dataList)
	{
		this.context = context;
		items = dataList;
		inflater = LayoutInflater.from(this.context);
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
		ShopCouponHolder holder;
		if (convertView == null) {
			holder = new ShopCouponHolder();
			convertView = inflater.inflate(R.layout.item_shop_act_coupon, parent, false);
			holder.discount = (TextView) convertView.findViewById(R.id.tv_discount);
			holder.threshold = (TextView) convertView.findViewById(R.id.tv_rude);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ShopCouponHolder) convertView.getTag();
		}
		ShopCouponModel data = items.get(position);
		// A null entry skips binding and returns the row unchanged.
		if (data != null) {
			holder.discount.setText(data.getDiscountFeeShow());
			// The order fee and the validity days are concatenated as they are, so a fee of 100
			// and 7 days show as 满100可用 and 有效期7天.
			holder.threshold.setText("满" + data.getOrderFee() + "可用");
			holder.time.setText("有效期" + data.getValidDate() + "天");
			
		}
		return convertView;
	}
	
	class ShopCouponHolder
	{
		TextView discount;
		TextView threshold;
		TextView time;
	}

}
