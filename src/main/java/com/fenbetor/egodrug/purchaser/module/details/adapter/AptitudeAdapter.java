/*
 * Binds a list of shop qualification items into rows that each show a type name header and an
 * image loaded through the cached image loader. Items are grouped by type: getView compares each
 * item's type name with the previous item's and hides the header for repeats, so items of one type
 * must sit next to each other in the list. Rows are reused through a holder kept in the view tag.
 * Taps on an image go to an optional listener. The listener is read at tap time, so setCallback
 * may be called before or after rows are bound.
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
import com.fenbetor.egodrug.purchaser.model.ShopQualificationItemModel;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.List;

public class AptitudeAdapter extends BaseAdapter
{
	private Context context;
	private List<ShopQualificationItemModel> items;
	private LayoutInflater inflater;
	private AptitudeClickListener callback;
	
	public AptitudeAdapter(Context context, List<ShopQualificationItemModel> dataList)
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
		AptitudeHolder holder;
		// A new row looks up its child views once and stores them in the holder tag. A recycled
		// row reuses that holder, so the tag must have come from this adapter.
		if (convertView == null) {
			holder = new AptitudeHolder();
			convertView = inflater.inflate(R.layout.item_shop_aptitude, parent, false);
			holder.aptitudeName = (TextView) convertView.findViewById(R.id.tv_aptitude);
			holder.aptitudeImage = (ImageView) convertView.findViewById(R.id.iv_aptitude);
			holder.titleLayout = convertView.findViewById(R.id.lay_title);
			convertView.setTag(holder);
		} else {
			holder = (AptitudeHolder) convertView.getTag();
		}
		final ShopQualificationItemModel data = items.get(position);
		if (data != null) {
			// The header shows only at the start of a group: for names [A, A, B], positions 0 and
			// 2 show it and position 1 hides it. The current type name must be non-null whenever a
			// non-null previous item exists.
			if (position > 0 && items.get(position-1) != null && data.getQualificationTypeName().equals(items.get(position-1).getQualificationTypeName())) {
				holder.titleLayout.setVisibility(View.GONE);
			} else {
				holder.titleLayout.setVisibility(View.VISIBLE);
			}
			holder.aptitudeName.setText(data.getQualificationTypeName());
			CachedImageLoader.getInstance().displayImage(data.getImgUrl(), holder.aptitudeImage, ImageOptions.aptitudeOptions());
			// The listener captures this bind's item, so a recycled row reports the URL of the
			// item it shows now.
			holder.aptitudeImage.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					if (callback != null) {
						callback.onAptitudeImageClick(data.getImgUrl());
					}
				}
			});
		}
		return convertView;
	}
	
	public void setCallback(AptitudeClickListener mCallback)
	{
		this.callback = mCallback;
	}
	
	public interface AptitudeClickListener
	{
		public void onAptitudeImageClick(String url);
	}
	
	class AptitudeHolder
	{
		public TextView aptitudeName;
		public ImageView aptitudeImage;
		public View titleLayout;
	}

}
