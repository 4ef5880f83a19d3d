/*
 * Turns two lists into the rows of a single list view and chooses between them with a mode flag:
 * mode 100 shows medicine search results, and any other mode shows search history between a title
 * row and a clear row. Every row inflates the same layout and then shows one half of it and hides
 * the other. A holder kept in the view's tag lets recycled rows skip the view lookups. The list
 * references are kept as passed, not copied, so the clear row empties the caller's history list in
 * place before asking the list to redraw.
 */
package com.fenbetor.egodrug.purchaser.module.search.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.SearchHistoryBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.module.medicine.FindMedicineAddActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.FindMedicineCommonActivity;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.egodrug.purchaser.utils.SearchHistoryHelper;

import java.util.List;

public class MedicineSearchAdapter extends BaseAdapter {

    /**
     * Used to inflate rows, resolve colours and open screens; the find-medicine click checks
     * whether it is a FindMedicineCommonActivity.
     */
    private Context context;
    private List<MedicineInfoBean> medicineList;
    private List<SearchHistoryBean> historyList;

    // 100: network search results, 101: search history
    private int searchMode;

    /**
     * When true, each result row shows a price line; the default false hides it.
     */
    private boolean showPrice;

    /**
     * When true, result rows show how many shops and machines carry the medicine, or a
     * find-medicine link when both counts are zero.
     */
    private boolean showShopNum;

    public MedicineSearchAdapter(Context context, List<MedicineInfoBean> dataList, List<SearchHistoryBean> historyList) {
        this.context = context;
        this.medicineList = dataList;
        this.historyList = historyList;
    }

    /**
     * Any value other than 101 is stored as 100, so setMode(5) selects result mode. Before the
     * first call the field is 0, which getCount and getView treat as history mode.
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
    
	public void setShowShopNum(boolean isShowServiceShopNum) {
		showShopNum = isShowServiceShopNum;
	}
    
    public int getMode(){
        return searchMode;
    }

    @Override
    public int getCount() {
        // In history mode two rows are added, one for the title and one for the clear button. For
        // example, 3 entries give 5 rows: position 0 is the title, 1 to 3 are entries and 4 is
        // clear. An empty or null history gives 0 rows, so neither the title nor the clear row
        // appears.
        int count = 0;
        if(searchMode == 100){
            count = medicineList == null ? 0 : medicineList.size();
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
        // Every position returns null and id 0, so row clicks must look up data by position in the
        // lists.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        MedicineViewHolder viewHolder = null;
        // Rows are inflated only when there is nothing to recycle. The holder is stored in the tag
        // so that later calls reuse the found views.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_medicine_search, parent, false);
            viewHolder = new MedicineViewHolder();
            viewHolder.netLayout = convertView.findViewById(R.id.lay_medicine_search_net);
            viewHolder.medicineImage = (ImageView) convertView.findViewById(R.id.iv_medicine_img);
            viewHolder.medicineName = (TextView) convertView.findViewById(R.id.tv_medicine_name);
            viewHolder.prescriptionTag = (View) convertView.findViewById(R.id.tv_medicine_prescription);
            viewHolder.factoryText = (TextView) convertView.findViewById(R.id.tv_medicine_factory);
            viewHolder.specificationText = (TextView) convertView.findViewById(R.id.tv_medicine_num);
            viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_medicine_price);
            viewHolder.historyLayout = convertView.findViewById(R.id.lay_medicine_search_history);
            viewHolder.historyText = (TextView) convertView.findViewById(R.id.tv_medicine_search_history);
            viewHolder.historyClear = (RoundTextView) convertView.findViewById(R.id.tv_medicine_search_history_clear);
            viewHolder.divider = convertView.findViewById(R.id.v_line);
            
            viewHolder.shopNumLayout = (View) convertView.findViewById(R.id.lay_service_shop_num);
            viewHolder.shopCountText = (TextView) convertView.findViewById(R.id.tv_medicine_number);
            viewHolder.machineCountText = (TextView) convertView.findViewById(R.id.tv_medicine_sy_number);
            viewHolder.findMedicineText = (TextView) convertView.findViewById(R.id.tv_find_medicine);
            
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MedicineViewHolder) convertView.getTag();
        }

        // A recycled row may have last been drawn in the other mode, so each branch sets the
        // visibility of both halves and the divider again.
        if(searchMode == 100){
            viewHolder.netLayout.setVisibility(View.VISIBLE);
            viewHolder.historyLayout.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);

            // The position indexes the result list directly. A null entry skips all binding for
            // this row.
            final MedicineInfoBean data = medicineList.get(pos);
            if (data != null) {
                CachedImageLoader.getInstance().displayImage(data.getImgUrl(), viewHolder.medicineImage, ImageOptions.loadingOptions());
                viewHolder.medicineName.setText(data.getMedicineName());
                viewHolder.factoryText.setText(data.getManufacturer());
                viewHolder.specificationText.setText(data.getSpecification());
                if(showPrice){
                	viewHolder.priceText.setVisibility(View.VISIBLE);
                	// A positive price is formatted and shown in red. A zero or negative price
                	// leaves the text blank in gray, but the line stays visible.
                	if(data.getPrice() > 0){
                		viewHolder.priceText.setText(StringUtil2.formatPrice(data.getPrice()));
                		viewHolder.priceText.setTextColor(context.getResources().getColor(R.color.app_text_price_red));
                	}
                	else{
                		viewHolder.priceText.setText("");
                		viewHolder.priceText.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
                	}
                }
                else{
                	viewHolder.priceText.setVisibility(View.GONE);
                }
                
                if(showShopNum){
                	viewHolder.shopNumLayout.setVisibility(View.VISIBLE);
                	
                    // Counts are joined into one line. For example, 3 shops and 2 machines give
                    // "3家药店" and ",2台售药机"; the comma is added only when the shop count is
                    // positive.
                    int shopnum = data.getShopAddedNums();
                    if(shopnum > 0){
                    	viewHolder.shopCountText.setText(shopnum + "家药店");
                    }else{
                    	viewHolder.shopCountText.setText("");
                    }
                    
                    int machineCount = data.getSyjAddedNums();
                    if(machineCount > 0){
                    	viewHolder.machineCountText.setText((shopnum>0?",":"") + machineCount + "台售药机");
                    }else{
                    	viewHolder.machineCountText.setText("");
                    }
                    
                    // When both counts are zero, the count line is hidden and the find-medicine
                    // link is shown instead. data is final, so its listener keeps this row's item.
                    if(shopnum + machineCount == 0){
                    	viewHolder.shopNumLayout.setVisibility(View.GONE);
                    	viewHolder.findMedicineText.setVisibility(View.VISIBLE);
                    	viewHolder.findMedicineText.setOnClickListener(new View.OnClickListener() {
                    		
                    		@Override
                    		public void onClick(View v) {
                    			// Inside FindMedicineCommonActivity the click shows a consult for
                    			// the item; from any other context it opens
                    			// FindMedicineAddActivity with the item.
                    			if(context instanceof FindMedicineCommonActivity){
                    				((FindMedicineCommonActivity)context).showConsult(data);
                    			}
                    			else{
                    				FindMedicineAddActivity.enterActivity(context, data);
                    			}
                    		}
                    	});
                    }else{
                    	viewHolder.shopNumLayout.setVisibility(View.VISIBLE);
                    	viewHolder.findMedicineText.setVisibility(View.GONE);
                    }
                }
                else{
                	viewHolder.shopNumLayout.setVisibility(View.GONE);
                }

                // Only an attribute code of 1 shows the prescription tag; any other value hides
                // it.
                if(data.getMedicineAttributesCode() == 1){//处方药
                    viewHolder.prescriptionTag.setVisibility(View.VISIBLE);
                }
                else{//非处方
                    viewHolder.prescriptionTag.setVisibility(View.GONE);
                }
            }
        }
        else {
            viewHolder.netLayout.setVisibility(View.GONE);
            viewHolder.historyLayout.setVisibility(View.VISIBLE);
            // Position 0 is the title row, drawn in black, with no clear button.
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
                // Entries are shifted down by one to make room for the title, so position 1 shows
                // entry 0.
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
     * Clears the stored history through SearchHistoryHelper, then empties the shared list. After
     * notifyDataSetChanged, getCount returns 0, so the title and clear rows disappear as well.
     */
    private View.OnClickListener clearHistoryListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SearchHistoryHelper.clearHistory();
            historyList.clear();
            MedicineSearchAdapter.this.notifyDataSetChanged();
        }
    };

    /**
     * Caches the views found in one inflated row. Both the result fields and the history fields
     * exist in every holder, because every row uses the same layout.
     */
    class MedicineViewHolder {
        public View netLayout;

        public ImageView medicineImage;
        public TextView medicineName;
        public View prescriptionTag;
        public TextView factoryText;
        public TextView specificationText;
        public TextView priceText;

        public View historyLayout;
        public TextView historyText;
        public RoundTextView historyClear;
        public View divider;
        
        public View shopNumLayout;
        public TextView shopCountText;
        public TextView machineCountText;
        public TextView findMedicineText;
    }
}
