/*
 * Lists blood oxygen records as table rows showing the oxygen value, the rate and the exam time.
 * setData swaps in a new list and redraws. Until then the list is empty and getCount is zero.
 * getView reuses rows through a ViewHolder and rewrites the compact exam time in a readable form.
 */
package com.fenbetor.egodrug.purchaser.module.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.BloodOxygenBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 血氧adapter
 */
public class BloodOxygenAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty so the list can draw before setData is called; setData replaces this reference
     * without copying, so it must not be given null.
     */
    private List<BloodOxygenBean> data = new ArrayList<BloodOxygenBean>();

    private LayoutInflater inflater;

    public BloodOxygenAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setData(List<BloodOxygenBean> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.tablerow_bloodoxygen, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.percentText = (TextView) convertView.findViewById(R.id.textView_percent);
            viewHolder.rateText = (TextView) convertView.findViewById(R.id.textView_rate);
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.textView_tdate);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BloodOxygenBean object = data.get(position);
        viewHolder.percentText.setText(object.getOxygen());
        viewHolder.rateText.setText(object.getRate());
        String time = object.getExadate();
        // New formatters are made on each call and use the default locale and time zone; the time
        // is expected as yyyyMMddHHmmss and is shown as yyyy-MM-dd HH:mm:ss.
        SimpleDateFormat parseFormat
                = new SimpleDateFormat("yyyyMMddHHmmss");
        try {
            Date date = parseFormat.parse(time);
            SimpleDateFormat displayFormat
                    = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String showDateString = displayFormat.format(date);
            viewHolder.dateText.setText(showDateString);
        } catch (ParseException e) {
            // Text that does not begin with a valid date is shown as raw exam time text rather
            // than left blank.
            viewHolder.dateText.setText(time);
            e.printStackTrace();
        }

        return convertView;
    }

    private final class ViewHolder {
        TextView percentText;
        TextView rateText;
        TextView dateText;
    }
}
