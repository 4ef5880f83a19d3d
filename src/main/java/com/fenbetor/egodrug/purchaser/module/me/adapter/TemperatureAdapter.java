/*
 * Displays body temperature readings as rows of value and timestamp, highlighting values outside a
 * normal band. setData swaps in a new list and redraws; getView parses each reading's value to
 * pick colour and arrow, then reformats its compact timestamp for display.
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
import com.fenbetor.egodrug.purchaser.model.TemperatureBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TemperatureAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Starts empty so getCount returns 0 before setData is called; setData keeps the caller's list
	 * reference.
	 */
	private List<TemperatureBean> temperatureList = new ArrayList<TemperatureBean>();
	
	public TemperatureAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	/**
	 * The list must be non-null, since getCount calls size on it directly.
	 */
	public void setData(List<TemperatureBean> list){
		this.temperatureList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return temperatureList.size();
	}

	@Override
	public Object getItem(int position) {
		// Rows are read only through temperatureList; getItem and getItemId return fixed
		// placeholders.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TemperatureViewHolder viewHolder = null;
		// Recycled rows reuse the TemperatureViewHolder from their tag; new ones inflate against
		// parent without attaching to it.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tablerow_temperature, parent, false);

			viewHolder = new TemperatureViewHolder();
			viewHolder.valueText = (TextView)convertView.findViewById(R.id.textView_tvalue);
			viewHolder.dateText = (TextView)convertView.findViewById(R.id.textView_tdate);
			viewHolder.arrowIcon = (ImageView)convertView.findViewById(R.id.imageView_updown);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (TemperatureViewHolder)convertView.getTag();
		}

		TemperatureBean object = temperatureList.get(position);
		// bt must be a numeric string, because Float.parseFloat throws NumberFormatException
		// otherwise and nothing here catches it; the raw string is what gets displayed.
		float value = Float.parseFloat(object.getBt());
		viewHolder.valueText.setText(object.getBt());
		// Above 37.7 shows red with an up arrow, e.g. 38.5; below 36.3 shows blue with a down
		// arrow, e.g. 35.9; values between use grey text.
		if(value > 37.7){
			viewHolder.valueText.setTextColor(Color.parseColor("#d13e0f"));
			viewHolder.arrowIcon.setImageResource(R.drawable.icon_arrowup);
			viewHolder.arrowIcon.setVisibility(View.VISIBLE);
		} else if(value < 36.3){
			viewHolder.valueText.setTextColor(Color.parseColor("#4a90e2"));
			viewHolder.arrowIcon.setImageResource(R.drawable.icon_arrowdown);
			viewHolder.arrowIcon.setVisibility(View.VISIBLE);
		} else {
			viewHolder.valueText.setTextColor(Color.parseColor("#4a4a4a"));
			// INVISIBLE rather than GONE keeps the arrow's space so values stay aligned across
			// rows.
			viewHolder.arrowIcon.setVisibility(View.INVISIBLE);
		}

		// Converts the 14-digit yyyyMMddHHmmss stamp to yyyy-MM-dd HH:mm:ss. If parsing fails, the
		// date text is cleared.
		SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date date = null;
		try {
			date = parseFormat.parse(object.getExadate());
			SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String showDateString = displayFormat.format(date);
			viewHolder.dateText.setText(showDateString);
		} catch (ParseException e) {
			// Clearing matters for recycled rows, which would otherwise keep the previous row's
			// date.
			viewHolder.dateText.setText("");
			e.printStackTrace();
		}
		
		return convertView;
	}

	private final class TemperatureViewHolder {
		TextView valueText;
		TextView dateText;
		ImageView arrowIcon;
	}

}
