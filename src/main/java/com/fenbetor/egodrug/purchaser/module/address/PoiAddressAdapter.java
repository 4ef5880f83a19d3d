/*
 * Adapts a list of Baidu map search points of interest for a list view, one row per point showing
 * its name and address. The list is swapped in through setPois, which tells the view to re-query
 * getCount and getView. Rows are recycled through a ViewHolder stored as the view's tag. The first
 * row is styled differently from the others, with its own icon, title color and a bracketed prefix
 * before the name.
 */
package com.fenbetor.egodrug.purchaser.module.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.fenbetor.egodrug.purchaser.R;

import java.util.List;

public class PoiAddressAdapter extends BaseAdapter{

    /**
     * Held by reference as passed to setPois and null until then; getCount treats null as an empty
     * list.
     */
    private List<PoiInfo> pois;
    private Context context;
    private LayoutInflater inflater;


    @Override
    public Object getItem(int i) {
        return getPoi(i);
    }

    public PoiAddressAdapter(Context context){
        this.context=context;
        this.inflater=LayoutInflater.from(context);
    }

    /**
     * Passing null empties the list, because getCount then returns 0.
     */
    public void setPois(List<PoiInfo> pois){
        this.pois =pois;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pois ==null?0: pois.size();
    }

    /**
     * Indexes straight into the list, so callers must pass a position below getCount; getItem
     * returns the same object.
     */
    public PoiInfo getPoi(int pos){
        return pois.get(pos);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a freshly inflated row looks up its child views; a recycled row reuses the holder
        // saved in its tag.
        if (convertView==null){
            convertView = inflater.inflate(R.layout.tablerow_address,parent,false);
            holder = new ViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.imageView_loc);
            holder.titleView = (TextView) convertView.findViewById(R.id.textView_loc_title);
            holder.detailView = (TextView) convertView.findViewById(R.id.textView_loc_detail);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        PoiInfo info = pois.get(position);
        // Both branches set icon, color and text, because a recycled view still carries the
        // styling of whatever row it last showed.
        if (position==0){
            holder.iconView.setImageResource(R.drawable.icon_ask_green);
            holder.titleView.setTextColor(0xFF27AE5F);
            holder.titleView.setText("[推荐位置]"+info.name);
        }else{
            holder.iconView.setImageResource(R.drawable.icon_ask);
            holder.titleView.setTextColor(0xFF4A4A4A);
            holder.titleView.setText(info.name);
        }
        holder.detailView.setText(info.address);
        return convertView;
    }

    private final class ViewHolder{
        TextView titleView;
        ImageView iconView;
        TextView detailView;
    }
}
