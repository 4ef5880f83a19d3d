/*
 * Feeds a list with one row per medicine-request entry. Each row shows the medicine name, a
 * manufacturer-and-remark line, the creation date, the reply count and up to three images taken
 * from a semicolon-separated URL string. Rows are recycled through a ViewHolder stored as the row
 * view's tag, so child views are inflated and looked up only when the list supplies no
 * convertView. Because a recycled row still shows the previous item, binding has to set every view
 * it uses.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.FindMedicineModel;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.List;

public class FindMedicineAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    /**
     * Kept as the constructor received it; a null list makes the adapter report zero rows.
     */
    private List<FindMedicineModel> medicines;

    public FindMedicineAdapter(Context context, List<FindMedicineModel> dataList){
        this.context = context;
        this.medicines = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be attached before any data has arrived.
        return medicines==null ? 0 : medicines.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The row position is also used as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // With no recycled row, a new one is inflated with attachToRoot false. The parent's layout
        // params then apply, but the list attaches the view itself. The child lookups are cached
        // in a holder set as the tag, so the else branch only has to read it back.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_find_medicine,parent,false);
            holder.name = (TextView) convertView.findViewById(R.id.tv_medicine);
            holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.imageLayout = convertView.findViewById(R.id.lay_img);
            holder.image1 = (ImageView) convertView.findViewById(R.id.iv_find_1);
            holder.image2 = (ImageView) convertView.findViewById(R.id.iv_find_2);
            holder.image3 = (ImageView) convertView.findViewById(R.id.iv_find_3);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.replyCount = (TextView) convertView.findViewById(R.id.tv_reply_num);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        // A null element skips binding for this row.
        FindMedicineModel data = medicines.get(position);
        if(data != null){
            holder.name.setText(data.getMedicineName());

            // Builds the secondary line from the manufacturer plus two spaces, then the labelled
            // remark when the remark is non-empty. With a null manufacturer and an empty remark
            // the text is "", and the view is hidden. With a manufacturer and no remark the text
            // is the name with two trailing spaces, which still counts as non-empty, so the view
            // stays visible.
            String txt =
                    data.getManufacturerName() == null
                            ? "" : (data.getManufacturerName() + "  ");
            if (!StringUtil2.isEmpty(data.getRemark())) {
                txt += "备注：" + data.getRemark();
            }
            if (StringUtil2.isEmpty(txt)) {
                holder.remark.setVisibility(View.GONE);
            }else{
                holder.remark.setVisibility(View.VISIBLE);
                holder.remark.setText(txt);
            }

            holder.time.setText(data.getCreateDate());
            // Concatenating with "" makes a String, because setText(int) would treat the count as
            // a resource id.
            holder.replyCount.setText(data.getDrugstoreInfoReplyCount()+"");
            // The number of URLs from the split chooses which of the three fixed image slots are
            // shown. Each shown slot is loaded by the cached image loader with the consult display
            // options.
            List<String> urlList = StringUtil2.splitToList(data.getImgUrls(), ";");
            // With no URLs only the container is hidden. The individual slots keep their old
            // visibility, but they cannot appear while the container is GONE.
            if(urlList.size() <= 0){
                holder.imageLayout.setVisibility(View.GONE);
            }else if(urlList.size() == 1){
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.image1.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), holder.image1, ImageOptions.consultOptions());
                holder.image2.setVisibility(View.GONE);
                holder.image3.setVisibility(View.GONE);
            }else if(urlList.size() == 2){
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.image1.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), holder.image1, ImageOptions.consultOptions());
                holder.image2.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(1), holder.image2, ImageOptions.consultOptions());
                holder.image3.setVisibility(View.GONE);
            }else if(urlList.size() == 3){
                holder.imageLayout.setVisibility(View.VISIBLE);
                holder.image1.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(0), holder.image1, ImageOptions.consultOptions());
                holder.image2.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(1), holder.image2, ImageOptions.consultOptions());
                holder.image3.setVisibility(View.VISIBLE);
                CachedImageLoader.getInstance().displayImage(urlList.get(2), holder.image3, ImageOptions.consultOptions());
            }
        }
        return convertView;
    }

    /**
     * Holds the child views of one inflated row, so findViewById runs once per inflated row rather
     * than once per bind.
     */
    class ViewHolder{
        public TextView name;
        public TextView remark;
        public View imageLayout;
        public ImageView image1;
        public ImageView image2;
        public ImageView image3;
        public TextView time;
        public TextView replyCount;
    }
}
