/*
 * Drives a drop-down filter list of plain strings with one highlighted row. setSelectedPosition
 * records the chosen index and asks the list to redraw. getView reuses recycled views through a
 * holder kept in the tag, and bindView sets each row's text and its selected or unselected
 * colours.
 */
package com.fenbetor.egodrug.purchaser.module.near.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;

import java.util.List;

/**
 * 下拉筛选列表适配器
 */
public class DropDownAdapter extends BaseAdapter {
    /**
     * Index of the highlighted row, starting at the first row. With -1, bindView leaves colours
     * untouched.
     */
    private int selectedPosition = 0;//选中的位置
    private Context context;
    private List<String> items;

    public DropDownAdapter(Context context, List<String> items) {
        this.context = context;
        // Keeps the caller's list itself, so getCount and the labels follow later changes to it.
        this.items = items;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        // Makes the list call getView again so every visible row picks up the new colours.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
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
        DropDownViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (DropDownViewHolder) convertView.getTag();
        } else {
            // Inflated without a parent, so the root's layout_ attributes from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_default_drop_down, null);
            viewHolder = new DropDownViewHolder(convertView);
            convertView.setTag(viewHolder);
        }

        bindView(position, viewHolder);
        return convertView;
    }

    private void bindView(int position, DropDownViewHolder viewHolder) {
        viewHolder.label.setText(items.get(position));
        if (selectedPosition != -1) {
            // Both branches set text colour and background, so a reused view drops the highlight
            // of the row it showed before.
            if (selectedPosition == position) {
                viewHolder.label.setTextColor(context.getResources().getColor(R.color.drop_down_selected));
                viewHolder.label.setBackgroundResource(R.color.check_bg);
            } else {
                viewHolder.label.setTextColor(context.getResources().getColor(R.color.drop_down_unselected));
                viewHolder.label.setBackgroundResource(R.color.white);
            }
        }
    }

    static class DropDownViewHolder {
        TextView label;

        DropDownViewHolder(View view) {
            label = (TextView) view.findViewById(R.id.text);
        }
    }
}
