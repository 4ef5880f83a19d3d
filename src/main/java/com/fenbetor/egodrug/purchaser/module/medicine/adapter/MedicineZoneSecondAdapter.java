/*
 * Lists second-level medicine zone categories as text rows and shows a selection marker on entries
 * whose model is flagged as checked. Selection is read from the models on each bind, so a caller
 * flips the flags and refreshes the adapter to move the marker.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MedicineZoneChildModel;

import java.util.List;

public class MedicineZoneSecondAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private List<MedicineZoneChildModel> zoneClasses;
    public MedicineZoneSecondAdapter(Context context, List<MedicineZoneChildModel> dataList){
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
            // With no recycled row, a new one is inflated with attachToRoot false. The text view
            // and marker view are cached in a holder stored as the tag.
            convertView = inflater.inflate(R.layout.item_home_medicine_type_second,parent,false);
            holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
            holder.selectedView = convertView.findViewById(R.id.v_selected);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        MedicineZoneChildModel data = zoneClasses.get(position);
        if(data!=null){
            holder.typeText.setText(data.getMedicineZoneClassName());
            // Both states are set explicitly, so a recycled row drops a marker left from a checked
            // entry. GONE also removes the marker from the layout instead of just hiding it.
            if(data.isCheck()){
                holder.selectedView.setVisibility(View.VISIBLE);
            }else{
                holder.selectedView.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Caches the text and marker views of one inflated row.
     */
    class ViewHolder{
        public TextView typeText;
        public View selectedView;
    }

}
