/*
 * Lists electrocardiogram records. Each row shows the heart rate, the axis, interphase and
 * duration values, RV5, SV1, the exam result and the exam time. setData replaces the list and
 * redraws it, and getView binds rows through a recycled ViewHolder. The measured values are shown
 * exactly as the bean returns them, and only the time is reformatted.
 */
package com.fenbetor.egodrug.purchaser.module.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ElectrocarDiogramBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 心电图adapter
 */
public class ElectrocardiogramAdapter extends BaseAdapter {
    private Context context;
	/**
	 * Empty until setData runs, so getCount is zero; setData keeps the caller's list without
	 * copying and must not be given null.
	 */
	private List<ElectrocarDiogramBean> data = new ArrayList<>();
	private LayoutInflater inflater;

	public ElectrocardiogramAdapter(Context context) {
		inflater = LayoutInflater.from(context);
		this.context = context;
	}

	public void setData(List<ElectrocarDiogramBean> listed) {
		this.data = listed;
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
		// The twelve text views are looked up once, when the row is inflated, and kept in the tag;
		// a recycled row reuses them.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tablerow_electrocardiogram, parent, false);
			viewHolder = new ViewHolder();
            viewHolder.timeText = (TextView) convertView.findViewById(R.id.text_s);
            viewHolder.rateText = (TextView) convertView.findViewById(R.id.text_rate);
            viewHolder.pAxisText = (TextView) convertView.findViewById(R.id.text_pz);
            viewHolder.qrsAxisText = (TextView) convertView.findViewById(R.id.text_qrsz);
            viewHolder.tAxisText = (TextView) convertView.findViewById(R.id.text_tz);
            viewHolder.qrsIntervalText = (TextView) convertView.findViewById(R.id.text_qrsqj);
            viewHolder.qrsDurationText = (TextView) convertView.findViewById(R.id.text_sx);
            viewHolder.qtIntervalText = (TextView) convertView.findViewById(R.id.text_qt);
            viewHolder.qtcIntervalText = (TextView) convertView.findViewById(R.id.text_qtc);
            viewHolder.rv5Text = (TextView) convertView.findViewById(R.id.text_rv5);
            viewHolder.sv1Text = (TextView) convertView.findViewById(R.id.text_sv1);
            viewHolder.resultText = (TextView) convertView.findViewById(R.id.text_jieg);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

        // Every field is set in full on every call, so a recycled row never shows the previous
        // record's values.
        viewHolder.rateText.setText(data.get(position).getHeartRate());
        viewHolder.pAxisText.setText(data.get(position).getpAxis());
        viewHolder.qrsAxisText.setText(data.get(position).getQrsAxis());
        viewHolder.tAxisText.setText(data.get(position).gettAxis());
        viewHolder.qrsIntervalText.setText(data.get(position).getQrsInterphase());
        viewHolder.qrsDurationText.setText(data.get(position).getQrsDuration());
        viewHolder.qtIntervalText.setText(data.get(position).getQtInterphase());
        viewHolder.qtcIntervalText.setText(data.get(position).getQtcInterphase());
        viewHolder.rv5Text.setText(data.get(position).getRv5());
        viewHolder.sv1Text.setText(data.get(position).getSv1());
        viewHolder.resultText.setText(data.get(position).getExaresult());
        //时间转化
        String time = data.get(position).getExadate();
        // The exam time is expected as fourteen digits, yyyyMMddHHmmss, and is parsed with the
        // default locale and time zone.
        SimpleDateFormat parseFormat
                = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = null;
        try {
            // A null time is not parsed, and a parse failure is only logged, so in both cases date
            // stays null.
            date = time == null ? null : parseFormat.parse(time);
        } catch (ParseException e1) {

            e1.printStackTrace();
        }
        SimpleDateFormat displayFormat
                = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A missing or unreadable time is shown as an empty string rather than the raw text, as in
        // the blood pressure list but not the blood oxygen list.
        String result = date == null ? "" : displayFormat.format(date);
        viewHolder.timeText.setText(result);

		return convertView;
	}

	private final class ViewHolder {
        TextView timeText;
        TextView rateText;
        TextView pAxisText;
        TextView qrsAxisText;
        TextView tAxisText;
        TextView qrsIntervalText;
        TextView qrsDurationText;
        TextView qtIntervalText;
        TextView qtcIntervalText;
        TextView rv5Text;
        TextView sv1Text;
        TextView resultText;
	}
}
