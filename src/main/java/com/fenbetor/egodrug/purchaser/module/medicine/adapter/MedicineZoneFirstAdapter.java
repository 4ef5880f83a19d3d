/*
 * Shows the first-level medicine zone categories as rounded labels and styles each one from its
 * model's check flag. Checked entries get a green fill and border with white text; unchecked ones
 * get a white fill, a line-coloured border and dark text. Selection state lives only in the
 * models, and the adapter never changes it. A caller changes the flags and refreshes the adapter
 * to restyle the labels.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MedicineZoneChildModel;

import java.util.List;

public class MedicineZoneFirstAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<MedicineZoneChildModel> zoneClasses;
    public MedicineZoneFirstAdapter(Context context, List<MedicineZoneChildModel> dataList){
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.zoneClasses = dataList;
    }
    @Override
    public int getCount() {
        // A null list reports zero rows.
        return zoneClasses==null ? 0 : zoneClasses.size();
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
        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            // With no recycled row, a new one is inflated with attachToRoot false and its label is
            // cached in a holder stored as the tag.
            convertView = inflater.inflate(R.layout.item_home_medicine_type_first,parent,false);
            holder.typeText = (RoundTextView) convertView.findViewById(R.id.tv_type);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        MedicineZoneChildModel data = zoneClasses.get(position);
        // A null element skips binding for this row.
        if(data!=null){
            holder.typeText.setText(data.getMedicineZoneClassName());
            // Both branches set the background, stroke and text colour, so a recycled label never
            // keeps the colours of the other state. Background and stroke go through getDelegate,
            // while the text colour is set on the view itself.
            if(data.isCheck()){
                holder.typeText.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.app_bg_green));
                holder.typeText.getDelegate().setStrokeColor(context.getResources().getColor(R.color.app_bg_green));
                holder.typeText.setTextColor(context.getResources().getColor(R.color.white));
            }else{
                holder.typeText.getDelegate().setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.typeText.getDelegate().setStrokeColor(context.getResources().getColor(R.color.app_bg_line));
                holder.typeText.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
            }
        }

        return convertView;
    }

    /**
     * Caches the single label view of an inflated row.
     */
    class ViewHolder{
        public RoundTextView typeText;
    }

}
