/*
 * Lists shops matched to one prescription, one row per shop, built from an item layout and reused
 * through a ViewHolder kept in the row's tag. The shop list is the caller's own list, held without
 * copying, so changes to it show only after notifyDataSetChanged. setPrescription likewise only
 * stores the model and needs a refresh to change counts already drawn. Each row shows the shop's
 * name, a distance in metres or kilometres, its address, and its medicine count over the
 * prescription's.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.ConsultPrescriptionModel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 处方匹配药店的适配器: each shop with its distance, address and how many of the prescription's
 * medicines it holds.
 */
public class PrescriptionMatchAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ShopInfoBean> shops;
    private ConsultPrescriptionModel prescription;
    /**
     * Kilometres always get two decimals, so 2040 m shows as "2.04km" and 3000 m as "3.00km".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("0.00");

    public PrescriptionMatchAdapter(Context context, List<ShopInfoBean> dataList) {
        inflater = LayoutInflater.from(context);
        shops = dataList;
    }

    public void setPrescription(ConsultPrescriptionModel prescription) {
        this.prescription = prescription;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view asks for no rows and never reaches getItem
        // or getView, which index the list directly.
        return shops == null ? 0 : shops.size();
    }

    @Override
    public Object getItem(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row looks up its four text views; a recycled row brings them back from its
        // tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_prescription_match, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_distance);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.match = (TextView) convertView.findViewById(R.id.tv_match);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ShopInfoBean shop = shops.get(position);
        holder.name.setText(shop.getShopName());
        // Below 1000 whole metres, e.g. "999m"; from 1000 up kilometres, e.g. "1.50km".
        int distance = shop.getDistance();
        holder.distance.setText(distance < 1000 ? distance + "m" : distanceFormat.format(distance / 1000f) + "km");
        holder.address.setText(shop.getAddress());
        // "匹配 2/3 种药品": the shop's matching medicines against the prescription's.
        int total = prescription == null || prescription.getOutpatientMedicineList() == null
                ? 0 : prescription.getOutpatientMedicineList().size();
        // The matched count is just the size of the shop's medicine list and is not checked
        // against the prescription's entries. With no prescription set, the row reads n/0.
        int matched = shop.getMedicines() == null ? 0 : shop.getMedicines().size();
        holder.match.setText("匹配 " + matched + "/" + total + " 种药品");
        return convertView;
    }

    class ViewHolder {
        TextView name;
        TextView distance;
        TextView address;
        TextView match;
    }
}
