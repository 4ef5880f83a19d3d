/*
 * Shows a medicine's details together with the shop, list of shops, nearby shops or vending
 * machine that offers it, inside one cached content view. A host calls one of the public show
 * methods to choose what is displayed, and each of them records a mode (0 for a single shop, 1
 * otherwise) that is reported through the listener. The selected shop is kept in currentShop,
 * which the click handlers, the shop and delivery fill-ins, the coupon query and showMedicine all
 * read. Because showMedicine reads currentShop's type code to decide whether to show a price, a
 * shop must be shown before the medicine. showSingleShop measures distance from the location given
 * to setUserLocation, so that setter must be called before it.
 */
package com.fenbetor.egodrug.purchaser.module.details.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.MapAppUtils;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.banner.Indicators.PagerIndicator;
import com.fenbetor.android.widget.banner.SliderLayout;
import com.fenbetor.android.widget.banner.SliderTypes.BaseSliderView;
import com.fenbetor.android.widget.banner.SliderTypes.SliderImageView;
import com.fenbetor.android.widget.banner.animation.SliderAnimation;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.imageview.CircleImageView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.ShopCouponApi;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.ShopCouponModel;
import com.fenbetor.egodrug.purchaser.module.coupon.ShopCouponActivity;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.details.adapter.ShopAdapter;
import com.fenbetor.egodrug.purchaser.module.search.MedicineServiceShopActivity;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.egodrug.purchaser.utils.ScreenUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 药品商品信息和相关药店属性信息展示界面
 */
public class MedicineGoodsFragment extends BaseFragment {
    private View enterShopLayout;//进入药店按钮
    /**
     * Display-only score bar: its touch listener consumes every event, so the user cannot change
     * the rating.
     */
    private SimpleRatingBar ratingBar;
    private TextView scoreText;
    private TextView feeSpecText;
    private View medicineCardIcon, allDayOpenIcon, deliveryIcon, decoctionIcon;
    // 药品信息
    private TextView drugPriceText, drugPriceNoneText, drugNameText, otcText, componentText, specificationText, manufacturerText, indicationText;

    // 支持支付方式
    private View payOnlineLayout, deliverShopLayout, deliveryUserLayout;
    // 查看更多服务药店
    private View serviceShopNumLayout;
    private TextView serviceShopNumText;
    private View dividerBottom, dividerTop, sellMachineView, couponLayout;

    // 自动贩卖机相关
    View sellMachineLayout, guideLayout;
    CircleImageView sellMachineLogo;
    TextView sellMachineNameText, sellMachineAddressText, sellMachineTelText, sellMachineDistanceText;
    private AlertView mapAppDialog;

    /**
     * The shop, or vending machine, that the page is currently about. It is replaced by
     * showSingleShop, showShopList and showSellMachine, but showNearShops leaves it unchanged.
     */
    private ShopInfoBean currentShop;
    private MedicineInfoBean currentMedicine;
    /**
     * Only showSingleShop reads this value, as the second point of its distance calculation.
     * showSellMachine takes its location as a parameter instead.
     */
    private LatLng userLocation;

    /**
     * Holds 0 after showSingleShop and 1 after showShopList, showNearShops or showSellMachine.
     * openShopDetail uses it to pick how the detail screen is started.
     */
    private int shopMode;

    private MedicineInfoFragmentListener fragmentListener;

    /**
     * Told when the page switches between one shop's offer (0) and a list of shops (1).
     */
    public interface MedicineInfoFragmentListener {
        void onModeChanged(int changedMode);
    }

    /**
     * Replaces any earlier listener; passing null stops mode notifications.
     */
    public void setFragmentListener(MedicineInfoFragmentListener listener) {
        this.fragmentListener = listener;
    }

    /**
     * Stores the mode first and then notifies the listener, so the listener can rely on shopMode
     * already holding the new value.
     */
    private void setShopMode(int mode) {
        shopMode = mode;
        if (fragmentListener != null) {
            fragmentListener.onModeChanged(mode);
        }
    }

    private View drugImgLayout;//药品图片布局
    private ImageView oneBannerImage;
    private SliderLayout bannerSlider;
    private PagerIndicator bannerIndicator;
    private View nearShopLayout;//查看附近药店布局
    private View serviceShop1Layout, serviceShop2Layout;//药店布局
    private TextView shopNameText;//药店名称
    private TextView shopDistanceText;//药店距离
    private CircleImageView shopLogo;//药店logo
    /**
     * The fragment's own copy of the list from showShopList, rebuilt with clear and addAll, so
     * later changes to the caller's list do not reach it. The second shop row hands this copy to
     * MedicineServiceShopActivity.
     */
    private List<ShopInfoBean> serviceShops = new ArrayList<>();//服务药店
    /**
     * Filled by showNearShops in the same clear-and-copy way.
     */
    private List<ShopInfoBean> nearShops = new ArrayList<>();//附近药店


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and wires the views only on the first call; later calls return the same view
        // tree, keeping its state.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_shop_medicine_goods_info, null);
            initViews();// 初始化控件
            initListeners();// 初始化控件事件
            initData();
        } else {
            // A View can have only one parent, so the cached view is detached from its previous
            // container before being returned for reuse.
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }

        return contentView;
    }

    private void initViews() {
        drugImgLayout = contentView.findViewById(R.id.lay_drug_img);
        // Setting the image area's height to the screen width makes the drug image region a square
        // as wide as the screen.
        int width = ScreenUtils.getScreenWidth(activity);
        ViewGroup.LayoutParams lp = drugImgLayout.getLayoutParams();
        lp.height = width;
        drugImgLayout.setLayoutParams(lp);
        bannerSlider = (SliderLayout) contentView.findViewById(R.id.slide_banner);
        oneBannerImage = (ImageView) contentView.findViewById(R.id.iv_one_banner);
        bannerIndicator = (PagerIndicator) contentView.findViewById(R.id.banner_indicator);
        bannerSlider.setDuration(6000);
        bannerSlider.setPresetTransformer(SliderLayout.Transformer.Default);
        bannerSlider.setCustomAnimation(new SliderAnimation());
        bannerSlider.setCustomIndicator(bannerIndicator);
        nearShopLayout = contentView.findViewById(R.id.lay_near_shop);
        serviceShop1Layout = contentView.findViewById(R.id.lay_service_shop1);
        serviceShop2Layout = contentView.findViewById(R.id.lay_service_shop2);
        // The nearby-shop and service-count sections start hidden and appear only when
        // showNearShops or showShopList runs.
        nearShopLayout.setVisibility(View.GONE);
        shopNameText = (TextView) contentView.findViewById(R.id.text_service);
        shopDistanceText = (TextView) contentView.findViewById(R.id.textView_shopdistance_detail_drug);
        shopLogo = (CircleImageView) contentView.findViewById(R.id.iv_shop_logo);
        enterShopLayout = contentView.findViewById(R.id.lay_enter_shop);

        ratingBar = (SimpleRatingBar) contentView.findViewById(R.id.rb_score);
        // Returning true consumes every touch, which keeps the rating bar read-only.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        scoreText = (TextView) contentView.findViewById(R.id.tv_score);
        feeSpecText = (TextView) contentView.findViewById(R.id.tv_fee_spec);
        medicineCardIcon = contentView.findViewById(R.id.iv_medicine_card);
        allDayOpenIcon = contentView.findViewById(R.id.iv_all_day_open);
        deliveryIcon = contentView.findViewById(R.id.iv_delivery);
        decoctionIcon = contentView.findViewById(R.id.iv_cus_self);

        drugPriceText = (TextView) contentView.findViewById(R.id.tv_drug_price);
        drugPriceNoneText = (TextView) contentView.findViewById(R.id.tv_drug_price_none);

        drugNameText = (TextView) contentView.findViewById(R.id.tv_drug_name);
        otcText = (TextView) contentView.findViewById(R.id.text_otc);
        componentText = (TextView) contentView.findViewById(R.id.text_component);
        specificationText = (TextView) contentView.findViewById(R.id.tv_specification);
        manufacturerText = (TextView) contentView.findViewById(R.id.tv_manufacturer);
        indicationText = (TextView) contentView.findViewById(R.id.tv_indication);

        payOnlineLayout = contentView.findViewById(R.id.lay_pay_online);
        deliveryUserLayout = contentView.findViewById(R.id.lay_delivery_user);
        deliverShopLayout = contentView.findViewById(R.id.lay_deliver_shop);

        serviceShopNumLayout = contentView.findViewById(R.id.lay_service_shop_num);
        serviceShopNumLayout.setVisibility(View.GONE);
        serviceShopNumText = (TextView) contentView.findViewById(R.id.tv_service_shop_num);
        dividerBottom = contentView.findViewById(R.id.divider_bottom);
        dividerTop = contentView.findViewById(R.id.divider_top);
        sellMachineView = contentView.findViewById(R.id.tv_sell_machine);
        couponLayout = contentView.findViewById(R.id.lay_coupon);

        sellMachineLayout = contentView.findViewById(R.id.lay_sell_machine);
        sellMachineLogo = (CircleImageView) contentView.findViewById(R.id.iv_sell_machine);
        sellMachineNameText = (TextView) contentView.findViewById(R.id.tv_sell_machine_name);
        sellMachineAddressText = (TextView) contentView.findViewById(R.id.tv_sell_machine_address);
        guideLayout = contentView.findViewById(R.id.lay_guide);
        sellMachineTelText = (TextView) contentView.findViewById(R.id.tv_sell_machine_tel_value);
        sellMachineDistanceText = (TextView) contentView.findViewById(R.id.tv_sell_machine_distance);
    }

    private void initListeners() {
        // Each handler reads the fragment's fields at click time, not at registration, so it
        // always uses whatever shop or list was shown most recently.
        enterShopLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openShopDetail();
            }
        });

        serviceShop2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MedicineServiceShopActivity.enterActivity(activity, serviceShops);
            }
        });

        // Opens the coupon list for the current shop's drugstoreInfoId; the same id is what
        // loadCoupons queries.
        couponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentShop != null) {
                    ShopCouponActivity.enterActivity(activity, currentShop.getDrugstoreInfoId());
                }
            }
        });

        guideLayout.setOnClickListener(new View.OnClickListener() {// 导航监听事件
            @Override
            public void onClick(View v) {
                // Navigates to the current shop's coordinates, with its address passed as the
                // destination name.
                openNavigation(new com.hyphenate.util.LatLng(currentShop.getLat(), currentShop.getLng()), currentShop.getShopAddress());
            }
        });
    }

    private void openNavigation(final com.hyphenate.util.LatLng destLatLng, final String destName) {
        //安装了多个地图应用时弹出Dialog提示用户选择导航方式
        int mapAppNum = MapAppUtils.getInstalledMapAppCount();
        final double toLat = destLatLng.latitude;
        final double toLng = destLatLng.longitude;
        if (mapAppNum <= 0) {
            ToastUtil.showToastContent("请先安装地图");
        } else if (mapAppNum == 1) {
            MapAppUtils.openInstalledMapNavigation(activity, toLat, toLng, destName);
        } else {
            // A new sheet is built only when none exists or the previous one is no longer showing,
            // so repeated taps do not stack dialogs.
            if (mapAppDialog == null || !mapAppDialog.isShowing()) {
                mapAppDialog = new AlertView(null, null, "取消", null,
                        new String[]{"使用百度地图导航", "使用高德地图导航"}, activity, AlertView.Style.ActionSheet, new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Position 0 is the Baidu entry and 1 the Gaode entry, matching the order
                        // of the string array. Any other position does nothing.
                        switch (position) {
                            case 0:
                                MapAppUtils.openBaiduNavigation(activity, toLat, toLng, destName);
                                break;
                            case 1:
                                MapAppUtils.openGaodeNavigation(activity, toLat, toLng, destName);
                                break;
                            default:
                                break;

                        }
                    }
                });
                mapAppDialog.show();
            }
        }
    }

    /**
     * 进入药店商家详情界面
     */
    private void openShopDetail() {
        // Both branches open ShopDetailActivity with the same shopInfoId. Mode 1 goes through
        // ShopDetailActivity.actionStart, while mode 0 builds the Intent itself with the
        // "shopInfo" extra. Nothing happens when no shop is set.
        if (shopMode == 1) {
            if (currentShop != null) {
                ShopDetailActivity.actionStart(activity, currentShop.getShopInfoId());
            }
        } else {
            if (currentShop != null) {
                Intent intent = new Intent(activity, ShopDetailActivity.class);
                intent.putExtra("shopInfo", currentShop.getShopInfoId());
                startActivity(intent);
            }
        }
    }

    private void initData() {
    }

    public void setUserLocation(LatLng latLng) {
        this.userLocation = latLng;
    }


    /**
     * 显示单一药店界面
     *
     * @param shop
     */
    public void showSingleShop(final ShopInfoBean shop) {
        // A null shop leaves the whole page unchanged, including the mode.
        if (shop != null) {
            setShopMode(0);
            this.currentShop = shop;
            serviceShop1Layout.setVisibility(View.VISIBLE);
            couponLayout.setVisibility(View.VISIBLE);
            serviceShop2Layout.setVisibility(View.GONE);
            nearShopLayout.setVisibility(View.GONE);
            serviceShop2Layout.setVisibility(View.GONE);
            LatLng shopLoc = new LatLng(currentShop.getLat(), currentShop.getLng());
            // The distance is truncated to whole units by the int cast and shown as meters by
            // setDistanceText. It needs userLocation to have been set first.
            int distance = (int) DistanceUtil.getDistance(shopLoc, userLocation);
            setDistanceText(shopDistanceText, distance);
            fillShopInfo();
            fillDeliveryOptions();
            // Only the single-shop view queries coupons. loadCoupons hides the coupon row until
            // the reply shows at least one coupon.
            loadCoupons();
        }
    }

    /**
     * 填充药店数据
     */
    private void fillShopInfo() {
        shopNameText.setText(currentShop.getName());
        CachedImageLoader.getInstance().displayImage(currentShop.getLogoImg(), shopLogo, ImageOptions
                .noShopLogoOptions());
        ratingBar.setRating(currentShop.getCommentClassValue());
        scoreText.setText(currentShop.getCommentClassValue() + "");
        ShopAdapter.bindDelivery(currentShop, feeSpecText);
        medicineCardIcon.setVisibility(currentShop.getIsMedicareCard() == 1 ? View.VISIBLE : View.GONE);
        allDayOpenIcon.setVisibility(currentShop.getIsAlldayopen() == 1 ? View.VISIBLE : View.GONE);
        deliveryIcon.setVisibility(currentShop.getIsDelivery() == 1 ? View.VISIBLE : View.GONE);
        decoctionIcon.setVisibility(currentShop.getIsDecoction() == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * 显示选中的药店及服务药店数量
     */
    public void showShopList(List<ShopInfoBean> shopList, int selectPosition) {
        // A null or empty list leaves the page unchanged. selectPosition must be a valid index
        // into shopList.
        if (shopList != null && shopList.size() > 0) {
            setShopMode(1);
            serviceShops.clear();
            serviceShops.addAll(shopList);
            currentShop = shopList.get(selectPosition);
            serviceShop1Layout.setVisibility(View.VISIBLE);
            couponLayout.setVisibility(View.VISIBLE);
            serviceShop2Layout.setVisibility(View.VISIBLE);
            nearShopLayout.setVisibility(View.GONE);
            // Unlike showSingleShop, this method computes no distance and shows the distance value
            // already stored on the selected shop.
            setDistanceText(shopDistanceText, currentShop.getDistance());
            fillShopInfo();
            fillDeliveryOptions();
            serviceShopNumLayout.setVisibility(View.VISIBLE);
            // The row shows how many shops were passed in; for example, a three-shop list displays
            // "3".
            serviceShopNumText.setText(shopList.size() + "");
        }
    }

    /**
     * 查看附近药店
     *
     * @param shopList
     */
    public void showNearShops(List<ShopInfoBean> shopList) {
        if (shopList != null && shopList.size() > 0) {
            // Switches to mode 1 and shows only the nearby-shop section. currentShop keeps its
            // previous value, so the coupon and detail handlers still refer to the earlier shop.
            setShopMode(1);
            nearShops.clear();
            nearShops.addAll(shopList);
            serviceShop1Layout.setVisibility(View.GONE);
            couponLayout.setVisibility(View.GONE);
            serviceShop2Layout.setVisibility(View.GONE);
            nearShopLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 显示自动贩卖机
     *
     * @param machine 自动贩卖机
     * @param location 用户当前位置经纬度
     */
    public void showSellMachine(ShopInfoBean machine, LatLng location) {
        // The mode change and the hiding of the shop rows happen even when machine is null. In
        // that case only the dividers and the machine label change, and the machine card keeps its
        // earlier visibility.
        setShopMode(1);
        serviceShop1Layout.setVisibility(View.GONE);
        couponLayout.setVisibility(View.GONE);
        serviceShop2Layout.setVisibility(View.GONE);
        if (machine != null) {
            currentShop = machine;
            sellMachineLayout.setVisibility(View.VISIBLE);
            CachedImageLoader.getInstance().displayImage(currentShop.getLogoImg(), sellMachineLogo, ImageOptions
                    .sellMachineOptions());
            sellMachineNameText.setText(currentShop.getDeviceName());
            sellMachineAddressText.setText(currentShop.getShopAddress());
            LatLng shopLoc = new LatLng(currentShop.getLat(), currentShop.getLng());
            // Distance is measured from the location passed in, not from userLocation.
            int distance = (int) DistanceUtil.getDistance(shopLoc, location);
            setDistanceText(sellMachineDistanceText, distance);
            // The phone line appears only when the machine has a telephone value.
            if (!StringUtil2.isEmpty(currentShop.getTelphone())) {
                sellMachineTelText.setVisibility(View.VISIBLE);
                sellMachineTelText.setText("联系电话：" + currentShop.getTelphone());
            } else {
                sellMachineTelText.setVisibility(View.GONE);
            }
        }
        nearShopLayout.setVisibility(View.GONE);
        dividerBottom.setVisibility(View.GONE);
        dividerTop.setVisibility(View.GONE);
        sellMachineView.setVisibility(View.VISIBLE);
    }

    private void setDistanceText(TextView tv, long distance) {
        String distanceStr;
        // The value is treated as meters. Under 1000 it is printed as is, for example 850 gives
        // "850m". From 1000 up it is divided by 1000 and printed with two decimals, for example
        // 1234 gives "1.23km" and 1000 gives "1.00km".
        if (distance < 1000) {
            distanceStr = distance + "m";
        } else {
            float distanceKm = distance * 1.0f / 1000;
            DecimalFormat kmFormat = new DecimalFormat("0"+".00");
            distanceStr = kmFormat.format(distanceKm) + "km";
        }
        tv.setText(distanceStr);
    }

    /**
     * 显示药品数据
     * 需先设置currentShop
     *
     * @param medicine
     */
    public void showMedicine(MedicineInfoBean medicine) {
        // A null medicine leaves the page unchanged.
        if (medicine != null) {
            this.currentMedicine = medicine;

            // The medicine's semicolon-separated image string is split into URLs, and the banner
            // is rebuilt from them.
            List<String> imgList = parseImageUrls(currentMedicine.getImgUrls());
            showBanner(imgList);
            drugNameText.setText(medicine.getMedicineName());
            if (StringUtil2.isEmpty(medicine.getMedicineAttributesName())) {
                otcText.setVisibility(View.GONE);
            } else {
                otcText.setVisibility(View.VISIBLE);
                otcText.setText(medicine.getMedicineAttributesName());
            }

            if (StringUtil2.isEmpty(medicine.getMedicineTypeName())) {
                componentText.setVisibility(View.GONE);
            } else {
                componentText.setVisibility(View.VISIBLE);
                componentText.setText(medicine.getMedicineTypeName());
            }

            specificationText.setText(medicine.getSpecification());
            manufacturerText.setText(medicine.getManufacturer());
            if (StringUtil2.isEmpty(medicine.getIndications())) {
                indicationText.setText("适应病症：暂无");
            } else {
                indicationText.setText("适应病症：" + medicine.getIndications());
            }
            // A price is shown only when it is positive and the current shop's type code is 102.
            // In every other case the price text is cleared and the no-quote label is shown.
            // currentShop must be set before this call.
            if (currentMedicine.getPrice() > 0 && currentShop.getDrugstoreTypeCode() == 102) {
                //只有药店类型为102且有价格时才显示价格
                drugPriceText.setText(StringUtil2.formatPrice(currentMedicine.getPrice()));
                drugPriceNoneText.setVisibility(View.GONE);
                drugPriceText.setVisibility(View.VISIBLE);
            } else {//否则显示暂无报价
                drugPriceText.setText("");
                drugPriceNoneText.setVisibility(View.VISIBLE);
                drugPriceText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 填充配送方式
     */
    private void fillDeliveryOptions() {
        if (currentShop != null) {
            // The pickup row is always shown. The delivery row and the online-payment row each
            // depend on their own shop flag being 1.
            deliveryUserLayout.setVisibility(View.VISIBLE);
            if (currentShop.getIsDelivery() == 1) {
                deliverShopLayout.setVisibility(View.VISIBLE);
            } else {
                deliverShopLayout.setVisibility(View.GONE);
            }
            if (currentShop.getIsOnlinePayment() == 1) {
                payOnlineLayout.setVisibility(View.VISIBLE);
            } else {
                payOnlineLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 解析图片地址 轮播图
     *
     * @param urlList 以分号分隔的图片地址
     */
    private List<String> parseImageUrls(String urlList) {
        List<String> imgList = new ArrayList<>();
        // The string is cut at each semicolon in turn, and the remainder after the last one
        // becomes the final entry. For example, "a;b;c" yields [a, b, c], a string with no
        // semicolon yields a one-item list, and input that StringUtil2.isEmpty reports as empty
        // yields an empty list.
        if (!StringUtil2.isEmpty(urlList)) {
            int index;
            while (urlList.contains(";")) {
                index = urlList.indexOf(";");
                String url = urlList.substring(0, index);
                imgList.add(url);
                urlList = urlList.substring(index + 1);
            }
            imgList.add(urlList);//最后一个地址
        }
        return imgList;
    }

    /**
     * 显示banner轮播图
     *
     * @param imgStrList 图片列表
     */
    private void showBanner(List<String> imgStrList) {
        // Old slides are cleared first, so showing a second medicine does not add its images to
        // the first one's.
        bannerSlider.removeAllSliders();
        if (imgStrList.size() > 0) {
            for (int index = 0; index < imgStrList.size(); index++) {
                SliderImageView view = new SliderImageView(activity);
                view.setImageUrl(imgStrList.get(index)).setScaleType(BaseSliderView.ScaleType.Fit);
                bannerSlider.addSlider(view);
            }
        }
        // With two or more images the slider auto-cycles and shows the indicator. With one image,
        // the slider is stopped and hidden, and that image is loaded into the static ImageView.
        // With none, the static view is shown but no new image is loaded into it.
        if (bannerSlider.getSliderCount() > 1) {
            bannerIndicator.setVisibility(View.VISIBLE);//轮播图色块显示
            bannerSlider.startAutoCycle();//开始自动轮播
            bannerSlider.setVisibility(View.VISIBLE);//轮播显示
            oneBannerImage.setVisibility(View.GONE);
        } else {
            bannerIndicator.setVisibility(View.INVISIBLE);
            bannerSlider.stopAutoCycle();//停止轮播
            bannerSlider.setVisibility(View.GONE);//轮播隐藏
            oneBannerImage.setVisibility(View.VISIBLE);
            if (imgStrList != null && imgStrList.size() > 0) {
                ImageLoader.getInstance().displayImage(imgStrList.get(0), oneBannerImage);
            }
        }
    }

    /**
     * 查询药店优惠券
     */
    private void loadCoupons() {
        Map inMap = new HashMap();
        inMap.put("drugstoreInfoId", currentShop.getDrugstoreInfoId());
        // The coupon row is hidden before the request, so it shows again only when the reply lists
        // coupons. On any failure it stays hidden.
        couponLayout.setVisibility(View.GONE);
        ShopCouponApi.findShopCoupons(inMap, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.isSuccess()) {
                    List<ShopCouponModel> tempList = (List<ShopCouponModel>) response
                            .getEntity();

                    // A missing coupon list is treated as an empty one, which keeps the row
                    // hidden.
                    if (tempList == null) {
                        tempList = new ArrayList<ShopCouponModel>();
                    }
                    if (tempList.size() > 0) {
                        couponLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    // A failed reply shows the server's message when there is one, and a generic
                    // retry prompt otherwise.
                    if (StringUtil2.isEmpty(response.getMessage())) {
                        showToast("获取药店优惠券失败，请重试");
                    } else {
                        showToast(response.getMessage());
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors are handled only by the base callback; the coupon row simply
                // stays hidden.
                super.onError(error);
            }
        }, true);
    }


}
