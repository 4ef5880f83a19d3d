/*
 * Lists consultation prescriptions, one row per entry showing the patient's name, sex, age, visit
 * time and hospital. getView reuses the row's PrescriptionViewHolder from the view tag, or
 * inflates and caches a new one, then binds the entry at that position. A null list counts as zero
 * rows. A visit time stored in full date-time form is cut down to its date.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ConsultPrescriptionModel;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 问诊处方的适配器
 */
public class PrescriptionAdapter extends BaseAdapter {

    /**
     * The first format parses the stored visit time and the second prints only its date part.
     */
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Context context;

    private LayoutInflater inflater;

    private List<ConsultPrescriptionModel> prescriptions;

    public PrescriptionAdapter(Context context, List<ConsultPrescriptionModel> dataList) {
        this.context = context;
        prescriptions = dataList;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return prescriptions == null ? 0 : prescriptions.size();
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
        PrescriptionViewHolder holder;
        // Inflation and view lookups happen only for new rows; a recycled row brings its holder in
        // the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_prescription_list, parent, false);
            holder = new PrescriptionViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.sex = (TextView) convertView.findViewById(R.id.tv_sexy);
            holder.age = (TextView) convertView.findViewById(R.id.tv_age);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.hospital = (TextView) convertView.findViewById(R.id.tv_hospital);
            convertView.setTag(holder);
        } else {
            holder = (PrescriptionViewHolder) convertView.getTag();
        }

        ConsultPrescriptionModel data = prescriptions.get(position);
        if (data != null) {
            holder.name.setText(data.getName());
            holder.sex.setText(data.getSexName());
            // Age gets the 岁 suffix, e.g. 30 gives "30岁".
            holder.age.setText(data.getAge() + "岁");
            // The raw time is set first, so it stays on screen when it isn't reformatted or
            // parsing fails.
            holder.time.setText(data.getSeeDate());
            holder.hospital.setText(data.getHospName());

            // 对于标准的时间，转换一下格式
            try {
                String oldTime = data.getSeeDate();
                // 19 is the length of a "yyyy-MM-dd HH:mm:ss" string (10 date characters, a space,
                // 8 time characters); only strings of that length are parsed and replaced by their
                // 10-character date, and any other length keeps the raw text.
                if (oldTime != null && oldTime.length() == 19) {
                    Date date = dateTimeFormat.parse(oldTime);
                    holder.time.setText(dateFormat.format(date));
                }
            } catch (ParseException e) {
                // A parse failure is only logged; the raw time set above remains.
                e.printStackTrace();
            }
        }

        return convertView;
    }

    class PrescriptionViewHolder {
        public TextView name;
        public TextView sex;
        public TextView age;
        public TextView time;
        public TextView hospital;
    }
}
