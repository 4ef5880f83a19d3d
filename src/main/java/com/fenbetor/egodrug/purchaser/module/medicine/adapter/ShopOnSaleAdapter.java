/*
 * Lists shops that carry a medicine. Each row shows logo, device name, address, remaining stock
 * and distance, plus a guide area that starts map navigation to the shop's coordinates. setShops
 * replaces the data as a whole and refreshes the list. The installed map app count picks the
 * navigation route. With none, a toast appears; with one, that app opens directly; with more, a
 * two-option action sheet appears. The sheet is held in a field so a tap while it is showing does
 * not open a second one.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.util.LatLng;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.MapAppUtils;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.imageview.CircleImageView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ShopOnSaleAdapter extends BaseAdapter {
    /**
     * Starts as an empty list so getCount works before setShops is called. getCount does not check
     * for null, so setShops needs a non-null list.
     */
    private List<ShopInfoBean> shops = new ArrayList<ShopInfoBean>();

    private Context context;
    /**
     * The last action sheet built. A new one is created only when this is null or no longer
     * showing.
     */
    private AlertView mAlertView;

    public ShopOnSaleAdapter(Context context) {
        this.context = context;
    }

    public void setShops(List<ShopInfoBean> newShops) {
        this.shops = newShops;
        // Makes the list read getCount again and rebind the rows on screen.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.shops.size();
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
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the root's layout_* attributes from the XML are not
            // applied and the list supplies its default layout params.
            convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                    R.layout.tablerow_machine_onsalemedicine, null);
            holder.logo = (CircleImageView) convertView.findViewById(R.id.iv_sell_machine);
            holder.name = (TextView) convertView.findViewById(R.id.tv_sell_machine_name);
            holder.address = (TextView) convertView.findViewById(R.id.tv_sell_machine_address);
            holder.guideLayout = convertView.findViewById(R.id.lay_guide);
            holder.stock = (TextView) convertView.findViewById(R.id.tv_sell_machine_stock);
            holder.distance = (TextView) convertView.findViewById(R.id.tv_sell_machine_distance);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Declared final so the click listener can capture it. A new listener on every bind ties
        // the guide area to the shop now shown.
        final ShopInfoBean shop = shops.get(position);
        CachedImageLoader.getInstance().displayImage(shop.getLogoImg(), holder.logo, ImageOptions.sellMachineOptions());

        holder.name.setText(shop.getDeviceName());

        holder.address.setText(shop.getShopAddress());

        holder.guideLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shop's latitude and longitude become the destination, and its address is
                // passed as the destination label.
                navigateTo(new LatLng(shop.getLat(), shop.getLng()), shop.getShopAddress());
            }
        });

        holder.stock.setText("库存:" + shop.getGoodsAisleRemainder());

        showDistance(holder.distance, shop);

        return convertView;
    }

    private void navigateTo(LatLng descLatLng, final String desc) {
        // The installed map app count picks the path: zero or less shows a toast, one opens that
        // app, and two or more offer a choice.
        int appCount = MapAppUtils.getInstalledMapAppCount();
        final double toLat = descLatLng.latitude;
        final double toLng = descLatLng.longitude;
        if (appCount <= 0) {
            ToastUtil.showToastContent("请先安装地图");
        } else if (appCount == 1) {
            MapAppUtils.openInstalledMapNavigation(context, toLat, toLng, desc);
        } else {
            // A sheet is built only when none exists or the previous one is closed. This stops
            // repeated taps from stacking sheets.
            if (mAlertView == null || !mAlertView.isShowing()) {
                mAlertView = new AlertView(null, null, "取消", null, new String[]{"使用百度地图导航", "使用高德地图导航"}, context, AlertView.Style.ActionSheet, new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Positions 0 and 1 follow the order of the option array, and each starts
                        // navigation in the matching map app. Any other position does nothing.
                        switch (position) {
                            case 0:
                                MapAppUtils.openBaiduNavigation(context, toLat, toLng, desc);
                                break;
                            case 1:
                                MapAppUtils.openGaodeNavigation(context, toLat, toLng, desc);
                                break;
                        }
                    }
                });
                mAlertView.show();
            }
        }
    }

    /**
     * Distances under 1000 are shown as whole metres, and larger ones as kilometres with two
     * decimals. For example, 850 gives "850m", 1234 gives 1.234 and so "1.23km", and 1500 gives
     * "1.50km".
     */
    private void showDistance(TextView tv, ShopInfoBean bean) {
        int distanceInt = bean.getDistance();
        String result = "";
        if (distanceInt < 1000) {
            result += distanceInt + "m";
        } else {
            float disKmFloat = distanceInt * 1.0f / 1000;
            DecimalFormat df = new DecimalFormat("0.00");
            result += df.format(disKmFloat) + "km";
        }

        tv.setText(result);
    }

    /**
     * Holds the child views of one inflated shop row, set as its tag so lookups run once per
     * inflated row.
     */
    class ViewHolder {
        CircleImageView logo;
        TextView name;
        TextView address;
        View guideLayout;
        TextView stock;
        TextView distance;
    }
}
