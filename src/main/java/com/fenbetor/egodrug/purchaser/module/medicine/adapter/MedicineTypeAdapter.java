/*
 * Backs a list of medicine categories with one row per model and highlights one selected row.
 * Callers move the highlight with setSelectedPosition, which triggers a redraw. getView then
 * styles the matching row with a white background, green text and a visible indicator line. Every
 * other row gets a gray background, dark text and a hidden line. Rows are recycled through a view
 * holder kept in each row's tag.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.MedicineTypeModel;

import java.util.List;

public class MedicineTypeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<MedicineTypeModel> dataList;
    /**
     * Defaults to 0, so row 0 shows as selected until setSelectedPosition is called. A value
     * outside 0..count-1 leaves no row highlighted.
     */
    private int selectedPosition;
    private Context context;

    public MedicineTypeAdapter(Context context, List<MedicineTypeModel> dataList) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.dataList = dataList;
    }

    /**
     * <h1>设置选中行</h1>
     *
     * @param position 行号，从0开始
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Forces visible rows to rebind so the old highlight is cleared and the new one drawn.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so getView is never asked for a row.
        return dataList == null ? 0 : dataList.size();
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
        MedicineTypeViewHolder viewHolder = null;
        // Inflation and child lookups happen only for a fresh row; a recycled row takes its holder
        // back from the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_medicine_type_root, parent, false);
            viewHolder = new MedicineTypeViewHolder();
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.lineSelected = convertView.findViewById(R.id.line_selected);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MedicineTypeViewHolder) convertView.getTag();
        }

        MedicineTypeModel data = dataList.get(position);
        // A null entry leaves the name text untouched but still receives selection styling below.
        if (data != null) {
            viewHolder.tvName.setText(data.getMedicineClassName());
        }
        // Both branches set background, text colour and line visibility, because a recycled row
        // may still carry the styling of the previously selected row.
        if (position == selectedPosition) {
            viewHolder.tvName.setBackgroundResource(R.color.white);
            viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.app_bg_green));
            viewHolder.lineSelected.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tvName.setBackgroundResource(R.color.app_bg_gray);
            viewHolder.tvName.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
            viewHolder.lineSelected.setVisibility(View.GONE);
        }
        return convertView;
    }

    class MedicineTypeViewHolder {
        TextView tvName;
        View lineSelected;
    }

}
