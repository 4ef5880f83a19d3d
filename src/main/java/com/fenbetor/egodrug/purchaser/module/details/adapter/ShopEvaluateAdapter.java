/*
 * Renders shop reviews with the reviewer name, a read-only star rating, a date, optional text, up
 * to three images and an optional shop reply. The image field is one semicolon-separated string.
 * splitImageUrls turns it into a list, and bindImage fills or hides each of the three image slots
 * from that list. Tapping a shown image passes its URL to an optional listener set with
 * setCallback. One shared touch listener makes every rating bar ignore user input.
 */
package com.fenbetor.egodrug.purchaser.module.details.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ShopEvaluateListModel;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.ArrayList;
import java.util.List;

public class ShopEvaluateAdapter extends BaseAdapter
{
	private Context context;
	private List<ShopEvaluateListModel> items;
	private LayoutInflater inflater;
	/**
	 * A single instance is shared by every rating bar the adapter inflates.
	 */
	private View.OnTouchListener touchBlocker = new View.OnTouchListener(){
		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// 拦截触摸，评分条只读
			return true;
		}
	};
	private EvaluateImageListener callback;
	
	public ShopEvaluateAdapter(Context context, List<ShopEvaluateListModel> dataList)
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
		EvaluateHolder holder;
		if (convertView == null) {
			holder = new EvaluateHolder();
			convertView = inflater.inflate(R.layout.item_shop_evaluate, parent, false);
			holder.layout = convertView.findViewById(R.id.lay_item);
			holder.userName = (TextView) convertView.findViewById(R.id.tv_user);
			holder.ratingBar = (SimpleRatingBar) convertView.findViewById(R.id.rb_point);
			holder.ratingBar.setOnTouchListener(touchBlocker);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.content = (TextView) convertView.findViewById(R.id.tv_evaluate);
			holder.imageLayout = convertView.findViewById(R.id.lay_evaluate_img);
			holder.image1 = (ImageView) convertView.findViewById(R.id.iv_evaluate1);
			holder.image2 = (ImageView) convertView.findViewById(R.id.iv_evaluate2);
			holder.image3 = (ImageView) convertView.findViewById(R.id.iv_evaluate3);
			holder.replyLayout = convertView.findViewById(R.id.lay_shop_reply);
			holder.replyContent = (TextView) convertView.findViewById(R.id.tv_shop_reply_content);
			holder.replyTime = (TextView) convertView.findViewById(R.id.tv_shop_reply_time);
			convertView.setTag(holder);
		} else {
			holder = (EvaluateHolder) convertView.getTag();
		}
		ShopEvaluateListModel data = items.get(position);
		if (data != null) {
			holder.userName.setText(data.getShowName());
			holder.ratingBar.setRating(data.getCommentClassValue());
			holder.time.setText(data.getCreateDate());
			//评论内容
			if (StringUtil2.isEmpty(data.getCommentContent())) {
				holder.content.setVisibility(View.GONE);
			} else {
				holder.content.setVisibility(View.VISIBLE);
				holder.content.setText(data.getCommentContent());
			}
				
			//评论图片组
			if (StringUtil2.isEmpty(data.getCommentImages())) {
				holder.imageLayout.setVisibility(View.GONE);
			} else {
				holder.imageLayout.setVisibility(View.VISIBLE);
				List<String> urlList = splitImageUrls(data.getCommentImages());
				bindImage(0, holder.image1, urlList);
				bindImage(1, holder.image2, urlList);
				bindImage(2, holder.image3, urlList);
			}
			// Only a flag of 0 hides the reply; any other value shows the reply content and date.
			if (data.getShopIsComment() == 0) {
				holder.replyLayout.setVisibility(View.GONE);
			} else {
				holder.replyLayout.setVisibility(View.VISIBLE);
				holder.replyContent.setText(data.getShopReplyContent());
				holder.replyTime.setText(data.getShopReplyDate());
			}
		}
		return convertView;
	}
	
	private List<String> splitImageUrls(String content)
	{
		List<String> resultList = new ArrayList<String>();
		if (StringUtil2.isEmpty(content)) {
			return resultList;
		}
		
		int index;
		while (content.length() > 0) {
			index = content.indexOf(";");
			// Only a separator past position 0 splits the string. When the remainder starts with a
			// semicolon, index is 0, so the whole remainder, separator included, is added as one
			// entry and the loop ends.
			if (index > 0) {
				String url = content.substring(0, index);
				resultList.add(url);
				content = content.substring(index + 1);
			} else {
				resultList.add(content);
				break;
			}
		}
		return resultList;
	}
	
	private void bindImage(final int index, ImageView imageView, final List<String> urlList) {
		// 图片数量足够时显示
		if (urlList.size() > index) {
			imageView.setVisibility(View.VISIBLE);
			CachedImageLoader.getInstance().displayImage(urlList.get(index), imageView, ImageOptions.consultOptions());
			// The listener captures this bind's list and index and replaces any listener left from
			// an earlier bind of a recycled view. The callback field is read at tap time.
			imageView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					if (callback != null) {
						callback.onEvaluateImageClick(urlList.get(index));
					}
				}
			});
		} else {
			imageView.setVisibility(View.GONE);
		}
	}
	
	public void setCallback(EvaluateImageListener mCallback)
	{
		this.callback = mCallback;
	}
	
	class EvaluateHolder
	{
		public View layout;
		public TextView userName;
		public SimpleRatingBar ratingBar;
		public TextView time;
		public TextView content;
		public View imageLayout;
		public ImageView image1;
		public ImageView image2;
		public ImageView image3;
		public View replyLayout;
		public TextView replyContent;
		public TextView replyTime;
	}
	
	public interface EvaluateImageListener
	{
		void onEvaluateImageClick(String url);
	}
}
