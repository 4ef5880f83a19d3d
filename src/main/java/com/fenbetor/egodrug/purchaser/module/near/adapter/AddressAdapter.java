/*
 * Builds the list rows for a set of delivery addresses. The constructor copies the given entries
 * into the adapter's own list. getView inflates a row layout only when no recycled view is offered
 * and stores the looked-up child views in a holder kept as the view's tag, so recycled rows skip
 * the lookups. Each row then shows the consignee name, phone number, a default badge and the
 * joined address.
 */
package com.fenbetor.egodrug.purchaser.module.near.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 我的收货地址适配器
 *
 */
public class AddressAdapter extends BaseAdapter {
    private int selectedPosition = 0;// 选中的位置
    private LayoutInflater inflater;
    /**
     * The adapter owns this list. Adding to or removing from the caller's list later does not
     * change what is shown.
     */
    private List<AddressBean> addresses = new ArrayList<AddressBean>();
    private Context context;
    /**
     * Shared across getView calls, but each call reassigns it first, either to a new holder or to
     * the recycled view's tag.
     */
    AddressViewHolder holder = null;
    public AddressAdapter(Context context, List<AddressBean> addressList) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        // addressList must not be null, because addAll on null throws.
        addresses.addAll(addressList);
    }

    public int getCount() {
        return addresses.size();
    }


    public Object getItem(int position) {
        return addresses.get(position);
    }

    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false gives the row layout params suited to the
            // list while leaving the list to attach the row itself.
            convertView = inflater.inflate(R.layout.frag_address_map, parent, false);
            holder = new AddressViewHolder();


            holder.layout = (LinearLayout)convertView.findViewById(R.id.lai_layout);
            holder.checkIcon = (ImageView)convertView.findViewById(R.id.xuanz);//选择按钮
            holder.nameText = (TextView) convertView
                    .findViewById(R.id.text_address_user);//名字
            holder.defaultIcon = (ImageView)convertView.findViewById(R.id.text_address_mor);
            holder.phoneText = (TextView) convertView
                    .findViewById(R.id.text_address_phone);//电话
            holder.addressText = (TextView) convertView
                    .findViewById(R.id.text_address_address);//地址


            // The tag carries the holder so the else branch can reuse it when this view comes back
            // recycled.
            convertView.setTag(holder);
        } else {
            holder = (AddressViewHolder) convertView.getTag();
        }

        final AddressBean bean = addresses.get(position);
        holder.nameText.setText(addresses.get(position).getConsigneeName());
        // Any value other than "0", for example "1", shows the badge. Both branches set visibility
        // so a recycled row never keeps the previous row's badge.
        if (addresses.get(position).getIsDefaultAddr().equals("0")){
            holder.defaultIcon.setVisibility(View.GONE);
        }else {
            holder.defaultIcon.setVisibility(View.VISIBLE);
        }
        holder.phoneText.setText(addresses.get(position).getConsigneePhone());
        // The two parts are joined with no separator, so "Area " plus "12 Road" gives "Area 12
        // Road".
        holder.addressText.setText(addresses.get(position).getComponentAddr() + addresses.get(position).getStreetAddr());
        return convertView;
    }

    /**
     * Caches the row's child views found once at inflation.
     */
    private final class AddressViewHolder{
        LinearLayout layout;

        ImageView checkIcon;
        TextView nameText;
        ImageView defaultIcon;
        TextView phoneText;
        TextView addressText;
    }
}
