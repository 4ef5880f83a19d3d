/*
 * Lists records, each row showing a clearing date, hospital name, reg code and total fee, with two
 * buttons that open other screens for that record. The list is given once to the constructor and
 * kept by reference. getView binds a recycled ViewHolder row and attaches a ButtonClickListener
 * holding the row position to both buttons. onClick reads the record's reg code at that position
 * and starts the screen chosen by the button id.
 */
package com.fenbetor.egodrug.purchaser.module.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.QueryPharmacy;
import com.fenbetor.egodrug.purchaser.module.me.DetailedActivity;
import com.fenbetor.egodrug.purchaser.module.me.OutpatientActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class QueryPharmacyAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * Kept by reference, not copied, and must not be null, since getCount reads its size.
	 */
	private List<QueryPharmacy> pharmacies;

	public QueryPharmacyAdapter(Context context, List<QueryPharmacy> pharmacies) {

		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.pharmacies = pharmacies;
	}

	@Override
	public int getCount() {
		return pharmacies.size();
	}

	@Override
	public Object getItem(int position) {

		return pharmacies.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// The views are looked up once for each inflated row and kept in the tag; later calls
			// reuse them.
			convertView = inflater.inflate(R.layout.frag_listview_layout, parent, false);
			viewHolder = new ViewHolder();
            viewHolder.dateText = (TextView) convertView.findViewById(R.id.text_card_name);
            viewHolder.hospitalText = (TextView) convertView.findViewById(R.id.text_spoint_Insurance);
			viewHolder.regCodeText = (TextView) convertView.findViewById(R.id.text_security_bill);
            viewHolder.feeText = (TextView) convertView.findViewById(R.id.text_care_balance);
			viewHolder.costButton=(Button)convertView.findViewById(R.id.button_cost);
			viewHolder.detailedButton=(Button)convertView.findViewById(R.id.button_detailed);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// Both buttons share one listener type, and onClick picks the action by the clicked
		// view's id. Bound on every call, so a recycled row opens its current record.
		viewHolder.costButton.setOnClickListener(new ButtonClickListener(position));
		viewHolder.detailedButton.setOnClickListener(new ButtonClickListener(position));		//处理时间
		// The clearing date is expected as yyyyMMdd and is shown as yyyy-MM-dd. If parsing fails,
		// the raw clearing date text is shown instead.
		String time = pharmacies.get(position).getClearingDate();
		SimpleDateFormat parseFormat
				= new SimpleDateFormat("yyyyMMdd");
		try {
			// parse reads from the start of the text, so a value that begins with eight valid
			// digits parses even with text after them; text that does not begin with a date throws
			// ParseException.
			Date date = parseFormat.parse(time);
			SimpleDateFormat displayFormat
					= new SimpleDateFormat("yyyy-MM-dd");
			String result = displayFormat.format(date);
			viewHolder.dateText.setText(result);
		} catch (ParseException e) {
			viewHolder.dateText.setText(time);
			e.printStackTrace();
		}
		viewHolder.hospitalText.setText(pharmacies.get(position).getHospName());
		viewHolder.regCodeText.setText(pharmacies.get(position).getRegCode());
		viewHolder.feeText.setText(pharmacies.get(position).getTotalFee());
		return convertView;
	}

	/**
	 * Holds only the position, so onClick reads the record from the list at tap time; the list
	 * must still hold that position then.
	 */
	class ButtonClickListener implements View.OnClickListener {
		private int position;
		ButtonClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			// Both buttons send the record's reg code under different extra keys: username1 for
			// OutpatientActivity and username2 for DetailedActivity. A click from any other view
			// id does nothing.
			switch (v.getId()){
			case R.id.button_cost:
				Intent cost = new Intent();
				cost.setClass(context,OutpatientActivity.class);
				cost.putExtra("username1",pharmacies.get(position).getRegCode());
				context.startActivity(cost);
				break;
				case R.id.button_detailed:
					Intent detailed = new Intent();
					detailed.setClass(context,DetailedActivity.class);
					detailed.putExtra("username2",pharmacies.get(position).getRegCode());
					context.startActivity(detailed);
					break;
			}
		}
	}
	private final class ViewHolder {
		TextView dateText;
		TextView hospitalText;
		TextView regCodeText;
		TextView feeText;
		Button costButton;
		Button detailedButton;
	}
}
