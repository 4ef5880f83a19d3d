/*
 * Fills a grid of medicine categories, with each cell showing the category image, loaded through
 * CachedImageLoader, and its name. The list is kept by reference and only read.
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
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MedicineTypeModel;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.List;

/**
 * Description 二级菜单列表(药品分类)
 */
public class MedicineTypeGridAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<MedicineTypeModel> types;

    public MedicineTypeGridAdapter(Context mContext, List<MedicineTypeModel> dataList) {
        this.context = mContext;
        this.inflater = LayoutInflater.from(context);
        this.types = dataList;
    }

    @Override
    public int getCount() {
        return types == null ? 0 : types.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of the item, so click handlers must read the backing list by
        // position themselves.
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every cell reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;
        // A new cell is inflated with the grid as parent but not attached, so its layout
        // parameters suit the grid. Recycled cells reuse the holder kept in the tag.
        if (convertView == null) {
            holder = new GridViewHolder();
            convertView = inflater.inflate(R.layout.item_medicine_type_grid, parent, false);
            holder.iconImage = (ImageView) convertView.findViewById(R.id.iv_type);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }
        MedicineTypeModel data = types.get(position);
        if (data != null) {
            // Image and name are set again on every bind because a recycled cell still shows the
            // previous category.
            CachedImageLoader.getInstance().displayImage(data.getImgUrl(), holder.iconImage, ImageOptions.loadingOptions());
            holder.nameText.setText(data.getMedicineClassName());
        }
        return convertView;
    }

    /**
     * Views cached per grid cell.
     */
    class GridViewHolder {
        public ImageView iconImage;
        public TextView nameText;
    }

}
