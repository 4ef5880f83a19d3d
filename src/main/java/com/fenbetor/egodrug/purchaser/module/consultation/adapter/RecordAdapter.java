/*
 * Shows outpatient visit records, each with a formatted visit time, fee, record code and hospital
 * name, plus two buttons. The hosting context must implement RecordClickListener; the constructor
 * casts the context to it, and the buttons hand the row's record to it. Records are supplied later
 * through setRecords, and getCount reports zero until then.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.OutpatientHistory;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 	门诊处方单适配器
 */
public class RecordAdapter extends BaseAdapter{

	/**
	 * Formats the parsed time for display, with dashes between the date parts, a space, and a
	 * colon between hour and minute.
	 */
	private final SimpleDateFormat displayFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	/**
	 * Parses the visit date and time joined into one string: eight date digits followed by four
	 * time digits.
	 */
	private final SimpleDateFormat parseFormat = new SimpleDateFormat("yyyyMMddHHmm");
	
	private List<OutpatientHistory> records; 
	
	private LayoutInflater inflater;
	
	public interface RecordClickListener {
		void didClickFeelist(OutpatientHistory outpatientHistory);
		void didClickFeedetail(OutpatientHistory outpatientHistory);
	}

	private RecordClickListener listener;

	public RecordAdapter(Context context){
		inflater=LayoutInflater.from(context);
		// Throws ClassCastException if the context does not implement RecordClickListener, so the
		// adapter can only be built from such a host.
		listener=(RecordClickListener)context;
	}

	public List<OutpatientHistory> getRecords() {
		return records;
	}

	/**
	 * Only replaces the reference; the list view shows the new records after notifyDataSetChanged
	 * is called.
	 */
	public void setRecords(List<OutpatientHistory> records) {
		this.records = records;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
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
		ViewHolder viewHolder = null;
		if(convertView ==null){
			convertView = inflater.inflate(R.layout.tablerow_storerecord,parent,false);
			viewHolder = new ViewHolder();
			viewHolder.dateText = (TextView)convertView.findViewById(R.id.textView_order_date);
			viewHolder.orderIdText = (TextView)convertView.findViewById(R.id.textView_order_id);
			viewHolder.moneyText = (TextView)convertView.findViewById(R.id.textView_order_money);
			viewHolder.unitText = (TextView)convertView.findViewById(R.id.textView_order_unint);
			viewHolder.feeListButton = (Button)convertView.findViewById(R.id.button_list);
			viewHolder.detailButton = (Button)convertView.findViewById(R.id.button_detail);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// Declared final so the click handlers below can capture this row's record.
		final OutpatientHistory outpatientHistory = records.get(position);
		try {
			// A value that does not parse is printed and leaves the date blank, and the other
			// fields of the row are still bound.
			Date date = parseFormat.parse(outpatientHistory.getRegDate() + outpatientHistory.getRegTime());
			String dateString = displayFormat.format(date);
			viewHolder.dateText.setText(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
			viewHolder.dateText.setText("");
		}
		// The fee is turned into text by string concatenation, with no number format applied.
		viewHolder.moneyText.setText("" + outpatientHistory.getTotalFee());
		viewHolder.orderIdText.setText(outpatientHistory.getRegCode());
		viewHolder.unitText.setText(outpatientHistory.getHospName());
		// Both handlers are replaced on each bind, so a recycled row reports the record it now
		// shows.
		viewHolder.feeListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.didClickFeelist(outpatientHistory);
				}
			}
		});
		viewHolder.detailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.didClickFeedetail(outpatientHistory);
				}
			}
		});
		return convertView;
	}

	class ViewHolder{
      TextView dateText;
      TextView orderIdText;
	  TextView moneyText;
	  TextView unitText;
	  Button feeListButton;
	  Button detailButton;
	}
}
