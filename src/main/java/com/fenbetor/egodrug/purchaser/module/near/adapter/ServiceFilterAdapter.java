/*
 * Builds a list of service filter rows, each with a label, an icon and a toggle. The row position
 * picks the icon and the message code. When a toggle changes, its listener sends a Message to the
 * Handler given at construction, with the code in what and the checked state in obj. Positions 0
 * to 4 get an icon and a listener, and other positions get only their label. The receiving
 * handler, not this adapter, keeps track of which filters are on.
 */
package com.fenbetor.egodrug.purchaser.module.near.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fenbetor.egodrug.purchaser.R;

import java.util.List;

/**
 * 服务筛选适配器
 */
public class ServiceFilterAdapter extends BaseAdapter {
    private int selectedPosition = 0;//选中的位置
    private Context context;
    private List<String> items;
    /**
     * May be null, in which case toggling sends nothing.
     */
    private Handler handler;

    public ServiceFilterAdapter(Context context, Handler handler, List<String> items) {
        this.context = context;
        // Keeps the caller's list itself, so the row count follows later changes to it.
        this.items = items;
        this.handler = handler;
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
        FilterViewHolder viewHolder;
        if (convertView != null) {
            viewHolder = (FilterViewHolder) convertView.getTag();
        } else {
            // Inflated without a parent, so the root's layout_ attributes from the XML are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_constellation_layout, null);
            viewHolder = new FilterViewHolder(convertView);
            // The tag lets a recycled view reuse its holder instead of looking the children up
            // again.
            convertView.setTag(viewHolder);
        }

        bindView(position, viewHolder);
        return convertView;
    }

    // 每个开关切换时把选中状态以对应的消息码发给 handler
    private void bindView(final int position, FilterViewHolder viewHolder) {
        viewHolder.label.setText(items.get(position));
        // Each position sends its own code: 0 sends 33, 1 sends 34, 2 sends 35, 3 sends 30 and 4
        // sends 36, and the handler must match these values. A position of 5 or more reaches
        // default, which leaves the icon and listener as the view already had them.
        switch (position) {
            case 0:
                // Decodes a new Bitmap from the resource on every bind, with no caching.
                Bitmap medicareIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.medicinecard);
                viewHolder.icon.setImageBitmap(medicareIcon);
                // Setting a listener replaces any earlier one, so a recycled toggle reports with
                // the code for the position it now shows.
                viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (handler != null) {
                            // obj holds the autoboxed Boolean, so the receiver reads the checked
                            // state by casting obj.
                            Message msg = new Message();
                            msg.what = 33;
                            msg.obj = isChecked;
                            // onCheckedChanged fires for programmatic setChecked calls as well as
                            // taps, and each change queues one message to the handler's thread.
                            handler.sendMessage(msg);
                        }
                    }
                });
                break;
            case 1:
                Bitmap decoctionIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_decoction);
                viewHolder.icon.setImageBitmap(decoctionIcon);
                viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (handler != null) {
                            Message msg = new Message();
                            msg.what = 34;
                            msg.obj = isChecked;
                            handler.sendMessage(msg);
                        }
                    }
                });
                break;
            case 2:
                Bitmap allDayIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.allday);
                viewHolder.icon.setImageBitmap(allDayIcon);
                viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (handler != null) {
                            Message msg = new Message();
                            msg.what = 35;
                            msg.obj = isChecked;
                            handler.sendMessage(msg);
                        }
                    }
                });
                break;

            case 3:
                Bitmap deliveryIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_delivery);
                viewHolder.icon.setImageBitmap(deliveryIcon);
                viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (handler != null) {
                            Message msg = new Message();
                            // This position sends 30, which breaks the 33 to 36 sequence used by
                            // the other rows.
                            msg.what = 30;
                            msg.obj = isChecked;
                            handler.sendMessage(msg);
                        }
                    }
                });
                break;

            case 4:
                Bitmap couponIcon = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_coupon);
                viewHolder.icon.setImageBitmap(couponIcon);
                viewHolder.toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (handler != null) {
                            Message msg = new Message();
                            msg.what = 36;
                            msg.obj = isChecked;
                            handler.sendMessage(msg);
                        }
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Caches the three child views found once when the row is inflated.
     */
    static class FilterViewHolder {
        ToggleButton toggle;
        ImageView icon;
        TextView label;

        FilterViewHolder(View view) {
            toggle = (ToggleButton) view.findViewById(R.id.togg);
            icon = (ImageView) view.findViewById(R.id.text_image);
            label = (TextView) view.findViewById(R.id.text);
        }
    }
}
