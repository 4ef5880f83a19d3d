/*
 * Lists shop search results or search history in one list view, with the same mode flag and the
 * same history row scheme as the medicine adapter: a title, the entries, then a clear row. A shop
 * row shows the logo, name, delivery text, a rating bar that ignores touches, the score, an open
 * or resting icon, up to four service icons and a distance. When a shop has no service flag set,
 * the service-icon row is hidden and the distance moves to a standalone text. Distances below 1000
 * are shown in metres, and larger ones in kilometres with two decimals.
 */
package com.fenbetor.egodrug.purchaser.module.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.widget.imageview.CircleImageView;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.SearchHistoryBean;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.adapter.ShopAdapter;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.egodrug.purchaser.utils.SearchHistoryHelper;

import java.text.DecimalFormat;
import java.util.List;

public class ShopSearchAdapter extends BaseAdapter {

    private Context context;
    /**
     * Kept as passed, not copied; in result mode the position indexes it directly.
     */
    private List<ShopInfoBean> shopList;
    private List<SearchHistoryBean> historyList;

    // 100: network search results, 101: search history
    private int searchMode;

    private boolean showPrice;

    public ShopSearchAdapter(Context context, List<ShopInfoBean> dataList, List<SearchHistoryBean> historyList) {
        this.context = context;
        this.shopList = dataList;
        this.historyList = historyList;
    }

    /**
     * Any value other than 101 is stored as 100. Until this is called the field is 0, which the
     * adapter treats as history mode.
     */
    public void setMode(int type){
        searchMode = 100;
        if(type == 101){
            searchMode = 101;
        }
    }
    public void setShowPrice(boolean isShow){
        showPrice = isShow;
    }
    
    public int getMode(){
        return searchMode;
    }

    @Override
    public int getCount() {
        // A non-empty history adds two rows, for the title and the clear button. For example, 2
        // entries give 4 rows, and an empty or null history gives 0.
        int count = 0;
        if(searchMode == 100){
            count = shopList == null ? 0 : shopList.size();
        }
        else{
            count = historyList == null ? 0 : historyList.size();
            if(count > 0){
                count += 2;
            }
        }

        return count;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ShopViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_medicine_search_pharmacy, parent, false);
            viewHolder = new ShopViewHolder();
            viewHolder.logoImage = (CircleImageView)convertView.findViewById(R.id.imageView_shoplogo);
            viewHolder.shopName = (TextView)convertView.findViewById(R.id.textView_shopname);
            viewHolder.feeSpecText = (TextView)convertView.findViewById(R.id.tv_fee_spec);
            viewHolder.ratingBar = (SimpleRatingBar)convertView.findViewById(R.id.rb_score);
            // Returning true consumes every touch, so the rating bar only displays the score and
            // cannot be changed by the user.
            viewHolder.ratingBar.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
            viewHolder.scoreText = (TextView)convertView.findViewById(R.id.tv_score);
            viewHolder.statusImage = (ImageView)convertView.findViewById(R.id.imageView_shopstatus);
            viewHolder.priceText = (TextView)convertView.findViewById(R.id.tv_price);
            viewHolder.shopLayout = (RelativeLayout)convertView.findViewById(R.id.relativeLayout_shop);
            viewHolder.distanceText = (TextView)convertView.findViewById(R.id.tv_shopdistance);
                   
            viewHolder.localLayout = (RelativeLayout)convertView.findViewById(R.id.rlyt_local);
            viewHolder.medicareCardIcon = (ImageView)convertView.findViewById(R.id.imageView_shopmedicinecard);
            viewHolder.cookingIcon = (ImageView)convertView.findViewById(R.id.imageView_shopcooking);
            viewHolder.deliveryIcon = (ImageView)convertView.findViewById(R.id.imageView_shopdelivery);
            viewHolder.alldayIcon = (ImageView)convertView.findViewById(R.id.imageView_shopallday);
            viewHolder.distanceLabel = (TextView)convertView.findViewById(R.id.textView_shopdistance);
            
            viewHolder.historyLayout = convertView.findViewById(R.id.lay_medicine_search_history);
            viewHolder.historyText = (TextView) convertView.findViewById(R.id.tv_medicine_search_history);
            viewHolder.historyClear = (RoundTextView) convertView.findViewById(R.id.tv_medicine_search_history_clear);
            viewHolder.divider = convertView.findViewById(R.id.v_line);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ShopViewHolder) convertView.getTag();
        }

        // Both shop layouts are shown again here, because a recycled row may have had them hidden
        // in history mode or by the service-flag check below.
        if(searchMode == 100){
            viewHolder.localLayout.setVisibility(View.VISIBLE);
            viewHolder.shopLayout.setVisibility(View.VISIBLE);
            viewHolder.historyLayout.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);

            ShopInfoBean shop = shopList.get(pos);
            if (shop != null) {
            	String logoUrl = shop.getLogoImg();
            	String lastUrl = (String) viewHolder.logoImage.getTag(R.id.mark);
            	
            	// Records, under R.id.mark, the logo URL last requested for this image view.
            	viewHolder.logoImage.setTag(R.id.mark, shop.getLogoImg());
            	CachedImageLoader.getInstance().displayImage(shop.getLogoImg(), viewHolder.logoImage, ImageOptions.noShopLogoOptions());
                viewHolder.shopName.setText(shop.getName());
                
                ShopAdapter.bindDelivery(shop, viewHolder.feeSpecText);
                
                viewHolder.ratingBar.setRating(shop.getCommentClassValue());
                // Concatenating with an empty string turns the score into text before it is set on
                // the view.
                viewHolder.scoreText.setText(""+shop.getCommentClassValue());
                
                // Adds the four service flags. A sum of 0, as when all four are 0, shows the
                // distance in the standalone text and hides the service-icon row; any other sum
                // does the reverse.
                int serviceFlagSum = shop.getIsMedicareCard()+shop.getIsDelivery()+shop.getIsAlldayopen()+shop.getIsDecoction();
                if(serviceFlagSum == 0){
                    viewHolder.distanceText.setVisibility(View.VISIBLE);
                    showDistance(viewHolder.distanceText, shop);
                    
                    viewHolder.localLayout.setVisibility(View.GONE);
                }
                else{
                    viewHolder.distanceText.setVisibility(View.GONE);
                    viewHolder.localLayout.setVisibility(View.VISIBLE);
                }

                // Only an open status of 1 shows the open icon; any other value shows the resting
                // icon.
                if(shop.getOpenStatus() == 1) {
                    viewHolder.statusImage.setImageResource(R.drawable.icon_shopstatus);
                }else{
                    viewHolder.statusImage.setImageResource(R.drawable.icon_rest);
                }

                // Each service icon is shown only when its flag is exactly 1.
                if(shop.getIsMedicareCard() == 1){
                    viewHolder.medicareCardIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.medicareCardIcon.setVisibility(View.GONE);
                }
                if(shop.getIsDelivery() == 1){
                    viewHolder.deliveryIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.deliveryIcon.setVisibility(View.GONE);
                }
                if(shop.getIsAlldayopen() == 1){
                    viewHolder.alldayIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.alldayIcon.setVisibility(View.GONE);
                }
                if(shop.getIsDecoction() == 1){
                    viewHolder.cookingIcon.setVisibility(View.VISIBLE);
                }else{
                    viewHolder.cookingIcon.setVisibility(View.GONE);
                }
                // The label inside the service-icon row gets the distance every time, even when
                // that row was hidden above.
                showDistance(viewHolder.distanceLabel, shop);
            }
        }
        else {
        	// History rows hide both shop layouts and show only the history part of the shared
        	// layout.
        	viewHolder.localLayout.setVisibility(View.GONE);
            viewHolder.shopLayout.setVisibility(View.GONE);
            viewHolder.historyLayout.setVisibility(View.VISIBLE);
            // Position 0 is the title row in black; the clear button is hidden.
            if(pos == 0){
                viewHolder.historyText.setVisibility(View.VISIBLE);
                viewHolder.historyClear.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.historyText.setText("搜索历史");
                viewHolder.historyText.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
            }
            else if(pos > historyList.size()){
                viewHolder.historyText.setVisibility(View.GONE);
                viewHolder.historyClear.setVisibility(View.VISIBLE);
                viewHolder.divider.setVisibility(View.GONE);

                viewHolder.historyClear.setOnClickListener(clearHistoryListener);
            }
            else{
                // Entries are shifted by one for the title row, so position 1 shows entry 0.
                SearchHistoryBean bean = historyList.get(pos-1);
                viewHolder.historyText.setVisibility(View.VISIBLE);
                viewHolder.historyClear.setVisibility(View.GONE);
                viewHolder.divider.setVisibility(View.VISIBLE);
                viewHolder.historyText.setText(bean.getContent());
                viewHolder.historyText.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
            }
        }

        return convertView;
    }

    /**
     * Clears the stored history through SearchHistoryHelper and empties the shared list. The
     * refresh then sees a count of 0 and drops the title and clear rows too.
     */
    private View.OnClickListener clearHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchHistoryHelper.clearHistory();
            historyList.clear();
            ShopSearchAdapter.this.notifyDataSetChanged();
        }
    };
    
    /**
     * The pattern always gives two decimal places, for example 1.5 becomes "1.50".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("0.00");
    private void showDistance(TextView tv, ShopInfoBean shop){
        int distance = shop.getDistance();
        String distanceStr;

        // Below 1000 the distance is shown as whole metres, for example 850 gives "850m". At 1000
        // and above it switches to kilometres, so 1234 gives "1.23km" and 1000 gives "1.00km".
        if(distance < 1000){
            distanceStr = distance + "m";
        }
        else{
        	// Multiplying by 1f forces float division; integer division would turn 1234 into 1.
        	float kmDistance = distance*1f/1000;
            distanceStr = distanceFormat.format(kmDistance) + "km";
        }
        
        tv.setText(distanceStr);
    }


    /**
     * Holds the views found in one inflated row. Every holder has both the shop fields and the
     * history fields, because all rows share one layout.
     */
    class ShopViewHolder {
        CircleImageView logoImage;
        TextView shopName;
        TextView feeSpecText;
        SimpleRatingBar ratingBar;
        TextView scoreText;
        ImageView statusImage;
        TextView priceText;
        TextView distanceText;
        
        RelativeLayout shopLayout;
        
        ImageView medicareCardIcon;
        ImageView cookingIcon;
        ImageView deliveryIcon;
        ImageView alldayIcon;
        TextView distanceLabel;

        RelativeLayout localLayout;
        
        public View historyLayout;
        public TextView historyText;
        public RoundTextView historyClear;
        public View divider;
    }

}
