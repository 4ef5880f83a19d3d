/*
 * Fills rows of recommended medicines from a list of MedicineInfoBean, one row per item, and
 * reuses recycled row views through a ViewHolder kept as the view's tag. The caller supplies the
 * list at construction and can turn price display on or off with setShowPrice. The flag is read on
 * every getView call, so a change appears only once rows are bound again, for example after
 * notifyDataSetChanged.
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
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.List;

/**
 * 商家详情-推荐药品adapter
 */
public class MedicineAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The caller's list is stored by reference, not copied, so edits the caller makes to it are
     * picked up on the next bind.
     */
    private List<MedicineInfoBean> medicines;
    private boolean showPrice;


    public MedicineAdapter(Context context, List<MedicineInfoBean> dataList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.medicines = dataList;
    }

    public void setShowPrice(boolean isShow) {
        this.showPrice = isShow;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows.
        return (medicines == null) ? 0 : medicines.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are inflated and looked up only when no recycled row is offered; the holder
        // saved as the tag lets later binds skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            // Passing parent with attachToRoot false keeps the item XML's layout params without
            // adding the row to the parent; the list view adds it itself.
            convertView = inflater.inflate(R.layout.item_shop_medicine_recommand, parent, false);
            holder.image = (ImageView) convertView.findViewById(R.id.iv_medicine);
            holder.name = (TextView) convertView.findViewById(R.id.tv_medicine_name);
            holder.price = (TextView) convertView.findViewById(R.id.tv_medicine_price);
            holder.specification = (TextView) convertView.findViewById(R.id.tv_medicine_spec);
            holder.manufacturer = (TextView) convertView.findViewById(R.id.tv_medicine_manufacturer);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MedicineInfoBean data = medicines.get(position);

        // A null entry leaves the row untouched, so a recycled view keeps showing the previous
        // item's content.
        if (data != null) {
            //将bean实体类中的数据设置到对应的组件中显示
            CachedImageLoader.getInstance().displayImage(data.getImgUrl(), holder.image, ImageOptions.medicineOptions());
            holder.name.setText(data.getMedicineName());
            // Both branches set visibility because a recycled row may have been bound while the
            // flag had the other value.
            if (showPrice) {
                holder.price.setVisibility(View.VISIBLE);
                StringUtil2.setPriceText(holder.price, data.getPrice());
            } else {
                holder.price.setVisibility(View.GONE);
            }

            holder.specification.setText(data.getSpecification());
            holder.manufacturer.setText(data.getManufacturer());
        }

        return convertView;
    }


    class ViewHolder {
        public ImageView image;//药品图片
        public TextView name;//药品名称
        public TextView price;//药品价格
        public TextView specification;//规格
        public TextView manufacturer;//厂商
    }

}
