/*
 * Renders shop coupons as rows of one layout for three screens, picked by the type given at
 * construction. getView inflates or reuses a row and keeps its child views in a ViewHolder tag. It
 * then fills in the discount and threshold text that every type shares and hands off to one bind
 * method per type, which sets the logo, shop name, validity text, status label or icon, and row
 * background. The list is held by reference, so screens change it in place and then call
 * notifyDataSetChanged.
 */
package com.fenbetor.egodrug.purchaser.module.coupon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.ShopCouponModel;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

    /**
     * Parses the eight-digit year-month-day strings from getStrValidDate, and dateFormatter below
     * writes them back with dots between year, month and day. One pair of instances is shared by
     * every row.
     */
    private SimpleDateFormat validDateParser = new SimpleDateFormat("yyyyMMdd");
    private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd");

    /** 类型--店铺优惠券 */
    public static final int TYPE_SHOP_COUPON = 0;
    /** 类型--我的优惠券 */
    public static final int TYPE_MY_COUPON = 1;
    /** 类型--可用优惠券 */
    public static final int TYPE_VALID_COUPON = 2;

    private Context context;
    /**
     * The same list instance the screen owns, never copied, so the screen's clear and addAll show
     * up after notifyDataSetChanged; null counts as empty in getCount.
     */
    private List<ShopCouponModel> data;
    private int type;
    private LayoutInflater inflater;

    /**
     * Read only by TYPE_SHOP_COUPON rows, where every coupon belongs to one shop; while it is null
     * those rows skip the logo and name.
     */
    private ShopInfoBean shopInfo;

    public CouponAdapter(Context context, List<ShopCouponModel> dataList, int type) {
        this.context = context;
        this.data = dataList;
        this.type = type;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Does not redraw rows itself; ShopCouponActivity sets it before requesting coupons, so the
     * later notifyDataSetChanged picks it up.
     */
    public void setShopInfo(ShopInfoBean shop) {
        shopInfo = shop;
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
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
            convertView = inflater.inflate(R.layout.item_shop_coupon, parent, false);
            holder.container = convertView.findViewById(R.id.lay_container);
            holder.discountText = (TextView) convertView.findViewById(R.id.tv_discount);
            holder.thresholdText = (TextView) convertView.findViewById(R.id.tv_rude);
            holder.logoImage = (ImageView) convertView.findViewById(R.id.iv_shop_logo);
            holder.shopNameText = (TextView) convertView.findViewById(R.id.tv_shop_name);
            holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
            holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
            holder.statusImage = (ImageView) convertView.findViewById(R.id.iv_status);
            holder.statusLayout = convertView.findViewById(R.id.lay_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The local name shadows the field; this.data is the list. A null element leaves the row
        // as the recycled view last showed it.
        ShopCouponModel data = this.data.get(position);
        if (data != null) {
            holder.discountText.setText(data.getDiscountFeeShow());
            // The order fee is wrapped in a fixed label, so an order fee of 100 reads 满100可用.
            holder.thresholdText.setText("满" + data.getOrderFee() + "可用");

            if (type == TYPE_SHOP_COUPON) bindShopCoupon(holder, data);
            else if (type == TYPE_MY_COUPON) bindMyCoupon(holder, data);
            else if (type == TYPE_VALID_COUPON) bindValidCoupon(holder, data);
        }

        return convertView;
    }

    /**
     * A promotion status of 1 means active. userCanReceive 2 shows the grey 已领取 label and any
     * other value shows the dark 立即领取 label, both on the working background. Any other status
     * shows 已失效 on the non-working background. The status icon stays hidden.
     */
    private void bindShopCoupon(ViewHolder holder, ShopCouponModel data) {
        if (shopInfo != null) {
            CachedImageLoader.getInstance().displayImage(
                    shopInfo.getLogoImg(),
                    holder.logoImage,
                    ImageOptions.noShopLogoOptions());
            holder.shopNameText.setText(shopInfo.getName());
        }
        holder.timeText.setText("有效期" + data.getValidDate() + "天");
        holder.statusLayout.setVisibility(View.VISIBLE);
        holder.statusImage.setVisibility(View.GONE);
        if (data.getPromotionStatusCode() == 1) {
            if (data.getUserCanReceive() != 2) {
                holder.statusText.setText("立即领取");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.app_text_black_4a));
                holder.container.setBackgroundResource(R.drawable.bg_coupon_work);
            } else {
                holder.statusText.setText("已领取");
                holder.statusText.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
                holder.container.setBackgroundResource(R.drawable.bg_coupon_work);
            }
        } else {
            holder.statusText.setText("已失效");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
            holder.container.setBackgroundResource(R.drawable.bg_coupon_nowork);
        }
    }

    /**
     * Logo and shop name come from the coupon itself. Status code 0 shows a green text label.
     * Codes 1 and 2 hide the text layout and show icon_coupon_me_used or icon_coupon_me_nowork on
     * bg_coupon_nowork_me.
     */
    private void bindMyCoupon(ViewHolder holder, ShopCouponModel data) {
        CachedImageLoader.getInstance().displayImage(
                data.getLogoImg(),
                holder.logoImage,
                ImageOptions.noShopLogoOptions());
        holder.shopNameText.setText(data.getShopName());
        // The raw string is set first so it stays when parsing fails. A successful parse replaces
        // it with 有效期至 plus the dotted date, and a ParseException is only logged.
        holder.timeText.setText(data.getStrValidDate());
        if (!StringUtil2.isEmpty(data.getStrValidDate())) {
            try {
                Date date = validDateParser.parse(data.getStrValidDate());
                String dateShow = dateFormatter.format(date);
                holder.timeText.setText("有效期至" + dateShow);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        if (data.getStatusCode() == 0) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.GONE);
            holder.statusText.setText("立即使用");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.app_bg_green));
            holder.container.setBackgroundResource(R.drawable.bg_coupon_work);
        } else if (data.getStatusCode() == 1) {
            holder.statusLayout.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setImageResource(R.drawable.icon_coupon_me_used);
            holder.container.setBackgroundResource(R.drawable.bg_coupon_nowork_me);
        } else if (data.getStatusCode() == 2) {
            holder.statusLayout.setVisibility(View.GONE);
            holder.statusImage.setVisibility(View.VISIBLE);
            holder.statusImage.setImageResource(R.drawable.icon_coupon_me_nowork);
            holder.container.setBackgroundResource(R.drawable.bg_coupon_nowork_me);
        }
    }

    /**
     * Handles the logo, name and date like bindMyCoupon, but status comes from getIsValid. A value
     * of 1 shows a green label on the working background; any other value shows the grey 不可使用
     * label on the non-working one.
     */
    private void bindValidCoupon(ViewHolder holder, ShopCouponModel data) {
        CachedImageLoader.getInstance().displayImage(
                data.getLogoImg(),
                holder.logoImage,
                ImageOptions.noShopLogoOptions());
        holder.shopNameText.setText(data.getShopName());
        holder.timeText.setText(data.getStrValidDate());
        if (!StringUtil2.isEmpty(data.getStrValidDate())) {
            try {
                Date date = validDateParser.parse(data.getStrValidDate());
                String dateShow = dateFormatter.format(date);
                holder.timeText.setText("有效期至" + dateShow);
            } catch (ParseException ex) {
                ex.printStackTrace();
            }
        }

        if (data.getIsValid() == 1) {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.GONE);
            holder.statusText.setText("立即使用");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.app_bg_green));
            holder.container.setBackgroundResource(R.drawable.bg_coupon_work);
        } else {
            holder.statusLayout.setVisibility(View.VISIBLE);
            holder.statusImage.setVisibility(View.GONE);
            holder.statusText.setText("不可使用");
            holder.statusText.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
            holder.container.setBackgroundResource(R.drawable.bg_coupon_nowork);
        }
    }

    class ViewHolder {
        View container;
        TextView discountText;
        TextView thresholdText;
        ImageView logoImage;
        TextView shopNameText;
        TextView timeText;
        TextView statusText;
        ImageView statusImage;
        View statusLayout;
    }
}
