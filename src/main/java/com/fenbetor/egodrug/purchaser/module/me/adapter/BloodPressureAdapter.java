/*
 * Lists blood pressure records. Each row shows systolic over diastolic pressure, the rate, the
 * mean, the exam result and the exam time. setData replaces the list and redraws it, and getView
 * binds each row through a recycled ViewHolder. Unlike the blood oxygen list, a missing or
 * unreadable time leaves the time field blank.
 */
package com.fenbetor.egodrug.purchaser.module.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.BloodPressureBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 血压adapter
 */
public class BloodPressureAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Empty until setData runs, so getCount returns zero; setData stores the caller's list as it
	 * is, without copying.
	 */
	private List<BloodPressureBean> data = new ArrayList<>();
	private LayoutInflater inflater;

	public BloodPressureAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}



	public void setData(List<BloodPressureBean> blood) {
		this.data = blood;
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
			convertView = inflater.inflate(R.layout.frag_blood, parent, false);
			viewHolder = new ViewHolder();
            viewHolder.bloodText = (TextView) convertView.findViewById(R.id.text_blood);
            viewHolder.severalText = (TextView) convertView.findViewById(R.id.text_several);
            viewHolder.averageText = (TextView) convertView.findViewById(R.id.text_average);
            viewHolder.stateText = (TextView) convertView.findViewById(R.id.text_state);
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.text_blod_time);
            convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
        // The values are joined as text and nothing is computed: sbp 120 and dbp 80 give
        // "120/80mmHg".
        viewHolder.bloodText.setText(data.get(position).getSbp() + "/"
                + data.get(position).getDbp() + "mmHg");
        // The rate gets the suffix 次/分 and the mean gets mmHg, both appended with no space.
        viewHolder.severalText
                .setText(data.get(position).getRate() + "次/分");
        viewHolder.averageText.setText(data.get(position).getMean()
                + "mmHg");
        viewHolder.stateText.setText(data.get(position).getExaresult());
        String time = data.get(position).getExadate();
        // This record type uses twelve digits, yyyyMMddHHmm, with no seconds, unlike the other
        // health lists here.
        SimpleDateFormat parseFormat
                = new SimpleDateFormat("yyyyMMddHHmm");
        Date date = null;
        try {
            // A null time skips parsing, and a parse failure is only logged, so in both cases date
            // stays null.
            date = time == null ? null : parseFormat.parse(time);
        } catch (ParseException e) {

            e.printStackTrace();
        }
        SimpleDateFormat displayFormat
                = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // A null date is shown as an empty string instead of the raw text.
        String result = date == null ? "" : displayFormat.format(date);
        viewHolder.timeText.setText(result);
		return convertView;
	}

	private final class ViewHolder {
        TextView bloodText;
        TextView severalText;
        TextView averageText;
        TextView stateText;
        TextView timeText;
	}
}
