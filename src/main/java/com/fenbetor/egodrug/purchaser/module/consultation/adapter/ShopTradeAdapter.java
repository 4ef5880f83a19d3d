/*
 * Shows trade messages as rows of time, title, trading unit and cash text. Tapping a row's detail
 * area opens StoreRecordActivity. getView binds each row from the list given to the constructor.
 * The click passes that row's trade time text to the activity as the startDate extra.
 */
package com.fenbetor.egodrug.purchaser.module.consultation.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.model.ShopTradeMessage;
import com.fenbetor.egodrug.purchaser.module.medicine.StoreRecordActivity;

import java.util.ArrayList;
import java.util.List;

public class ShopTradeAdapter extends BaseAdapter{
    /**
     * Replaced by the constructor's list, which must not be null because getCount reads its size
     * without a check.
     */
    private List<ShopTradeMessage> records = new ArrayList<ShopTradeMessage>();

    private LayoutInflater inflater=null;
    private Context context;

    @Override
    public Object getItem(int i) {
        // Returns the message at that index through getRecord; an index out of range makes the
        // list throw.
        return getRecord(i);
    }

    public ShopTradeAdapter(Context context,List<ShopTradeMessage> records){
        this.context = context;
        // Gives the same inflater that LayoutInflater.from would return, obtained through the
        // system service.
        this.inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.records=records;
    }


    @Override
    public int getCount() {
        return records.size();
    }

    public ShopTradeMessage getRecord(int position){
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Declared final so the click handler below can capture this row's message.
        final ShopTradeMessage msg=records.get(position);
        ViewHolder taskHolder ;
        if(convertView==null){
            taskHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.tablerow_shopping, null);
            taskHolder.layout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_record);
            taskHolder.timeText = (TextView) convertView.findViewById(R.id.textView_time);
            taskHolder.titleText= (TextView) convertView.findViewById(R.id.textView_title);
            taskHolder.dateText = (TextView) convertView.findViewById(R.id.textView_shopdate);
            taskHolder.unitText = (TextView) convertView.findViewById(R.id.textView_shopunit);
            taskHolder.msgText = (TextView) convertView.findViewById(R.id.textView_msg);
            taskHolder.detailLayout = convertView.findViewById(R.id.lay_detail);
            convertView.setTag(taskHolder);
        }else{
            taskHolder=(ViewHolder)convertView.getTag();
        }

         // The same time text fills both the time view and the date view.
         String time=msg.getTradeTimeMsg();
        taskHolder.timeText.setText(time);
        taskHolder.dateText.setText(time);
        taskHolder.titleText.setText(msg.getTitleMsg());
        taskHolder.unitText.setText(msg.getTradeUnitMsg());
        taskHolder.msgText.setText(msg.getTradeCashMsg());
        // The listener is replaced on each bind, so a recycled row opens records for the message
        // it now shows.
        taskHolder.detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, StoreRecordActivity.class);
                // The extra holds the raw trade time text under the key startDate, not a parsed
                // date.
                intent.putExtra("startDate", msg.getTradeTimeMsg());
                context.startActivity(intent);
            }
        });
        return convertView;
    }

    class ViewHolder{
        RelativeLayout layout;
        TextView titleText;
        TextView timeText;
        TextView dateText;
        TextView unitText;
        TextView msgText;
        View detailLayout;
    }
}
