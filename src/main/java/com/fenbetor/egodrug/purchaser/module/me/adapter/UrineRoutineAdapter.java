/*
 * Lists urine routine examinations as rows of result text and timestamp. setData swaps the backing
 * list and triggers a redraw; getView recycles rows through a holder and reformats each compact
 * date string for display.
 */
package com.fenbetor.egodrug.purchaser.module.me.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.UrineroutineBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class UrineRoutineAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Empty until setData; the list passed in is held by reference and must be non-null because
	 * getCount calls size on it.
	 */
	private List<UrineroutineBean> routineList = new ArrayList<UrineroutineBean>();
	
	public UrineRoutineAdapter(Context context){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}
	
	public void setData(List<UrineroutineBean> list){
		this.routineList = list;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return routineList.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed: getItem returns null and getItemId returns 0 for every position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		UrineRoutineViewHolder viewHolder = null;
		// Only the first inflation looks up the TextViews; later binds read them from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.tablerow_urineroutine, parent, false);

			viewHolder = new UrineRoutineViewHolder();
			viewHolder.resultText = (TextView)convertView.findViewById(R.id.textView_uri_result);
			viewHolder.dateText = (TextView)convertView.findViewById(R.id.textView_uri_date);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (UrineRoutineViewHolder)convertView.getTag();
		}
		UrineroutineBean object = routineList.get(position);
		// The result text is shown exactly as stored, with no formatting.
		viewHolder.resultText.setText(object.getExaresult());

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
			// Clearing keeps a recycled row from showing the date of the row it displayed before.
			viewHolder.dateText.setText("");
			e.printStackTrace();
		}
		
		return convertView;
	}

	private final class UrineRoutineViewHolder {
		TextView resultText;
		TextView dateText;
	}

}
