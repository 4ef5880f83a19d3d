/*
 * Lists the requested medicines of a prescription order. Each row shows the requested item and,
 * when a matching drug was offered, that drug's image, name, price and quantity; otherwise it
 * shows a no-offer notice. Only the last row also shows a summary block. It walks the whole list
 * to count the items, count those without a match and add up the matched drugs' sum prices. The
 * list given to the constructor is kept by reference and read on every bind.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.adapter;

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
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineBean;
import com.fenbetor.egodrug.purchaser.model.ShopOfferMedicineChildBean;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.util.List;

/**
 * 处方订单适配器
 */
public class MedicineOrderAdapter extends BaseAdapter {

    private Context context;
    private List<ShopOfferMedicineBean> dataList;
    private LayoutInflater inflater;

    public MedicineOrderAdapter(Context context, List<ShopOfferMedicineBean> dataList) {
        this.context = context;
        this.dataList = dataList;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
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
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Each row is inflated once and its child views are cached in a ViewHolder stored as
            // the view's tag, so recycled rows skip the findViewById calls.
            convertView = inflater.inflate(R.layout.item_prescription_order_detail, parent, false);
            viewHolder = new ViewHolder();

            viewHolder.index = (TextView) convertView.findViewById(R.id.tv_index);
            viewHolder.consultMedicineName = (TextView) convertView.findViewById(R.id.tv_consult_medicine_name);
            viewHolder.consultMedicineNum = (TextView) convertView.findViewById(R.id.tv_consult_medicine_num);
            viewHolder.consultMedicineForm = (TextView) convertView.findViewById(R.id.tv_consult_medicine_form);
            viewHolder.consultMedicineSpec = (TextView) convertView.findViewById(R.id.tv_consult_medicine_spec);
            viewHolder.offerLayout = convertView.findViewById(R.id.lay_offer);
            viewHolder.noOfferText = convertView.findViewById(R.id.tv_no_offer);
            viewHolder.bottomDivider = convertView.findViewById(R.id.lay_divider_bottom);
            viewHolder.medicineImage = (ImageView) convertView.findViewById(R.id.iv_medicine_img);
            viewHolder.medicineName = (TextView) convertView.findViewById(R.id.tv_medicine_name);
            viewHolder.medicinePrice = (TextView) convertView.findViewById(R.id.tv_medicine_price);
            viewHolder.medicineManufacturer = (TextView) convertView.findViewById(R.id.tv_medicine_manufacturer);
            viewHolder.medicinePrescription = (TextView) convertView.findViewById(R.id.tv_medicine_prescription);
            viewHolder.medicineSpecification = (TextView) convertView.findViewById(R.id.tv_medicine_specification);
            viewHolder.medicineNum = (TextView) convertView.findViewById(R.id.tv_medicine_num);
            viewHolder.allLayout = convertView.findViewById(R.id.lay_all);
            viewHolder.allNumText = (TextView) convertView.findViewById(R.id.tv_all_num);
            viewHolder.lostNumText = (TextView) convertView.findViewById(R.id.tv_lost_num);
            viewHolder.allPriceText = (TextView) convertView.findViewById(R.id.tv_all_price);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)convertView.getTag();
        }

        ShopOfferMedicineBean data = dataList.get(position);
        if (data != null) {
            // The index shown is 1-based, so position 0 displays 1.
            viewHolder.index.setText("" + (position + 1));
            viewHolder.consultMedicineName.setText(data.getMedicineName());
            viewHolder.consultMedicineNum.setText(data.getTotalQuantity() + data.getTotalUnit());
            viewHolder.consultMedicineForm.setText(data.getDosageForm());
            viewHolder.consultMedicineSpec.setText(data.getSpecification());
            // A non-null match drug decides which of the two blocks is visible; both visibilities
            // are set in each branch because the row view may be recycled from the other case.
            if (data.getMatchDrug() != null) {
                viewHolder.offerLayout.setVisibility(View.VISIBLE);
                viewHolder.noOfferText.setVisibility(View.GONE);
                ShopOfferMedicineChildBean replyMedicine = data.getMatchDrug();
                // The image URL is passed to the loader as it is, together with the shared default
                // display options.
                CachedImageLoader.getInstance().displayImage(replyMedicine.getImgUrl(), viewHolder.medicineImage, ImageOptions.defaultOptions());
                viewHolder.medicineName.setText(replyMedicine.getMedicineName());
                viewHolder.medicineManufacturer.setText(replyMedicine.getManufacturer());
                viewHolder.medicineSpecification.setText(replyMedicine.getSpecification());
                // Only attribute code 1 shows the prescription label; any other value hides it.
                if (replyMedicine.getMedicineAttributesCode() == 1) {
                    viewHolder.medicinePrescription.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.medicinePrescription.setVisibility(View.GONE);
                }
                // The row shows the matched drug's own price, while the summary below adds up each
                // matched drug's sum price instead.
                viewHolder.medicinePrice.setText(StringUtil2.formatPrice(replyMedicine.getPrice()));
                viewHolder.medicineNum.setText("x" + replyMedicine.getQuantity());
            } else {
                viewHolder.offerLayout.setVisibility(View.GONE);
                viewHolder.noOfferText.setVisibility(View.VISIBLE);
            }
        }
        // The summary belongs to the last row only and is recomputed from the whole list on every
        // bind of that row; other rows hide the divider and summary because a recycled view may
        // have shown them.
        if (position == dataList.size() - 1) {
            viewHolder.bottomDivider.setVisibility(View.VISIBLE);
            viewHolder.allLayout.setVisibility(View.VISIBLE);
            if (dataList != null) {
                int allNum =  dataList.size();
                int lostNum = 0;
                float allPrice = 0;
                // Each unmatched entry adds one to the missing count and nothing to the total, and
                // each matched one adds its sum price. For example, with matched sum prices 10.5
                // and 4 and one unmatched entry, the text reports 3 items, 1 missing and a total
                // of 14.5.
                for (ShopOfferMedicineBean medicine : dataList) {
                    if (medicine.getMatchDrug() == null) {
                        lostNum++;
                    } else {
                        allPrice += medicine.getMatchDrug().getSumPrice();
                    }
                }
                viewHolder.allNumText.setText("共" + allNum + "件药品");
                // The missing-count text is hidden when every item has a match, and it is shown
                // again when a later bind finds one without a match.
                if (lostNum > 0) {
                    viewHolder.lostNumText.setVisibility(View.VISIBLE);
                    viewHolder.lostNumText.setText("，缺" + lostNum + "件");
                } else {
                    viewHolder.lostNumText.setVisibility(View.GONE);
                }
                viewHolder.allPriceText.setText(StringUtil2.formatPrice(allPrice));
            }
        } else {
            viewHolder.bottomDivider.setVisibility(View.GONE);
            viewHolder.allLayout.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ViewHolder {
        public TextView index;
        public TextView consultMedicineName;
        public TextView consultMedicineNum;
        public TextView consultMedicineForm;
        public TextView consultMedicineSpec;
        public View offerLayout;
        public View noOfferText;
        public View bottomDivider;
        public ImageView medicineImage;
        public TextView medicineName;
        public TextView medicinePrice;
        public TextView medicineManufacturer;
        public TextView medicinePrescription;
        public TextView medicineSpecification;
        public TextView medicineNum;
        public View allLayout;
        public TextView allNumText;
        public TextView lostNumText;
        public TextView allPriceText;
    }
}
