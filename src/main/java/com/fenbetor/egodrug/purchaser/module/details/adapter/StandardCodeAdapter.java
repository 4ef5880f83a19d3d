/*
 * Shows standard code names as labels, with at most one of them highlighted as selected.
 * setSelectedPosition stores the index to highlight, and getView compares each row's position
 * against it. The new style appears once rows are bound again, for instance after
 * notifyDataSetChanged.
 */
package com.fenbetor.egodrug.purchaser.module.details.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.StandardCodeModel;

import java.util.List;

/**
 * 商家详情-标准码Adapter
 */
public class StandardCodeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * -1 matches no position, so nothing is highlighted until a selection is set; an index past
     * the end also highlights nothing.
     */
    private int selectedPosition = -1;

    private List<StandardCodeModel> items;


    public StandardCodeAdapter(Context context, List<StandardCodeModel> dataList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = dataList;
    }

    public void setSelectedPosition (int position) {
        selectedPosition = position;
    }

    @Override
    public int getCount() {
        // A null list is treated as empty.
        return (items == null) ? 0 : items.size();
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_shop_medicine_type, parent, false);
            holder.label = (TextView) convertView.findViewById(R.id.tv_item);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        StandardCodeModel data = items.get(position);

        if (data != null) {
            //将bean实体类中的数据设置到对应的组件中显示
            holder.label.setText(data.getName());
            // Each branch sets both the background and the text colour, so a recycled label never
            // keeps another row's style. Example: with selectedPosition 2, row 2 gets the green
            // border and green text, while rows 0, 1 and 3 get the gray ones.
            if(position == this.selectedPosition){
                holder.label.setBackgroundResource(R.drawable.shape_white_bg_green_boarder);
                holder.label.setTextColor(context.getResources().getColor(R.color.app_bg_green));
            }else{
                holder.label.setBackgroundResource(R.drawable.shape_corner_white_bg_gray_boarder);
                holder.label.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
            }

        }

        return convertView;
    }


    class ViewHolder {
        public TextView label;//标签
    }

}
