/*
 * Shows one medicine order fetched by id: a status header, the price breakdown, consignee, remark,
 * trade data, an optional prescription card and a row of action buttons. Which buttons show, and
 * what they do, depends on the order status, the payment method code and the refund state. Data
 * flows from loadOrder to bindOrder for texts and visibility, then through a msgRefresh message to
 * updateOperateButtons. In parallel, a server-time request feeds the minute-by-minute countdown
 * run by startCountdown and countdownTask. The order id comes from static fields of
 * OrderDetailActivity and the loaded order is handed back through its setOrderDetail; cancel and
 * confirm actions share actionCallback, which posts a RefreshEvent and then reloads, refreshes the
 * host or closes it.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.cart;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.util.LatLng;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.MapAppUtils;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.DateUtil;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.layout.ProgressLayout;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.android.base.BaseFragment;
import com.fenbetor.android.widget.pulltorefresh.PtrClassicFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrFrameLayout;
import com.fenbetor.android.widget.pulltorefresh.PtrHandler;
import com.fenbetor.android.widget.scrollview.AdvanceScrollView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CommonRequests;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.api.PrescriptionRequests;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderStatus;
import com.fenbetor.egodrug.purchaser.model.PrescriptionDetailModel;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ChatActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.PrescriptionDetailActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderDetailActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderEvaluateActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderRefundActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderRefundDetailActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.adapter.ShopMedicineAdapter2;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.RefreshEvent;

import org.greenrobot.eventbus.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Pull-to-refresh container. Its pull gesture is enabled only while scrollView is at the top,
     * and every load path calls refreshComplete on it, whether or not a pull started that load.
     */
    private PtrClassicFrameLayout refreshLayout;
    private AdvanceScrollView scrollView;

    private ImageView ivStatus;//状态图标
    private TextView tvConfirm;//状态说明 or 退款状态
    private ListView listOrder;//商品列表
    private TextView tvTotalGoods;//商品合计
    private TextView tvChangePrice;//改价
    private TextView tvDeliveryFee;//配送费
    private TextView tvPay;//实付金额
    private TextView tvReceivables;//收货人
    private TextView tvAddress;//收货地址
    private TextView tvRemark;//订单备注
    private TextView tvConsigneePhone;//收货人电话
    private LinearLayout layContactMessage;//联系药家信息
    private LinearLayout layContactNumber;//联系药家电话
    private ShopMedicineAdapter2 medicineAdapter;
    private ProgressLayout progressLayout;
    private AlertView alertView;
    private View layRemark;//备注
    private TextView tvOrderCode;//订单编号
    private TextView tvTradeNo;//交易号
    private View layTradeNo;
    private TextView tvPayWay;//支付方式
    private TextView tvCreateTime;//下单时间

    /**
     * Moment the countdown counts from, parsed from the order's op date in the compact
     * yyyyMMddHHmmss pattern. It stays null until startCountdown parses it, and while it is null
     * countdownTask does nothing.
     */
    private Date startDate;
    /**
     * Clock used by the countdown. It is set from the system-date reply and then advanced one
     * minute per tick, in place. While it is null the device clock is used instead.
     */
    private Date serverTime;

    /**
     * Handler message codes: msgRefresh (100) rebuilds the operate buttons, and msgLoadTime (101),
     * declared further down, reacts to fresh server time. They must stay distinct because
     * handleMessage switches on them.
     */
    private final int msgRefresh = 100;

    private int selectedIndex = -1;//选择的订单列表索引，在刷新订单列表时用来更新某个订单状态
    private View layCoupon;//优惠劵布局
    private TextView tvCoupon;//优惠劵面值

    /**
     * Order to show; it is 0 until copied from the host activity's static field. The detail,
     * cancel and confirm-receipt requests all send this value, so it must be set before loadOrder
     * runs.
     */
    private long orderId = 0;
    private long shopInfoId;
    /**
     * Last successfully loaded order. It is null before the first success and is left as-is when a
     * later load fails, so the buttons and dialogs keep acting on the previous data.
     */
    private OrderInfoBean orderInfo;
    /**
     * When true, loads keep the current content instead of showing the progress or error screen.
     * Only true is assigned in this class, so once a pull or reloadAfterChange has set it, every
     * later load, retries included, runs in this quiet mode.
     */
    private boolean refreshing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout only on the first call and keeps it in contentView. Later calls reuse
     * the same view, so ids are read and views, listeners and the first load are set up once per
     * fragment instance. A reused view is detached from its old parent first, because Android
     * throws when a view that already has a parent is added again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.frag_order_layout_medivine, null);
            setTitle(R.string.order_title_level);
            // Ids are read from static fields on the host activity, so that activity must fill
            // them before this fragment's view is first created.
            orderId = OrderDetailActivity.orderId;
            shopInfoId = OrderDetailActivity.shopInfoId;
            initViews();
        } else {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        }
        return contentView;
    }

    /**
     * Stores the list index the order was opened from. It stays -1 unless set here and is passed
     * unchanged in each RefreshEvent that actionCallback and countdownTask post.
     */
    public void setPosition(int value) {
        selectedIndex = value;
    }

    /**
     * Order matters: findViews must fill every view field before bindListeners attaches to them,
     * and before loadOrder, whose callbacks write into them.
     */
    private void initViews() {

        findViews();
        bindListeners();
        loadOrder();
    }

    /**
     * Quiet reload used after a successful cancel or confirmation. It re-reads the ids from the
     * activity only when its isNeedInit flag is set; otherwise the current orderId is fetched
     * again.
     */
    public void reloadAfterChange() {
        refreshing = true;
        if (OrderDetailActivity.isNeedInit) {
            orderId = OrderDetailActivity.orderId;
            shopInfoId = OrderDetailActivity.shopInfoId;

        }
        loadOrder();
    }

    /**
     * Bar that holds the refund, left and right buttons. updateOperateButtons makes it visible on
     * every load, whatever the status.
     */
    private View layOperate;

    /**
     * Looks up every view once from contentView and creates the medicine adapter. Several of the
     * fields it fills are declared lower in the class, and all of them must be assigned here,
     * because bindOrder and the button setup methods use them without null checks.
     */
    private void findViews() {

        ivStatus = (ImageView) contentView.findViewById(R.id.iv_status);
        tvStatusName = (TextView) contentView.findViewById(R.id.text_queren_mor);
        tvConfirm = (TextView) contentView.findViewById(R.id.confirm_payment);
        listOrder = (ListView) contentView.findViewById(R.id.listview_order);
        tvTotalGoods = (TextView) contentView.findViewById(R.id.text_total_goods);
        tvChangePrice = (TextView) contentView.findViewById(R.id.text_change_the_price);
        tvDeliveryFee = (TextView) contentView.findViewById(R.id.text_distribution_fee);
        tvPay = (TextView) contentView.findViewById(R.id.text_pay);
        tvReceivables = (TextView) contentView.findViewById(R.id.text_receivables);
        tvAddress = (TextView) contentView.findViewById(R.id.order_address);
        tvRemark = (TextView) contentView.findViewById(R.id.text_spare);
        tvConsigneePhone = (TextView) contentView.findViewById(R.id.text_information);//收货人电话
        layContactMessage = (LinearLayout) contentView.findViewById(R.id.contact_message);
        layContactNumber = (LinearLayout) contentView.findViewById(R.id.contact_number);
        btnRefund = (RoundTextView) contentView.findViewById(R.id.tv_refund);//可申请退款按钮
        dividerRefund = contentView.findViewById(R.id.divider_refund);

        btnOrderLeft = (RoundTextView) contentView.findViewById(R.id.tv_order_left);
        dividerOrder = contentView.findViewById(R.id.divider_order);
        btnOrderRight = (RoundTextView) contentView.findViewById(R.id.tv_order_right);

        medicineAdapter = new ShopMedicineAdapter2(activity);
        listOrder.setAdapter(medicineAdapter);

        progressLayout = (ProgressLayout) contentView.findViewById(R.id.lay_progress);
        layRemark = contentView.findViewById(R.id.lay_remark);
        tvOrderCode = (TextView) contentView.findViewById(R.id.tv_order_code);
        tvTradeNo = (TextView) contentView.findViewById(R.id.tv_deal_num);
        layTradeNo = contentView.findViewById(R.id.lay_trade_no);
        tvPayWay = (TextView) contentView.findViewById(R.id.tv_pay_way);
        tvCreateTime = (TextView) contentView.findViewById(R.id.tv_create_time);

        layTimeCount = contentView.findViewById(R.id.lay_time_count);
        tvTimeCount = (TextView) contentView.findViewById(R.id.tv_time_count);

        layOperate = contentView.findViewById(R.id.lay_operate);
        refreshLayout = (PtrClassicFrameLayout) contentView.findViewById(R.id.pull_refresh_view);
        scrollView = (AdvanceScrollView) contentView.findViewById(R.id.scroll_view);
        layAddress = contentView.findViewById(R.id.lay_address);

        layPrescription = contentView.findViewById(R.id.lay_prescription);
        tvPresName = (TextView) contentView.findViewById(R.id.tv_pres_name);
        tvPresTime = (TextView) contentView.findViewById(R.id.tv_pres_time);
        tvPresSex = (TextView) contentView.findViewById(R.id.tv_pres_sexy);
        tvPresAge = (TextView) contentView.findViewById(R.id.tv_pres_age);
        tvPresDesc = (TextView) contentView.findViewById(R.id.tv_pres_desc);
        layCoupon = contentView.findViewById(R.id.lay_coupon);
        tvCoupon = (TextView) contentView.findViewById(R.id.tv_coupon);

    }

    /**
     * Routes clicks on the contact rows, navigation row, prescription row and switch row to
     * onClick. Both the retry button and the pull gesture lead to loadOrder; the pull path sets
     * refreshing first, so the reload does not replace the content with a progress screen.
     */
    private void bindListeners() {
        //订单详情列表
        listOrder.setOnItemClickListener(this);
        layContactMessage.setOnClickListener(this);
        layContactNumber.setOnClickListener(this);
        contentView.findViewById(R.id.rl_nav).setOnClickListener(this);

        progressLayout.setRetryListener(new ProgressLayout.OnRetryListener() {
            @Override
            public void onRetry() {
                loadOrder();
            }
        });

        refreshLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                refreshing = true;
                loadOrder();
            }
        });

        scrollView.setOnScrollChangedListener(new AdvanceScrollView.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int y) {
                // Pull-to-refresh is allowed only when the scroll view sits at the top. Any
                // positive offset disables it and a return to exactly 0 enables it again; a
                // negative y changes nothing.
                if (y > 0) {
                    refreshLayout.setPullDisabled(true);
                } else if (y == 0) {
                    refreshLayout.setPullDisabled(false);
                }
            }

        });
        layPrescription.setOnClickListener(this);
        contentView.findViewById(R.id.lay_switch).setOnClickListener(this);
    }

    /**
     * Dispatches clicks by view id after the base fragment has handled them. The contact, dial and
     * prescription cases check for missing data first. The navigation case reads orderInfo
     * directly; its row is shown only by bindOrder, after an order has loaded.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.contact_message://联系药家
                if (orderInfo != null) {
                    // The chat target is the order's chat id plus a shop card built from the
                    // order's store id, logo, name and fixed phone, so the chat screen can show
                    // the shop without another request.
                    String hxId = orderInfo.getHuanxinid();

                    ExtChatShopInfo shopInfo = new ExtChatShopInfo();
                    shopInfo.setSHOPINFOID(orderInfo.getDrugstoreInfoId() + "");
                    shopInfo.setIMGURL(orderInfo.getLogoImg());
                    shopInfo.setNICKNAME(orderInfo.getShopName());
                    shopInfo.setPHONE(orderInfo.getFixNumber());

                    ChatActivity.enterActivity(activity, hxId, shopInfo, orderInfo);
                } else {
                    ToastUtil.showToastContent("未获取到药店信息");
                }
                break;
            case R.id.contact_number://联系电话
                if (orderInfo == null) {
                    showToast("未获取到药店信息");
                    return;
                }
                String telphone = orderInfo.getFixNumber();
                if (StringUtil2.isEmpty(telphone)) {
                    showToast("药店未留下联系方式");
                } else {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call; the intent also carries FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + telphone));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
                break;
            case R.id.lay_prescription:
                if (prescription != null) {
                    PrescriptionDetailActivity.enterActivity(activity, prescription.getPrescriptionInfoId(), PrescriptionDetailActivity.TYPE_ORDER);
                }
                break;
            case R.id.lay_switch: {
                // Only posts the EVENT_ENTER_ORDER_STATUS event; whichever subscriber handles that
                // type acts on it, not this fragment.
                EventMessage msg=new EventMessage<>();
                msg.setEventType("EVENT_ENTER_ORDER_STATUS");
                EventBus.getDefault().post(msg);
            }
                break;
            case R.id.rl_nav:
                // String concatenation writes a null part as the text null, and the replace calls
                // strip it. "(null)" is removed before "null" so no empty brackets are left
                // behind: province "A", city null, district "B" and street "C" give "AnullBC",
                // which becomes "ABC".
                String address = (orderInfo.getProvinceName() + orderInfo.getCityName() + orderInfo.getDistrictName() + orderInfo.getStreetAddr()).replace("(null)", "").replace("null", "");
                navigateToShop(new LatLng(orderInfo.getLat(),orderInfo.getLng()),address);
                break;
            default:
                break;

        }

    }

    /**
     * Chooses how to start navigation from the count of installed map apps. None shows a toast,
     * exactly one opens that app directly, and two or more open an action sheet with two entries.
     * The sheet is built only when no earlier one is still showing, so a second tap cannot stack
     * sheets.
     */
    private void navigateToShop(LatLng descLatLng, String desc) {
        int mapAppNum = MapAppUtils.getInstalledMapAppCount();
        double toLat = descLatLng.latitude;
        double toLng = descLatLng.longitude;
        if (mapAppNum <= 0) {
            ToastUtil.showToastContent("请先安装地图");
        } else if (mapAppNum == 1) {
            MapAppUtils.openInstalledMapNavigation(activity, toLat, toLng, desc);
        } else {
            if (alertView == null || !alertView.isShowing()) {
                alertView = new AlertView(null, null, "取消", null, new String[]{"使用百度地图导航", "使用高德地图导航"}, activity, AlertView.Style.ActionSheet, new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        // Positions 0 and 1 follow the order of the two entries in the string
                        // array; any other position starts nothing.
                        switch (position) {
                            case 0:
                                MapAppUtils.openBaiduNavigation(activity, toLat, toLng, desc);
                                break;
                            case 1:
                                MapAppUtils.openGaodeNavigation(activity, toLat, toLng, desc);
                                break;
                            default:
                                break;
                        }
                    }
                });
                alertView.show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
    }

    private View layAddress;
    private View layPrescription;

    private TextView tvPresName;
    private TextView tvPresTime;
    private TextView tvPresSex;
    private TextView tvPresAge;
    private TextView tvPresDesc;
    private PrescriptionDetailModel prescription;
    private RoundTextView btnRefund;
    private View dividerRefund;
    private RoundTextView btnOrderLeft;
    private View dividerOrder;
    private RoundTextView btnOrderRight;

    private final int msgLoadTime = 101;

    /**
     * Button setup for status 0, which bindOrder labels as awaiting payment. The refund button is
     * always hidden, and the left and right buttons with their divider are shown only for payment
     * method codes "2" and "5". Any other code returns right after hiding the refund button, so
     * the left and right buttons keep the visibility, text and listeners from an earlier bind or
     * from the layout.
     */
    private void setupUnpaidButtons() {
        btnRefund.setVisibility(View.GONE);
        dividerRefund.setVisibility(View.GONE);
        if (orderInfo.getPaymentMethodCode().equals("2")) {
            btnOrderLeft.setVisibility(View.VISIBLE);
            dividerOrder.setVisibility(View.VISIBLE);
            btnOrderRight.setVisibility(View.VISIBLE);
        } else {
            if (!orderInfo.getPaymentMethodCode().equals("5")) {
                return;
            }
            btnOrderLeft.setVisibility(View.VISIBLE);
            dividerOrder.setVisibility(View.VISIBLE);
            btnOrderRight.setVisibility(View.VISIBLE);
        }
        // Cancelling needs a second confirmation. A negative position only dismisses the dialog;
        // position 0 dismisses it and, 500 ms later, sends a JSON array holding one {"orderId":
        // id} object to cancelOrder, whose reply the shared actionCallback handles.
        btnOrderLeft.setText("取消订单");
        btnOrderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertView = new AlertView(null, null, "我再想想", null, new String[]{"立即取消"}, activity, AlertView.Style.Alert, new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position < 0) {
                            alertView.dismiss();
                        } else if (position == 0) {
                            alertView.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    JsonArray param = new JsonArray();
                                    JsonObject json = new JsonObject();
                                    json.addProperty("orderId", Long.valueOf(orderId));
                                    param.add(json);
                                    OrderRequests.cancelOrder(param, actionCallback);
                                }
                            }, 500);
                        }
                    }
                });
                View titleView = LayoutInflater.from(activity).inflate(R.layout.view_alert_title_much_line, null);
                ((TextView) titleView.findViewById(R.id.alert_title)).setText("订单取消后无法恢复，是否确定取消该订单？");
                alertView.addExtView(titleView);
                if (alertView != null && !alertView.isShowing()) {
                    alertView.show();
                }
            }
        });
        // Paying is blocked while hasUnsetPrice reports a problem, and a dialog explains why.
        // There, the negative position (paired with the contact-shop cancel text) opens the shop
        // chat, and position 0 only dismisses. Otherwise an EVENT_ENTER_PAY event is posted for a
        // subscriber to start payment.
        btnOrderRight.setText("去支付");
        btnOrderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasUnsetPrice(orderInfo)) {
                    alertView = new AlertView(null, null, "联系药店", null, new String[]{"知道了"}, activity, AlertView.Style.Alert, new AlertItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position < 0) {
                                alertView.dismiss();
                                String hxId = orderInfo.getHuanxinid();
                                ExtChatShopInfo shopInfo = new ExtChatShopInfo();
                                shopInfo.setSHOPINFOID(orderInfo.getDrugstoreInfoId() + "");
                                shopInfo.setPHONE(orderInfo.getFixNumber());
                                shopInfo.setNICKNAME(orderInfo.getShopName());
                                shopInfo.setIMGURL(orderInfo.getLogoImg());
                                ChatActivity.enterActivity(activity, hxId, shopInfo, orderInfo);
                            } else if (position == 0) {
                                alertView.dismiss();
                            }
                        }
                    });
                    View titleView = LayoutInflater.from(activity).inflate(R.layout.view_alert_title_much_line, null);
                    ((TextView) titleView.findViewById(R.id.alert_title)).setText("订单中有药品价格未设置，请先联系药店修改订单价格后再进行支付");
                    alertView.addExtView(titleView);
                    if (alertView != null && !alertView.isShowing()) {
                        alertView.show();
                    }
                } else {
                    EventMessage event = new EventMessage<>();
                    event.setEventType("EVENT_ENTER_PAY");
                    EventBus.getDefault().post(event);
                }
            }
        });
    }

    //订单金额为0或有药品价格未设置
    private boolean hasUnsetPrice(OrderInfoBean order) {
        // Returns true when the order total is below 0.001, which catches 0 and negative totals,
        // or when any medicine has a price of 0 or less; the loop stops at the first such item.
        // For example, total 12.5 with items priced 5.0 and 0.0 gives true, total 12.5 with 5.0
        // and 7.5 gives false, and an empty medicine list with a positive total gives false.
        boolean result = false;
        if (!(order.getPrice() < 0.001)) {
            List<MedicineInfoBean> drugList = order.getMedicines();
            for (MedicineInfoBean drug : drugList) {
                if (drug.getPrice() <= 0.0F) {
                    result = true;
                    break;
                }
                float price = drug.getPrice();
                if (price <= 0.0F) {
                    result = true;
                    break;
                }
            }
            return result;
        }
        return true;
    }

    /**
     * Button setup for status 1, labelled as awaiting delivery in bindOrder. Payment code "4"
     * shows only the left cancel button, and codes "5" and "2" show only the refund button. Any
     * other code returns before any text or listener is set. In every case that reaches the end,
     * the left button gets its cancel dialog, even when it is hidden.
     */
    private void setupToSendButtons() {
        if (orderInfo.getPaymentMethodCode().equals("4")) {
            btnRefund.setVisibility(View.GONE);
            dividerRefund.setVisibility(View.GONE);
            btnOrderLeft.setVisibility(View.VISIBLE);
            dividerOrder.setVisibility(View.GONE);
            btnOrderRight.setVisibility(View.GONE);
        } else if (orderInfo.getPaymentMethodCode().equals("5")) {
            btnRefund.setVisibility(View.VISIBLE);
            dividerRefund.setVisibility(View.GONE);
            btnOrderLeft.setVisibility(View.GONE);
            dividerOrder.setVisibility(View.GONE);
            btnOrderRight.setVisibility(View.GONE);
        } else {
            if (!orderInfo.getPaymentMethodCode().equals("2")) {
                return;
            }
            btnRefund.setVisibility(View.VISIBLE);
            dividerRefund.setVisibility(View.GONE);
            btnOrderLeft.setVisibility(View.GONE);
            dividerOrder.setVisibility(View.GONE);
            btnOrderRight.setVisibility(View.GONE);
        }
        btnOrderLeft.setText("取消订单");
        btnOrderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertView = new AlertView(null, null, "我再想想", null, new String[]{"立即取消"}, activity, AlertView.Style.Alert, new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position < 0) {
                            alertView.dismiss();
                        } else if (position == 0) {
                            alertView.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    JsonArray param = new JsonArray();
                                    JsonObject json = new JsonObject();
                                    json.addProperty("orderId", Long.valueOf(orderId));
                                    param.add(json);
                                    OrderRequests.cancelOrder(param, actionCallback);
                                }
                            }, 500);
                        }
                    }
                });
                View titleView = LayoutInflater.from(activity).inflate(R.layout.view_alert_title_much_line, null);
                ((TextView) titleView.findViewById(R.id.alert_title)).setText("订单取消后无法恢复，是否确定取消该订单？");
                alertView.addExtView(titleView);
                if (alertView != null && !alertView.isShowing()) {
                    alertView.show();
                }
            }
        });
        // Sets the refund button's label and target. A refund record whose status code is "4"
        // opens a new application in OrderRefundActivity, and a record in any other status opens
        // that refund's details. With no record (id 0 or less), it opens a new application. For
        // example, refund id 12 with status "1" gives the details button.
        if (orderInfo.getOrderRefundId() > 0) {
            if (orderInfo.getRefundStatusCode().equals("4")) {
                btnRefund.setText("申请退款");
                btnRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderRefundActivity.enterActivity(activity, orderInfo);
                    }
                });
            } else {
                btnRefund.setText("退款详情");
                btnRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderRefundDetailActivity.enterActivity(activity, orderInfo.getOrderRefundId());
                    }
                });
            }
        } else {
            btnRefund.setText("申请退款");
            btnRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderRefundActivity.enterActivity(activity, orderInfo);
                }
            });
        }
    }

    /**
     * Button setup for status 2, labelled as delivered in bindOrder. It acts only for payment code
     * "5", where the refund button alone is shown, using the same record and status rule as the
     * other setups. For any other code nothing is changed, so the buttons keep their earlier
     * state.
     */
    private void setupSentButtons() {
        if (orderInfo.getPaymentMethodCode().equals("5")) {
            btnRefund.setVisibility(View.VISIBLE);
            dividerRefund.setVisibility(View.GONE);
            btnOrderLeft.setVisibility(View.GONE);
            dividerOrder.setVisibility(View.GONE);
            btnOrderRight.setVisibility(View.GONE);
            if (orderInfo.getOrderRefundId() > 0) {
                if (orderInfo.getRefundStatusCode().equals("4")) {
                    btnRefund.setText("申请退款");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderRefundActivity.enterActivity(activity, orderInfo);
                        }
                    });
                } else {
                    btnRefund.setText("退款详情");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderRefundDetailActivity.enterActivity(activity, orderInfo.getOrderRefundId());
                        }
                    });
                }
            } else {
                btnRefund.setText("申请退款");
                btnRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderRefundActivity.enterActivity(activity, orderInfo);
                    }
                });
            }
        }
    }

    /**
     * Button setup for status 6, applied only for payment codes "5" and "2". The right button
     * offers receipt confirmation except when a refund record exists with a status other than "3",
     * "4" or "6"; then only the refund details button remains. For example, a record with status
     * "1" shows details only, status "6" shows details plus confirm, and no record shows apply
     * plus confirm.
     */
    private void setupToReceiveButtons() {
        if (orderInfo.getPaymentMethodCode().equals("5") || orderInfo.getPaymentMethodCode().equals("2")) {
            if (orderInfo.getOrderRefundId() > 0) {
                if (orderInfo.getRefundStatusCode().equals("4")) {
                    btnRefund.setVisibility(View.VISIBLE);
                    dividerRefund.setVisibility(View.VISIBLE);
                    btnOrderLeft.setVisibility(View.GONE);
                    dividerOrder.setVisibility(View.GONE);
                    btnOrderRight.setVisibility(View.VISIBLE);
                    btnRefund.setText("申请退款");
                    btnOrderRight.setText("确认收货");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderRefundActivity.enterActivity(activity, orderInfo);
                        }
                    });
                } else if (!orderInfo.getRefundStatusCode().equals("3") && !orderInfo.getRefundStatusCode().equals("6")) {
                    btnRefund.setVisibility(View.VISIBLE);
                    dividerRefund.setVisibility(View.GONE);
                    btnOrderLeft.setVisibility(View.GONE);
                    dividerOrder.setVisibility(View.GONE);
                    btnOrderRight.setVisibility(View.GONE);
                    btnRefund.setText("退款详情");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderRefundDetailActivity.enterActivity(activity, orderInfo.getOrderRefundId());
                        }
                    });
                } else {
                    btnRefund.setVisibility(View.VISIBLE);
                    dividerRefund.setVisibility(View.VISIBLE);
                    btnOrderLeft.setVisibility(View.GONE);
                    dividerOrder.setVisibility(View.GONE);
                    btnOrderRight.setVisibility(View.VISIBLE);
                    btnRefund.setText("退款详情");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderRefundDetailActivity.enterActivity(activity, orderInfo.getOrderRefundId());
                        }
                    });
                    btnOrderRight.setText("确认收货");
                }
            } else {
                btnRefund.setVisibility(View.VISIBLE);
                dividerRefund.setVisibility(View.VISIBLE);
                btnOrderLeft.setVisibility(View.GONE);
                dividerOrder.setVisibility(View.GONE);
                btnOrderRight.setVisibility(View.VISIBLE);
                btnRefund.setText("申请退款");
                btnOrderRight.setText("确认收货");
                btnRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderRefundActivity.enterActivity(activity, orderInfo);
                    }
                });
            }
            // Confirming receipt uses the same two-step dialog as cancelling. Position 0 sends
            // {orderId} as a map to confirmReceiveOrder 500 ms after dismissal, and actionCallback
            // handles the result. The listener is set even in the branch where this button is
            // hidden.
            btnOrderRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    alertView = new AlertView(null, null, "取消", null, new String[]{"确认"}, activity, AlertView.Style.Alert, new AlertItemClickListener() {
                        @Override
                        public void onItemClick(Object o, int position) {
                            if (position < 0) {
                                alertView.dismiss();
                            } else if (position == 0) {
                                alertView.dismiss();
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Map<String, Object> inMap = new HashMap<>();
                                        inMap.put("orderId", orderId);
                                        OrderRequests.confirmReceiveOrder(inMap, actionCallback);
                                    }
                                }, 500);
                            }
                        }
                    });
                    View titleView = LayoutInflater.from(activity).inflate(R.layout.view_alert_title_much_line, null);
                    ((TextView) titleView.findViewById(R.id.alert_title)).setText("确定已经收到商品，完成此次交易？");
                    alertView.addExtView(titleView);
                    if (alertView != null && !alertView.isShowing()) {
                        alertView.show();
                    }
                }
            });
        }
    }

    /**
     * Button setup for status 5, the pickup state according to bindOrder's comment. Code "4" shows
     * only the left cancel button, and code "5" shows only the refund button. Code "2" follows the
     * same refund-state table as setupToReceiveButtons, with the right button confirming pickup.
     * Other codes return before the left and right buttons are wired.
     */
    private void setupSelfFetchButtons() {
        if (orderInfo.getPaymentMethodCode().equals("4")) {
            btnRefund.setVisibility(View.GONE);
            dividerRefund.setVisibility(View.GONE);
            btnOrderLeft.setVisibility(View.VISIBLE);
            dividerOrder.setVisibility(View.GONE);
            btnOrderRight.setVisibility(View.GONE);
        } else if (orderInfo.getPaymentMethodCode().equals("5")) {
            btnRefund.setVisibility(View.VISIBLE);
            dividerRefund.setVisibility(View.GONE);
            btnOrderLeft.setVisibility(View.GONE);
            dividerOrder.setVisibility(View.GONE);
            btnOrderRight.setVisibility(View.GONE);
            if (orderInfo.getOrderRefundId() > 0) {
                if (orderInfo.getRefundStatusCode().equals("4")) {
                    btnRefund.setText("申请退款");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderRefundActivity.enterActivity(activity, orderInfo);
                        }
                    });
                } else if (!orderInfo.getRefundStatusCode().equals("3") && !orderInfo.getRefundStatusCode().equals("6")) {
                    btnRefund.setText("退款详情");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderRefundDetailActivity.enterActivity(activity, orderInfo.getOrderRefundId());
                        }
                    });
                } else {
                    btnRefund.setText("退款详情");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderRefundDetailActivity.enterActivity(activity, orderInfo.getOrderRefundId());
                        }
                    });
                }
            } else {
                btnRefund.setText("申请退款");
                btnRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderRefundActivity.enterActivity(activity, orderInfo);
                    }
                });
            }
        } else {
            if (!orderInfo.getPaymentMethodCode().equals("2")) {
                return;
            }
            if (orderInfo.getOrderRefundId() > 0) {
                if (orderInfo.getRefundStatusCode().equals("4")) {
                    btnRefund.setVisibility(View.VISIBLE);
                    dividerRefund.setVisibility(View.VISIBLE);
                    btnOrderLeft.setVisibility(View.GONE);
                    dividerOrder.setVisibility(View.GONE);
                    btnOrderRight.setVisibility(View.VISIBLE);
                    btnRefund.setText("申请退款");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderRefundActivity.enterActivity(activity, orderInfo);
                        }
                    });
                } else if (!orderInfo.getRefundStatusCode().equals("3") && !orderInfo.getRefundStatusCode().equals("6")) {
                    btnRefund.setVisibility(View.VISIBLE);
                    dividerRefund.setVisibility(View.GONE);
                    btnOrderLeft.setVisibility(View.GONE);
                    dividerOrder.setVisibility(View.GONE);
                    btnOrderRight.setVisibility(View.GONE);
                    btnRefund.setText("退款详情");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderRefundDetailActivity.enterActivity(activity, orderInfo.getOrderRefundId());
                        }
                    });
                } else {
                    btnRefund.setVisibility(View.VISIBLE);
                    dividerRefund.setVisibility(View.VISIBLE);
                    btnOrderLeft.setVisibility(View.GONE);
                    dividerOrder.setVisibility(View.GONE);
                    btnOrderRight.setVisibility(View.VISIBLE);
                    btnRefund.setText("退款详情");
                    btnRefund.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            OrderRefundDetailActivity.enterActivity(activity, orderInfo.getOrderRefundId());
                        }
                    });
                }
            } else {
                btnRefund.setVisibility(View.VISIBLE);
                dividerRefund.setVisibility(View.VISIBLE);
                btnOrderLeft.setVisibility(View.GONE);
                dividerOrder.setVisibility(View.GONE);
                btnOrderRight.setVisibility(View.VISIBLE);
                btnRefund.setText("申请退款");
                btnRefund.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OrderRefundActivity.enterActivity(activity, orderInfo);
                    }
                });
            }
        }
        // Reached for codes "4", "5" and "2". It wires the left cancel dialog and the right
        // confirmation, whether or not those buttons were made visible above; the confirmation
        // calls the same confirmReceiveOrder endpoint as receipt confirmation.
        btnOrderLeft.setText("取消订单");
        btnOrderLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertView = new AlertView(null, null, "我再想想", null, new String[]{"立即取消"}, activity, AlertView.Style.Alert, new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position < 0) {
                            alertView.dismiss();
                        } else if (position == 0) {
                            alertView.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    JsonArray param = new JsonArray();
                                    JsonObject json = new JsonObject();
                                    json.addProperty("orderId", Long.valueOf(orderId));
                                    param.add(json);
                                    OrderRequests.cancelOrder(param, actionCallback);
                                }
                            }, 500);
                        }
                    }
                });
                View titleView = LayoutInflater.from(activity).inflate(R.layout.view_alert_title_much_line, null);
                ((TextView) titleView.findViewById(R.id.alert_title)).setText("订单取消后无法恢复，是否确定取消该订单？");
                alertView.addExtView(titleView);
                if (alertView != null && !alertView.isShowing()) {
                    alertView.show();
                }
            }
        });
        btnOrderRight.setText("确认取货");
        btnOrderRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertView = new AlertView(null, null, "取消", null, new String[]{"确认"}, activity, AlertView.Style.Alert, new AlertItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position < 0) {
                            alertView.dismiss();
                        } else if (position == 0) {
                            alertView.dismiss();
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Map<String, Object> inMap = new HashMap<>();
                                    inMap.put("orderId", orderId);
                                    OrderRequests.confirmReceiveOrder(inMap, actionCallback);
                                }
                            }, 500);
                        }
                    }
                });
                View titleView = LayoutInflater.from(activity).inflate(R.layout.view_alert_title_much_line, null);
                ((TextView) titleView.findViewById(R.id.alert_title)).setText("确定已经收到商品，完成此次交易？");
                alertView.addExtView(titleView);
                if (alertView != null && !alertView.isShowing()) {
                    alertView.show();
                }
            }
        });
    }

    /**
     * Button setup for status 3, labelled as received. The left button is hidden, and refund
     * details appear only when a refund record exists and its status code is not "4". The right
     * button offers an evaluation only when the comment code is "0", and its divider follows it.
     */
    private void setupDoneButtons() {
        btnOrderLeft.setVisibility(View.GONE);
        if (orderInfo.getOrderRefundId() > 0 && !orderInfo.getRefundStatusCode().equals("4")) {
            btnRefund.setVisibility(View.VISIBLE);
            dividerRefund.setVisibility(View.VISIBLE);
            btnRefund.setText("退款详情");
            btnRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderRefundDetailActivity.enterActivity(activity, orderInfo.getOrderRefundId());
                }
            });
        } else {
            btnRefund.setVisibility(View.GONE);
            dividerRefund.setVisibility(View.GONE);
        }
        if (orderInfo.getCommentCode().equals("0")) {
            btnOrderRight.setVisibility(View.VISIBLE);
            dividerOrder.setVisibility(View.VISIBLE);
            btnOrderRight.setText("去评价");
            btnOrderRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderEvaluateActivity.enterActivity(activity, orderInfo);
                }
            });
        } else {
            btnOrderRight.setVisibility(View.GONE);
            dividerOrder.setVisibility(View.GONE);
        }
    }

    /**
     * Button setup for status 4: everything except the refund button is hidden. That button shows
     * refund details under the same rule as setupDoneButtons: a record must be present and its
     * status code must not be "4".
     */
    private void setupRefundOnlyButtons() {
        btnOrderLeft.setVisibility(View.GONE);
        dividerOrder.setVisibility(View.GONE);
        btnOrderRight.setVisibility(View.GONE);
        if (orderInfo.getOrderRefundId() > 0 && !orderInfo.getRefundStatusCode().equals("4")) {
            btnRefund.setVisibility(View.VISIBLE);
            dividerRefund.setVisibility(View.VISIBLE);
            btnRefund.setText("退款详情");
            btnRefund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderRefundDetailActivity.enterActivity(activity, orderInfo.getOrderRefundId());
                }
            });
        } else {
            btnRefund.setVisibility(View.GONE);
            dividerRefund.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the button setup from the order status. Statuses 0 to 6 each map to one method; any
     * other value only makes the bar visible and leaves the buttons as they were. It runs from the
     * msgRefresh message that loadOrder sends after bindOrder, so the texts are bound before the
     * buttons are wired.
     */
    private void updateOperateButtons() {
        layOperate.setVisibility(View.VISIBLE);
        if (orderInfo.getStatus() == 0) {
            setupUnpaidButtons();
        } else if (orderInfo.getStatus() == 1) {
            setupToSendButtons();
        } else if (orderInfo.getStatus() == 2) {
            setupSentButtons();
        } else if (orderInfo.getStatus() == 6) {
            setupToReceiveButtons();
        } else if (orderInfo.getStatus() == 3) {
            setupDoneButtons();
        } else if (orderInfo.getStatus() == 4) {
            setupRefundOnlyButtons();
        } else if (orderInfo.getStatus() == 5) {
            setupSelfFetchButtons();
        }
    }

    /**
     * Countdown length of 86,400,000 ms, which is 24 hours. bindOrder writes the same value again
     * for statuses 6 and 5, and countdownTask compares the elapsed time against it.
     */
    private long timeoutMillis = 86400000L;
    /**
     * In actionCallback, decides between closing the host activity and reloading after a
     * successful action outside status 2; it starts false.
     */
    private Boolean finishOnSuccess = false;

    /**
     * Handler for the two message codes and for the countdown and prescription-binding runnables.
     * msgRefresh rebuilds the buttons. msgLoadTime is sent when server time arrives: it restarts
     * the countdown for unpaid orders, so the countdown uses server time instead of the device
     * clock, and then reapplies the refund header.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case msgRefresh:
                    updateOperateButtons();
                    break;
                case msgLoadTime:
                    //未付款显示剩余时间
                    if (orderInfo.getStatus() == 0) {
                        startCountdown();
                    } else if (orderInfo.getStatus() == 2) {

                    }
                    updateRefundState(serverTime);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Overrides the header while a refund is in progress. It acts only when a refund record exists
     * and its status code is "1" or "2". The confirm text then shows the refund status name and
     * the countdown row is hidden; for status 2 with delivery method "1", the navigation row is
     * hidden too. bindOrder calls it after the status branches, so its text wins over the status
     * text.
     */
    private void updateRefundState(Date dateNow) {
        if (orderInfo.getOrderRefundId() <= 0
                || (!orderInfo.getRefundStatusCode().equals("1") && !orderInfo.getRefundStatusCode().equals("2"))) {
            return;
        }
        tvConfirm.setText(orderInfo.getRefundStatusName());
        layTimeCount.setVisibility(View.GONE);
        if (orderInfo.getStatus() == 2 && orderInfo.getDeliveryMethodCode().equals("1")) {
            contentView.findViewById(R.id.rl_nav).setVisibility(View.GONE);
        }
    }

    /**
     * Shared reply handler for cancel and confirm-receipt requests. On return code 1 it shows a
     * toast and posts a RefreshEvent with selectedIndex 100 ms later. It then either asks an
     * OrderDetailActivity host to refresh (status 2), closes the host, or reloads this order
     * quietly. Any other code only shows the server message, and only when that message is not
     * empty.
     */
    private JsonResponseCallback actionCallback = new JsonResponseCallback(activity) {
        @Override
        public void onSuccess(ResponseEntity response) {
            if (response.getReturnCode() == 1) {
                Toast.makeText(activity, "操作成功", Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        RefreshEvent event=new RefreshEvent(selectedIndex);
                        EventBus.getDefault().post(event);
                    }
                },100);
                // The branch uses the status of the order as it was loaded before the action,
                // because orderInfo is not reloaded until after this check.
                if (orderInfo.getStatus() == 2) {
                    if (activity != null && activity instanceof com.fenbetor.egodrug.purchaser.module.medicine.OrderDetailActivity) {
                        ((com.fenbetor.egodrug.purchaser.module.medicine.OrderDetailActivity)activity).refresh();//刷新界面状态
                    }
                } else {
                    if(finishOnSuccess)
                    {
                        getActivity().finish();
                    }
                    else {
                        reloadAfterChange();
                    }
                }
            } else {
                if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                    Toast.makeText(activity, response.getReturnMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * One tick of the countdown: elapsed time is now minus startDate, where now is serverTime or
     * else the device clock. Past timeoutMillis, it posts a RefreshEvent after 100 ms and closes
     * the host activity. Otherwise it shows the time left, moves serverTime forward one minute and
     * schedules itself again in 60 s. For example, start 10:00 and server time 10:30 give
     * 1,800,000 ms elapsed and 84,600,000 ms (23.5 h) left.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            if (startDate != null) {
                Date now = serverTime;
                if (now == null) {
                    now = new Date();
                }
                long between = now.getTime() - startDate.getTime();
                if (between > timeoutMillis) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            RefreshEvent event=new RefreshEvent(selectedIndex);
                            EventBus.getDefault().post(event);
                        }
                    },100);
                    if (activity != null ) {
                        activity.finish();
                    }
                } else {
                    String timeStr = DateUtil.formatDuration(timeoutMillis - between);
                    tvTimeCount.setText(timeStr);
                    if (serverTime != null) {
                        // serverTime moves forward by the same 60,000 ms as the next delay, which
                        // keeps it in step with real time without asking the server again; the
                        // Date object is changed in place.
                        serverTime.setTime(serverTime.getTime() + 60000);
                    }
                    handler.postDelayed(countdownTask, 60000);
                }
            }
        }
    };

    /**
     * Countdown row and its text. bindOrder hides the row on each bind and shows it only for
     * statuses 0, 6 and 5, and updateRefundState hides it again during a refund. countdownTask
     * writes into the text view whenever it runs.
     */
    private View layTimeCount;
    private TextView tvTimeCount;

    /**
     * True when the order's status history holds any entry with status 1 or 2; false for a null
     * order, a null list or no such entry. bindOrder uses it to decide whether the shop-cancel
     * message mentions money returning to the payment account.
     */
    private boolean hasPaidStatus() {
        if (orderInfo != null && orderInfo.getOrderStatuses() != null) {
            for (OrderStatus state : orderInfo.getOrderStatuses()) {
                if (state.getStatus() == 1 || state.getStatus() == 2) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fetches the order by orderId. On success it requests server time, stores the order, shares
     * it with the host activity, binds the texts, fills the medicine list and queues msgRefresh,
     * so the buttons are wired after binding. On a failed reply or a network error it shows the
     * error screen only in non-quiet mode, and a failed reply also shows its message in a toast.
     * Both paths end the pull-to-refresh animation.
     */
    public void loadOrder() {
        if (!refreshing) {
            progressLayout.showProgress();
        }
        Map<String, Object> inMap = new HashMap<>();
        inMap.put("orderId", orderId);
        OrderRequests.getOrderDetail(inMap, new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                refreshLayout.refreshComplete();

                if (response.isSuccess()) {
                    // The server-time request goes out before orderInfo is assigned; its reply is
                    // handled through msgLoadTime, which reads orderInfo.
                    fetchServerTime();
                    orderInfo = (OrderInfoBean) response.getEntity();

                    OrderDetailActivity.setOrderDetail(orderInfo);
                    bindOrder();
                    medicineAdapter.setData(orderInfo.getMedicines(), orderInfo.getShopName(), orderInfo.getDrugstoreInfoId());//订单药品列表
                    handler.sendEmptyMessage(msgRefresh);
                    progressLayout.showContent();
                } else {
                    if (!StringUtil2.isEmpty(response.getMessage())) {
                        Toast.makeText(activity, response.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    if (!refreshing) {
                        progressLayout.showError();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                super.onError(error);
                if (!refreshing) {
                    progressLayout.showError();
                }
                refreshLayout.refreshComplete();
            }
        }, true);
    }

    /**
     * Shares the current order with the host activity again each time the fragment resumes; before
     * the first successful load, that value is null.
     */
    @Override
    public void onResume() {
        OrderDetailActivity.setOrderDetail(orderInfo);
        super.onResume();
    }

    /**
     * Asks for the server clock. A reply with return code 1 and a positive long replaces
     * serverTime and triggers msgLoadTime. A null, zero or negative value is ignored, so the
     * countdown keeps using the previous serverTime or the device clock.
     */
    private void fetchServerTime() {
        CommonRequests.getSystemDate(new JsonResponseCallback(activity) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    Long time = (Long) response.getData();
                    if (time != null && time > 0) {
                        serverTime = new Date(time);
                        handler.sendEmptyMessage(msgLoadTime);
                    }
                }
            }
        });
    }

    /**
     * The prescription card has two sources. When the order already carries outpatient data, a
     * model is built locally and bound at once, with no request. Otherwise, with a positive
     * prescription id, the details are fetched and bound through handler.post, and a failed reply
     * shows its message in a toast. bindOrder calls this method only when that id is positive.
     */
    private void loadPrescription() {
        if (orderInfo.getOutpatientDTO() != null) {
            prescription = new PrescriptionDetailModel();
            prescription.setPrescriptionInfoId(orderInfo.getPrescriptionInfoId());
            prescription.setOutpatientDTO(orderInfo.getOutpatientDTO());
            bindPrescription();
        } else if (orderInfo.getPrescriptionInfoId() > 0) {
            Map<String, Object> inMap = new HashMap<>();
            inMap.put("prescriptionInfoId", orderInfo.getPrescriptionInfoId());
            PrescriptionRequests.getPrescriptionDetail(inMap, new JsonResponseCallback(activity) {
                @Override
                public void onSuccess(ResponseEntity response) {
                    if (response.getReturnCode() == 1) {
                        prescription = (PrescriptionDetailModel) response.getData();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                bindPrescription();
                            }
                        });
                    } else {
                        showToast(response.getReturnMsg());
                    }
                }
            }, false);
        }
    }

    /**
     * Fills the prescription card; a null model leaves the card as it was. The visit date is
     * accepted in two shapes, chosen by length: 14 characters are parsed with yyyyMMddHHmmss and
     * 19 characters with yyyy-MM-dd HH:mm:ss, and both are shown as yyyy-MM-dd. Any other length,
     * or a parse failure, leaves the date text unchanged.
     */
    private void bindPrescription() {
        if (prescription != null) {
            layPrescription.setVisibility(View.VISIBLE);
            SimpleDateFormat oldSdf = new SimpleDateFormat("yyyyMMddHHmmss");
            SimpleDateFormat newSdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                String oldTime = prescription.getOutpatientDTO().getSeeDate();
                if (oldTime != null) {
                    if (oldTime.length() == 14) {
                        Date date = oldSdf.parse(oldTime);
                        tvPresTime.setText(newSdf.format(date));
                    } else if (oldTime.length() == 19) {
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(oldTime);
                        tvPresTime.setText(newSdf.format(date));
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tvPresName.setText(prescription.getOutpatientDTO().getName());
            tvPresSex.setText(prescription.getOutpatientDTO().getSexName());
            // The age gets the 岁 suffix only when it is present. An empty age clears the text, so
            // a rebind does not keep an older value.
            if (!StringUtil2.isEmpty(prescription.getOutpatientDTO().getAge())) {
                tvPresAge.setText(prescription.getOutpatientDTO().getAge() + "岁");
            } else {
                tvPresAge.setText("");
            }
            tvPresDesc.setText(prescription.getOutpatientDTO().getIcdName());
        }
    }

    /**
     * Status title at the top; every branch of bindOrder fills it from the order's status name.
     */
    private TextView tvStatusName;
    public void bindOrder() {
        // Binds all order text and visibility from orderInfo. The navigation and countdown rows
        // are hidden first, so each status branch only shows what it needs. Statuses 0, 6 and 5
        // start the countdown, status 5 also shows the shop address and navigation row, and any
        // status outside 0, 1, 2, 3, 5 and 6 is treated as cancelled. updateRefundState may then
        // override the header, and the prices, consignee, remark, trade number and prescription
        // follow.
        contentView.findViewById(R.id.rl_nav).setVisibility(View.GONE);
        layTimeCount.setVisibility(View.GONE);
        if (orderInfo.getStatus() == 0) {//待付款
            ivStatus.setImageResource(R.drawable.icon_order_to_pay);
            tvConfirm.setText("");
            tvStatusName.setText(orderInfo.getStatusName());
            layTimeCount.setVisibility(View.VISIBLE);
            startCountdown();
            // For status 0, the countdown reads as time remaining between a left label and the
            // auto-cancel text. Statuses 6 and 5 hide the left label and keep the right one.
            TextView tvLeft = (TextView) contentView.findViewById(R.id.tv_timeleft);
            tvLeft.setText("剩");
            tvLeft.setVisibility(View.VISIBLE);
            TextView tvRight = (TextView) contentView.findViewById(R.id.tv_timeright);
            tvRight.setText("自动取消订单");
            tvRight.setVisibility(View.VISIBLE);
        } else if (orderInfo.getStatus() == 1) {//待配送
            ivStatus.setImageResource(R.drawable.icon_order_to_send);
            tvConfirm.setText("");
            tvStatusName.setText(orderInfo.getStatusName());
        } else if (orderInfo.getStatus() == 2) {//已配送
            ivStatus.setImageResource(R.drawable.icon_order_sended);
            tvConfirm.setText(orderInfo.getStatusRemark());
            tvStatusName.setText(orderInfo.getStatusName());
        } else if (orderInfo.getStatus() == 6) {//待收货
            tvConfirm.setText("");
            ivStatus.setImageResource(R.drawable.icon_order_to_receive);
            contentView.findViewById(R.id.tv_timeleft).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_timeright).setVisibility(View.VISIBLE);
            tvStatusName.setText(orderInfo.getStatusName());
            // Statuses 6 and 5 reset the limit to 24 hours and count from the same op-date start
            // that unpaid orders use.
            timeoutMillis = 86400000L;
            layTimeCount.setVisibility(View.VISIBLE);
            startCountdown();
        } else if (orderInfo.getStatus() == 5) {//自提
            tvConfirm.setText("");
            tvStatusName.setText(orderInfo.getStatusName());
            ivStatus.setImageResource(R.drawable.icon_selffetch);
            contentView.findViewById(R.id.tv_timeleft).setVisibility(View.GONE);
            contentView.findViewById(R.id.tv_timeright).setVisibility(View.VISIBLE);
            timeoutMillis = 86400000L;
            TextView tvShopAddress = (TextView) contentView.findViewById(R.id.tv_shopAddress);
            contentView.findViewById(R.id.rl_nav).setVisibility(View.VISIBLE);
            tvShopAddress.setText(orderInfo.getProvinceName() + orderInfo.getCityName() + orderInfo.getDistrictName() + orderInfo.getStreetAddr());
            layTimeCount.setVisibility(View.VISIBLE);
            startCountdown();
        } else if (orderInfo.getStatus() == 3) {//已收货
            ivStatus.setImageResource(R.drawable.icon_order_done);
            tvConfirm.setText("交易成功，欢迎下次光临");
            tvStatusName.setText(orderInfo.getStatusName());
        } else {//已取消交易关闭
            ivStatus.setImageResource(R.drawable.icon_order_canceled);
            tvStatusName.setText(orderInfo.getStatusName());
            // The cancel message follows the code's own note that 1 is the buyer and 2 the
            // merchant. Only op user type "2" gets the shop-cancel text, with the refund sentence
            // when hasPaidStatus is true; null, "1" and any other value show the buyer-cancel
            // text.
            if (orderInfo.getOpUserTypeCode() == null)//如果取消人为空
                tvConfirm.setText("买家取消订单");
            else if (orderInfo.getOpUserTypeCode().equals("1"))//1：买家；2：商家
                tvConfirm.setText("买家取消订单");
            else if (orderInfo.getOpUserTypeCode().equals("2")) {
                if (hasPaidStatus()) {
                    tvConfirm.setText("药店已取消订单，交易关闭，款项将原路退回您的付款账户");
                } else {
                    tvConfirm.setText("药店已取消订单，交易关闭");
                }
            } else
                tvConfirm.setText("买家取消订单");
        }
        updateRefundState(null);

        tvTotalGoods.setText(StringUtil2.formatPrice(orderInfo.getPrice()));//商品合计
        // Math.abs makes the discount always display with a single minus sign: a discount fee of 5
        // or −5 both show "-" followed by the formatted 5.
        tvChangePrice.setText("-" + StringUtil2.formatPrice(Math.abs(orderInfo.getDiscountFee())));//改价减价
        // A delivery fee is shown only for delivery method codes "2" and "3"; any other code shows
        // a formatted zero, even if the order carries a fee.
        if (orderInfo.getDeliveryMethodCode().equals("2") || orderInfo.getDeliveryMethodCode().equals("3")) {//配送费
            tvDeliveryFee.setText(StringUtil2.formatPrice(orderInfo.getDeliveryFee()));
        } else
            tvDeliveryFee.setText(StringUtil2.formatPrice(0.0));
        if (orderInfo.getShShopPromotionVoucherDTO() != null) {
            layCoupon.setVisibility(View.VISIBLE);//优惠劵
            tvCoupon.setText("-" + orderInfo.getShShopPromotionVoucherDTO().getDiscountFeeShow());
        } else
            layCoupon.setVisibility(View.GONE);
        tvPay.setText(StringUtil2.formatPrice(orderInfo.getTotalFee()));//实付金额
        // The whole consignee block depends on the address: when the address is empty the block is
        // hidden, and the name and phone are not written.
        if (StringUtil2.isEmpty(orderInfo.getConsigneeAddress())) {//是否有收货人
            layAddress.setVisibility(View.GONE);
        } else {
            layAddress.setVisibility(View.VISIBLE);
            tvReceivables.setText("收货人：" + orderInfo.getConsigneeName());
            tvAddress.setText(orderInfo.getConsigneeAddress());
            tvConsigneePhone.setText(orderInfo.getConsigneePhone());//收货人电话
        }
        String remark = orderInfo.getRemark();//是否有备注
        if (StringUtil2.isEmpty(remark)) {
            layRemark.setVisibility(View.GONE);
        } else {
            layRemark.setVisibility(View.VISIBLE);
            tvRemark.setText(remark);
        }
        tvOrderCode.setText(orderInfo.getOrderNo());//订单编号
        // Rows for optional data, the remark and the trade number, are hidden when the value is
        // empty, so no blank row remains.
        if (StringUtil2.isEmpty(orderInfo.getTradeNo())) {
            layTradeNo.setVisibility(View.GONE);
        } else {
            layTradeNo.setVisibility(View.VISIBLE);
            tvTradeNo.setText(orderInfo.getTradeNo());
        }
        tvPayWay.setText(orderInfo.getPaymentMethodName());
        tvCreateTime.setText(orderInfo.getCreateDate());

        // With no positive prescription id, the card is hidden and loadPrescription is not called.
        if (orderInfo.getPrescriptionInfoId() > 0) {
            loadPrescription();
        } else {
            layPrescription.setVisibility(View.GONE);
        }
    }

    /**
     * Parses the countdown start from the order's op date only while startDate is null, so reloads
     * keep the first parsed value. An empty op date returns before the handler is touched. A parse
     * failure leaves startDate null, and the posted task then does nothing. Otherwise
     * countdownTask runs at once on the handler.
     */
    private void startCountdown() {
        if (startDate == null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
            String createTime = orderInfo.getOpDate();
            if (StringUtil2.isEmpty(createTime)) {
                return;
            }
            try {
                startDate = sdf.parse(createTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // One chain only: a countdown already waiting is dropped before this one starts.
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);
    }
}
