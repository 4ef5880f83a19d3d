/*
 * Lists prescriptions as selectable rows, each showing the patient's name, sex, age in years,
 * visit date and hospital. Selection is a single index kept here and compared with each row's
 * position when the row is drawn. So setSelectedPosition must be followed by notifyDataSetChanged
 * for the check marks to move, and the index does not follow its item if the list is reordered. A
 * tap on a row's detail view passes that row's prescription to the listener.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ConsultPrescriptionModel;

import java.util.List;

/**
 * 选择处方的适配器: the prescription rows of the list screen, with a check mark on the selected
 * row and a detail button.
 */
public class PrescriptionSelectAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<ConsultPrescriptionModel> prescriptions;
    /**
     * -1 means no row is selected.
     */
    private int selectedPosition = -1;
    /**
     * Read when the detail view is clicked, not when the row is bound, so a listener set after the
     * rows are drawn still receives clicks. With none set, clicks do nothing.
     */
    private OnDetailClickListener onDetailClickListener;

    public PrescriptionSelectAdapter(Context context, List<ConsultPrescriptionModel> dataList) {
        inflater = LayoutInflater.from(context);
        prescriptions = dataList;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public void setOnDetailClickListener(OnDetailClickListener onDetailClickListener) {
        this.onDetailClickListener = onDetailClickListener;
    }

    @Override
    public int getCount() {
        // A null list gives no rows, so getItem and getView are never asked for one.
        return prescriptions == null ? 0 : prescriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return prescriptions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_prescription_select, parent, false);
            holder = new ViewHolder();
            holder.select = (ImageView) convertView.findViewById(R.id.iv_select);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sex = (TextView) convertView.findViewById(R.id.tv_sexy);
            holder.age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
            holder.detail = convertView.findViewById(R.id.tv_detail);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ConsultPrescriptionModel data = prescriptions.get(position);
        // Only the row whose position equals selectedPosition gets the filled box; with -1 every
        // row shows the empty one.
        holder.select.setImageResource(position == selectedPosition ? R.drawable.icon_selected_squ : R.drawable.icon_toselect_squ);
        holder.name.setText(data.getName());
        holder.sex.setText(data.getSexName());
        // Age is followed by 岁 (years), e.g. 35 shows as "35岁".
        holder.age.setText(data.getAge() + "岁");
        holder.time.setText(data.getSeeDate());
        holder.hospital.setText(data.getHospName());
        // Bound on every call, so a recycled row opens its current item.
        holder.detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDetailClickListener != null) {
                    onDetailClickListener.onDetailClick(data);
                }
            }
        });
        return convertView;
    }

    public interface OnDetailClickListener {
        void onDetailClick(ConsultPrescriptionModel data);
    }

    class ViewHolder {
        ImageView select;
        TextView name;
        TextView sex;
        TextView age;
        TextView time;
        TextView hospital;
        View detail;
    }
}
