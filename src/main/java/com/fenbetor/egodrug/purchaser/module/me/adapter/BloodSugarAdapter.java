/*
 * Lists blood sugar records with exam time, exam type and value, and marks a value outside its
 * range with an arrow and a text color. The range depends on the exam type. The name 空腹血糖 uses an
 * upper limit of 6.1, every other name uses 11.1, and both use a lower limit of 3.9. setData swaps
 * in a new list and redraws, and getView binds rows through a recycled ViewHolder.
 */
package com.fenbetor.egodrug.purchaser.module.me.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.BloodSugarBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 血糖adapter
 */
public class BloodSugarAdapter extends BaseAdapter {
    private Context context;
    /**
     * Empty until setData runs, so the list draws with no rows; the list passed in is kept by
     * reference.
     */
    private List<BloodSugarBean> data = new ArrayList<BloodSugarBean>();
    private LayoutInflater inflater;

    public BloodSugarAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setData(List<BloodSugarBean> data) {
        this.data = data;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {

        return data.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tablerow_bloodtang, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.recordText = (TextView) convertView
                    .findViewById(R.id.textView_jilu);
            viewHolder.typeText = (TextView) convertView
                    .findViewById(R.id.textView_leix);
            viewHolder.sugarText = (TextView) convertView
                    .findViewById(R.id.textView_tangzi);
            viewHolder.arrowImage = (ImageView) convertView
                    .findViewById(R.id.imageView_upper);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String time = data.get(position).getExadate();
        SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            // A null time is not parsed, and a parse failure is only logged, leaving date null.
            date = time != null ? parseFormat.parse(time) : null;
        } catch (ParseException e) {

            e.printStackTrace();
        }
        SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Unlike the blood pressure list, an unreadable or null time falls back to the raw text;
        // only a parsed date is rewritten as yyyy-MM-dd HH:mm:ss.
        String result = date != null ? displayFormat.format(date) : time;
        viewHolder.recordText.setText(result);
        viewHolder.typeText.setText(data.get(position).getExaname());
        // getBs must hold numeric text, because Float.parseFloat throws NumberFormatException
        // otherwise; the parsed value is used only for the range check, and the text is shown as
        // given.
        float value = Float.parseFloat(data.get(position).getBs());
        viewHolder.sugarText.setText(String.valueOf(data.get(position).getBs()));


        // getExaname must not be null, since equals is called on it. A value of 7.0 under 空腹血糖 is
        // above 6.1 and gets the up arrow and the high color, while the same value under any other
        // name falls between 3.9 and 11.1 and shows as normal.
        if (data.get(position).getExaname().equals("空腹血糖")) {
            if (value > 6.1) {
                viewHolder.arrowImage.setImageResource(R.drawable.icon_arrowup);
                viewHolder.arrowImage.setVisibility(View.VISIBLE);
                viewHolder.sugarText.setTextColor(Color.parseColor("#d13e0f"));
            } else if (value < 3.9) {
                viewHolder.arrowImage
                        .setImageResource(R.drawable.icon_arrowdown);
                viewHolder.arrowImage.setVisibility(View.VISIBLE);
                viewHolder.sugarText.setTextColor(Color.parseColor("#4a90e2"));
            } else {
                // Every branch sets both the color and the arrow, because a recycled row keeps the
                // previous record's color and arrow; INVISIBLE keeps the arrow's space so the
                // values stay aligned.
                viewHolder.sugarText.setTextColor(Color.parseColor("#4a4a4a"));
                viewHolder.arrowImage.setVisibility(View.INVISIBLE);
            }

        } else {
            // A value of exactly 11.1 is not above the limit and stays normal, while 11.2 gets the
            // up arrow and the high color.
            if (value > 11.1f) {
                viewHolder.arrowImage.setImageResource(R.drawable.icon_arrowup);
                viewHolder.arrowImage.setVisibility(View.VISIBLE);
                viewHolder.sugarText.setTextColor(Color.parseColor("#d13e0f"));
            } else if (value < 3.9) {
                viewHolder.arrowImage
                        .setImageResource(R.drawable.icon_arrowdown);
                viewHolder.arrowImage.setVisibility(View.VISIBLE);
                viewHolder.sugarText.setTextColor(Color.parseColor("#4a90e2"));
            } else {
                viewHolder.sugarText.setTextColor(Color.parseColor("#4a4a4a"));
                viewHolder.arrowImage.setVisibility(View.INVISIBLE);
            }

        }
        return convertView;
    }

    private class ViewHolder {
        TextView recordText;
        TextView typeText;
        TextView sugarText;
        ImageView arrowImage;
    }
}
