/*
 * Feeds a ListView of payment channels and remembers in mCheck the last row tapped. getView builds
 * a row only when no recycled view is passed in, then rebinds the logo, name, check image and
 * click handler on every call. A tap stores the position and tells the PayAdapterClickListener,
 * and getCheckedItem turns mCheck back into the channel.
 */
package com.fenbetor.ylzpay.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.ylzpay.bean.OrderChannel;
import com.fenbetor.ylzpay.utils.DensityUtil;
import com.fenbetor.ylzpay.utils.ImageLoad;
import com.fenbetor.ylzpay.utils.ResourceUtil;

import java.util.List;

/**
 * 支付渠道列表: one row per channel (logo, name, check mark); tapping a row checks it.
 * A row is a LinearLayout holding the LinearLayout of logo (0), name (1) and check mark (2), then a
 * divider, as PayChannelListview expects.
 */
public class PayAdapter extends BaseAdapter {
	private Context mContext;
	private List<OrderChannel> mChannels;
	private PayAdapterClickListener mClickListener;
	private ImageLoad mImageLoad;
	/** The checked row, -1 while none is. */
	private int mCheck = -1;

	public PayAdapter(Context context, List<OrderChannel> channels) {
		mContext = context;
		mChannels = channels;
		// A single ImageLoad instance is used for every row's logo.
		mImageLoad = new ImageLoad(context);
	}

	/** 选中的渠道, null while none is checked. */
	public OrderChannel getCheckedItem() {
		// Positions outside the list also give null. For example, with 3 channels an mCheck of 3
		// returns null rather than throwing.
		return mCheck < 0 || mCheck >= mChannels.size() ? null : mChannels.get(mCheck);
	}

	public void setClickListener(PayAdapterClickListener l) {
		mClickListener = l;
	}

	@Override
	public int getCount() {
		// A null channel list shows as 0 rows.
		return mChannels == null ? 0 : mChannels.size();
	}

	@Override
	public Object getItem(int position) {
		return mChannels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled view is assumed to be a row this method built earlier, because the child
		// indexes below depend on that layout.
		LinearLayout item = (LinearLayout) convertView;
		if (item == null) {
			item = new LinearLayout(mContext);
			item.setOrientation(LinearLayout.VERTICAL);
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			// 12dp padding on every side. At density 2 it is (int)(12*2+0.5) = 24px.
			row.setPadding(DensityUtil.dip2px(mContext, 12), DensityUtil.dip2px(mContext, 12), DensityUtil.dip2px(mContext, 12), DensityUtil.dip2px(mContext, 12));
			ImageView logo = new ImageView(mContext);
			LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 30), DensityUtil.dip2px(mContext, 30));
			llp.rightMargin = DensityUtil.dip2px(mContext, 12);
			logo.setLayoutParams(llp);
			TextView name = new TextView(mContext);
			LinearLayout.LayoutParams nlp = new LinearLayout.LayoutParams(0, -2);
			nlp.weight = 1;
			name.setLayoutParams(nlp);
			name.setTextColor(Color.parseColor("#1a1a1a"));
			name.setTextSize(16);
			ImageView check = new ImageView(mContext);
			check.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 20)));
			row.addView(logo);
			row.addView(name);
			row.addView(check);
			View line = new View(mContext);
			line.setLayoutParams(new LinearLayout.LayoutParams(-1, 1));
			line.setBackgroundColor(Color.parseColor("#e5e5e5"));
			item.addView(row);
			item.addView(line);
		}
		// The binding below runs for new rows and recycled rows alike, so a reused row never keeps
		// another channel's logo, name or check mark.
		LinearLayout row = (LinearLayout) item.getChildAt(0);
		OrderChannel channel = mChannels.get(position);
		mImageLoad.display((ImageView) row.getChildAt(0), channel.getChannelLogo());
		((TextView) row.getChildAt(1)).setText(channel.getChannelName());
		((ImageView) row.getChildAt(2)).setImageBitmap(new ResourceUtil().getBitmap(mContext,
				position == mCheck ? "onepay_sdk_ylz_pay_check_green.png" : "onepay_sdk_ylz_pay_check_grey.png"));
		// The handler is replaced on every bind, so the position it captures always matches the
		// channel currently shown in the row.
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap only records the position. The check images change the next time getView
				// runs for those rows, for example after notifyDataSetChanged.
				mCheck = position;
				if (mClickListener != null) {
					mClickListener.onClick(position);
				}
			}
		});
		return item;
	}
}
