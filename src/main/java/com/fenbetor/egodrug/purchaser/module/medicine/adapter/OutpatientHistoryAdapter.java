/*
 * Lists outpatient prescription records. Each row shows the diagnosis name, prescription date,
 * hospital, consultation time, and a status line that joins the number of shop offers with a
 * status name. Two date strings are reformatted for display. A 14-character compact prescription
 * date becomes a day-only date, and a 19-character creation timestamp is cut to minutes. Rows are
 * recycled through a ViewHolder kept in the view tag.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.OutpatientInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OutpatientHistoryAdapter extends BaseAdapter{

    private Context context;
    private LayoutInflater inflater;
    private List<OutpatientInfo> prescriptions;

    public OutpatientHistoryAdapter(Context context, List<OutpatientInfo> dataList) {
        this.context = context;
        this.prescriptions = dataList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows.
        return prescriptions==null ? 0 : prescriptions.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            // With no recycled row, a new one is inflated with attachToRoot false and its five
            // text views are cached in a holder stored as the tag.
            convertView = inflater.inflate(R.layout.item_history_prescription,parent,false);
            holder.description = (TextView) convertView.findViewById(R.id.tv_pres_desc);
            holder.time = (TextView) convertView.findViewById(R.id.tv_pres_time);
            holder.hospital= (TextView) convertView.findViewById(R.id.tv_pres_hospital);
            holder.consultTime= (TextView) convertView.findViewById(R.id.tv_consult_time);
            holder.status= (TextView) convertView.findViewById(R.id.tv_pres_status);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        OutpatientInfo data = prescriptions.get(position);
        if(data != null){
            holder.description.setText(data.getIcdName());

            // Both formatters use the default locale and time zone. Because parsing and formatting
            // use the same zone, the calendar day in the input is the day shown.
            SimpleDateFormat oldSdf=new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat newSdf=new SimpleDateFormat("yyyy-MM-dd");
            // Cleared first, so a recycled row shows nothing when the date is null, has the wrong
            // length or fails to parse. A 14-character value in yyyyMMddHHmmss form is shown as
            // yyyy-MM-dd.
            holder.time.setText("");
            try {
                String oldTime = data.getPrescriptionDate();
                // The length check skips parsing for values that cannot match the 14-character
                // pattern.
                if(oldTime!=null && oldTime.length()==14){
                    Date date = oldSdf.parse(oldTime);
                    holder.time.setText(newSdf.format(date));
                }
            } catch (ParseException e) {
                // On a parse failure the stack trace is printed and the cleared text stays.
                e.printStackTrace();
            }
            holder.hospital.setText(data.getHospName());
            // a full "yyyy-MM-dd HH:mm:ss" timestamp is shown without its seconds
            if(data.getCreateDate() != null && data.getCreateDate().length()==19){
                holder.consultTime.setText(data.getCreateDate().substring(0,16));
            }else{
                // Other lengths pass through unchanged. A null value is shown by TextView as empty
                // text.
                holder.consultTime.setText(data.getCreateDate());
            }
            // A null offer count is shown as 0. The status name is concatenated as it is, so a
            // null name appears as the text "null". For example, 3 offers give the count 3, then
            // the fixed label and comma, then the status name.
            int shopOfferNum = (data.getShopOfferNum()!=null)? data.getShopOfferNum():0;
            String status= data.getStatusName();
            holder.status.setText(shopOfferNum + "家报价，" + status);
        }
        return convertView;
    }

    /**
     * Caches the five text views of one inflated row.
     */
    class ViewHolder{
        public TextView description;
        public TextView time;
        public TextView hospital;
        public TextView consultTime;
        public TextView status;
    }
}
