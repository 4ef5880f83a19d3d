/*
 * Lists medicines with an image, name, specification and manufacturer. In edit mode each row also
 * gets a select mark that follows the item's check state. Images load through CachedImageLoader
 * with loading options from ImageOptions. The price, count and divider views in the row layout are
 * hidden once, when a row is inflated, and this adapter never shows them again. setEditMode only
 * stores the flag, so the caller must call notifyDataSetChanged for the rows to change.
 */
package com.fenbetor.egodrug.purchaser.module.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.List;

public class MedicineAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Held by reference and may be null, in which case getCount returns zero and the list shows no
     * rows.
     */
    private List<MedicineInfoBean> medicines;
    private boolean editMode;

    public MedicineAdapter(Context mContext, List<MedicineInfoBean> data) {
        context = mContext;
        medicines = data;
        inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return medicines == null ? 0 : medicines.size();
    }

    @Override
    public Object getItem(int position) {
        return medicines.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View contentView , ViewGroup parent) {
        ViewHolder taskHolder;
        if (contentView == null) {
            taskHolder = new ViewHolder();
            // The row is inflated with no parent, so the layout parameters on the XML root are not
            // applied; the views hidden below stay hidden, since no bind step makes them visible.
            contentView = inflater.inflate(R.layout.drugs_list_adapter, null);
            taskHolder.selectImage = (ImageView) contentView
                    .findViewById(R.id.iv_del_select);
            taskHolder.medicineImage = (ImageView) contentView
                    .findViewById(R.id.iv_medicine_img);
            taskHolder.nameText = (TextView) contentView
                    .findViewById(R.id.tv_medicine_name);
            taskHolder.specificationText = (TextView) contentView
                    .findViewById(R.id.tv_medicine_specification);
            taskHolder.manufacturerText = (TextView) contentView
                    .findViewById(R.id.tv_medicine_manufacturer);
            taskHolder.priceText = (TextView) contentView
                    .findViewById(R.id.tv_medicine_price);
            // priceText is kept in the holder but is hidden here and never given text.
            taskHolder.priceText.setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_medicine_num).setVisibility(View.GONE);
            contentView.findViewById(R.id.v_medicine_divider).setVisibility(View.GONE);
            taskHolder.prescriptionView = contentView.findViewById(R.id.tv_medicine_prescription);
            contentView.setTag(taskHolder);
        } else {
            taskHolder = (ViewHolder) contentView.getTag();
        }
        MedicineInfoBean data = medicines.get(position);
        if (data != null) {
            // The image is requested on every bind, so a recycled row's image view is given the
            // current medicine's URL.
            CachedImageLoader.getInstance().displayImage(data.getImgUrl(),
                    taskHolder.medicineImage, ImageOptions.loadingOptions());
            taskHolder.nameText.setText(data.getMedicineName());
            //规格
            taskHolder.specificationText.setText(data.getSpecification());
            taskHolder.manufacturerText.setText(data.getManufacturer());
            //判断编辑模式
            if (editMode) {
                // Reached only in edit mode; red_selected marks a checked item and select an
                // unchecked one, and both branches set the image so a recycled row does not keep
                // the old mark.
                taskHolder.selectImage.setVisibility(View.VISIBLE);
                if (data.isCheck()) {
                    taskHolder.selectImage
                            .setImageResource(R.drawable.red_selected);
                } else {
                    taskHolder.selectImage
                            .setImageResource(R.drawable.select);
                }
            } else {
                taskHolder.selectImage.setVisibility(View.GONE);
            }
            //处方类型（1：处方药）
            if (data.getMedicineAttributesCode() == 1) {
                // Any code other than 1 takes the else branch and hides the mark; both branches
                // set visibility, so recycled rows stay correct.
                taskHolder.prescriptionView.setVisibility(View.VISIBLE);
            } else {
                taskHolder.prescriptionView.setVisibility(View.GONE);
            }

        }
        return contentView;
    }

    /**
     * Only the flag is stored: rows already drawn keep their look until the list redraws, for
     * example after notifyDataSetChanged.
     */
    public void setEditMode(boolean isEditFlag) {
        editMode = isEditFlag;
    }

    class ViewHolder {
        private ImageView selectImage, medicineImage;
        private TextView nameText, manufacturerText, specificationText, priceText;
        private View prescriptionView;
    }
}
