/*
 * Lists nearby outlets in one of two row layouts chosen by a single flag. setShops swaps in a new
 * list and setMachineMode switches the layout. Both call notifyDataSetChanged so visible rows
 * rebind. getView inflates one row holding both the shop layout and the sell-machine layout,
 * caches the lookups in a holder, and shows one layout while hiding the other. Because of this, a
 * recycled row can change mode. showDistance formats metre distances for either layout, and the
 * last row hides its divider.
 */
package com.fenbetor.egodrug.purchaser.module.near.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.widget.imageview.CircleImageView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.module.details.adapter.ShopAdapter;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 附近门店
 */
public class NearShopAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before setShops. setShops stores the caller's list itself,
     * not a copy, and it must not be null because getCount calls size on it.
     */
    private List<ShopInfoBean> shops = new ArrayList<ShopInfoBean>();
    /**
     * Boxed flag. setMachineMode must get a non-null value, since getView unboxes it.
     */
    private Boolean machineMode = false;
    private Context context;
    /**
     * Two decimal places, so 1234 metres becomes 1.234 and then "1.23".
     */
    private DecimalFormat distanceFormat = new DecimalFormat("0.00");

    @Override
    public Object getItem(int i) {
        // Same as getShop, and position must be within the list.
        return getShop(i);
    }

    public NearShopAdapter(Context context) {
        this.context = context;
    }

    public void setMachineMode(Boolean machineMode) {
        this.machineMode = machineMode;
        // The mode applies to every row, and redrawing rebinds each visible one.
        notifyDataSetChanged();
    }

    public void setShops(List<ShopInfoBean> shops) {
        this.shops = shops;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return shops.size();
    }

    public ShopInfoBean getShop(int position) {
        return shops.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShopViewHolder holder;
        // The item is read before the view is prepared, so an out-of-range position throws before
        // any inflation.
        final ShopInfoBean shop = shops.get(position);
        if (convertView == null) {
            holder = new ShopViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated without a parent, so the root's layout_ attributes from the XML are not
            // applied.
            convertView = inflater.inflate(R.layout.tablerow_nearshop, null);
            holder.logo = (CircleImageView) convertView
                    .findViewById(R.id.imageView_shoplogo);
            holder.name = (TextView) convertView
                    .findViewById(R.id.textView_shopname);
            holder.feeSpec = (TextView) convertView.findViewById(R.id.tv_fee_spec);
            holder.ratingBar = (SimpleRatingBar) convertView.findViewById(R.id.rb_score);
            // 评分条只用于展示，拦截触摸
            holder.ratingBar.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            holder.scoreText = (TextView) convertView.findViewById(R.id.tv_score);

            holder.statusIcon = (ImageView) convertView
                    .findViewById(R.id.imageView_shopstatus);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
            holder.shopLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout_shop);
            holder.shopDistance = (TextView) convertView.findViewById(R.id.tv_shopdistance);
            holder.localLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rlyt_local);
            holder.medicareIcon = (ImageView) convertView
                    .findViewById(R.id.imageView_shopmedicinecard);
            holder.cookingIcon = (ImageView) convertView
                    .findViewById(R.id.imageView_shopcooking);
            holder.deliveryIcon = (ImageView) convertView
                    .findViewById(R.id.imageView_shopdelivery);
            holder.alldayIcon = (ImageView) convertView
                    .findViewById(R.id.imageView_shopallday);
            holder.distanceText = (TextView) convertView
                    .findViewById(R.id.textView_shopdistance);
            holder.divider = convertView.findViewById(R.id.v_divider);

            holder.sellMachineLayout = convertView.findViewById(R.id.lay_sell_machine);
            holder.sellMachineImage = (CircleImageView) convertView.findViewById(R.id.iv_sell_machine);
            holder.sellMachineName = (TextView) convertView.findViewById(R.id.tv_sell_machine_name);
            holder.sellMachineAddress = (TextView) convertView.findViewById(R.id.tv_sell_machine_address);
            holder.guideLayout = convertView.findViewById(R.id.lay_guide);
            holder.sellMachineTel = (TextView) convertView.findViewById(R.id.tv_sell_machine_tel_value);
            holder.sellMachineDistance = (TextView) convertView.findViewById(R.id.tv_sell_machine_distance);

            // The tag lets the else branch reuse the cached child views for a recycled row.
            convertView.setTag(holder);
        } else {
            holder = (ShopViewHolder) convertView.getTag();
        }

        // Each branch sets the visibility of shopLayout, sellMachineLayout and localLayout,
        // because a recycled view may last have shown the other mode.
        if (machineMode) {
            holder.shopLayout.setVisibility(View.GONE);
            holder.sellMachineLayout.setVisibility(View.VISIBLE);
            holder.localLayout.setVisibility(View.GONE);

            CachedImageLoader.getInstance().displayImage(shop.getLogoImg(), holder.sellMachineImage, ImageOptions.sellMachineOptions());
            holder.sellMachineName.setText(shop.getDeviceName());
            holder.sellMachineAddress.setText(shop.getShopAddress());
            // A fresh listener replaces the old one on every bind and captures this row's shop, so
            // a recycled row navigates to its current item. Navigation only runs when the context
            // is MainActivity, and otherwise the click does nothing.
            holder.guideLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context != null && context instanceof MainActivity) {
                        ((MainActivity) context).enterNavigation(shop.getDeviceName(), new LatLng(shop.getLat(), shop.getLng()));
                    }
                }
            });
            // An empty phone value hides the line, so no bare label is shown.
            if (!StringUtil2.isEmpty(shop.getTelphone())) {
                holder.sellMachineTel.setVisibility(View.VISIBLE);
                holder.sellMachineTel.setText("联系电话：" + shop.getTelphone());
            } else {
                holder.sellMachineTel.setVisibility(View.GONE);
            }
            showDistance(holder.sellMachineDistance, shop);
        } else {
            holder.localLayout.setVisibility(View.VISIBLE);
            holder.shopLayout.setVisibility(View.VISIBLE);
            holder.sellMachineLayout.setVisibility(View.GONE);
            String logopath = shop.getLogoImg();
            String currentLabel = (String) holder.logo.getTag(R.id.mark);
            holder.logo.setTag(R.id.mark, shop.getLogoImg());

            CachedImageLoader.getInstance().displayImage(shop.getLogoImg(), holder.logo, ImageOptions.noShopLogoOptions());
            holder.name.setText(shop.getName());

            ShopAdapter.bindDelivery(shop, holder.feeSpec);

            holder.ratingBar.setRating(shop.getCommentClassValue());
            // One decimal place, so 4.0 shows as "4.0". String.format uses the default locale, so
            // the decimal mark may differ between devices.
            holder.scoreText.setText(String.format("%.1f", shop.getCommentClassValue()));

            // Adds the four service flags. When all four are 0 the sum is 0: the distance goes to
            // shopDistance and the service strip set visible above is hidden again. Any non-zero
            // sum keeps the strip, and distanceText below carries the distance instead.
            int serviceFlagSum = shop.getIsMedicareCard() + shop.getIsDelivery() + shop.getIsAlldayopen() + shop.getIsDecoction();
            if (serviceFlagSum == 0) {
                holder.shopDistance.setVisibility(View.VISIBLE);
                showDistance(holder.shopDistance, shop);
                holder.localLayout.setVisibility(View.GONE);
            } else {
                holder.shopDistance.setVisibility(View.GONE);
                holder.localLayout.setVisibility(View.VISIBLE);
            }

            int openstatus = shop.getOpenStatus();
            // Only status 1 gets the open icon, and every other value gets the rest icon.
            if (openstatus == 1) {
                holder.statusIcon.setImageResource(R.drawable.icon_shopstatus);
            } else {
                holder.statusIcon.setImageResource(R.drawable.icon_rest);
            }

            if (shop.getIsMedicareCard() == 1) {
                holder.medicareIcon.setVisibility(View.VISIBLE);
            } else {
                holder.medicareIcon.setVisibility(View.GONE);
            }
            if (shop.getIsDelivery() == 1) {
                holder.deliveryIcon.setVisibility(View.VISIBLE);
            } else {
                holder.deliveryIcon.setVisibility(View.GONE);
            }
            if (shop.getIsAlldayopen() == 1) {
                holder.alldayIcon.setVisibility(View.VISIBLE);
            } else {
                holder.alldayIcon.setVisibility(View.GONE);
            }
            if (shop.getIsDecoction() == 1) {
                holder.cookingIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cookingIcon.setVisibility(View.GONE);
            }
            showDistance(holder.distanceText, shop);
        }

        // Visibility is set both ways because a recycled view may previously have been the last
        // row.
        if (position == shops.size() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    /**
     * Distance is whole metres. Values under 1000, including negatives, show as metres, so 850
     * becomes "850m". Larger values show as kilometres, so 2500 becomes "2.50km".
     */
    private void showDistance(TextView tv, ShopInfoBean shop) {
        int distance = shop.getDistance();
        String distanceStr;
        if (distance < 1000) {
            distanceStr = distance + "m";
        } else {
            // The 1.0f factor forces float division. Integer division would turn 2500 into 2 and
            // lose the fraction.
            float distanceKm = distance * 1.0f / 1000;
            distanceStr = distanceFormat.format(distanceKm) + "km";
        }
        tv.setText(distanceStr);
    }

    /**
     * Holds the views of both layouts so one cached set serves a row in either mode.
     */
    class ShopViewHolder {
        CircleImageView logo;
        TextView name;
        TextView feeSpec;
        SimpleRatingBar ratingBar;
        TextView scoreText;
        ImageView statusIcon;
        TextView priceText;
        TextView shopDistance;
        RelativeLayout shopLayout;
        ImageView medicareIcon;
        ImageView cookingIcon;
        ImageView deliveryIcon;
        ImageView alldayIcon;
        TextView distanceText;
        RelativeLayout localLayout;
        View divider;

        View sellMachineLayout;
        CircleImageView sellMachineImage;
        View guideLayout;
        TextView sellMachineName;
        TextView sellMachineAddress;
        TextView sellMachineTel;
        TextView sellMachineDistance;
    }
}
