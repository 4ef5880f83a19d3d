/*
 * Builds one list row per order, filling the shop header, medicine rows, total, delivery and
 * payment labels, then hands the row to one of seven state methods picked by the order's status
 * code. Each state method sets the status colour, shows or hides the left, gray and green buttons
 * and the operation bar, and may show a refund label through showRefundStatus and isRefundActive.
 * Button clicks open an AlertView held in the shared alertView field. Confirming sends a cancel or
 * confirm-receipt request through OrderRequests 500 ms later, and the shared requestCallback posts
 * a RefreshEvent tagged with fragIndex when the server returns code 1. Starting a payment records
 * enteredPay and pendingOrder, which callers read back through the public accessors.
 */
package com.fenbetor.egodrug.purchaser.module.medicine.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.fenbetor.android.image.CachedImageLoader;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.widget.button.UIButton;
import com.fenbetor.android.widget.dialog.alertview.AlertItemClickListener;
import com.fenbetor.android.widget.dialog.alertview.AlertView;
import com.fenbetor.android.widget.layout.RoundTextView;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.state.RefreshEvent;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.module.consultation.activity.ChatActivity;
import com.fenbetor.egodrug.purchaser.module.consultation.model.ExtChatShopInfo;
import com.fenbetor.egodrug.purchaser.module.details.ShopDetailActivity;
import com.fenbetor.egodrug.purchaser.module.medicine.OrderEvaluateActivity;
import com.fenbetor.egodrug.purchaser.utils.ImageOptions;
import com.fenbetor.egodrug.purchaser.utils.PayHelper;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One row per OrderInfoBean: shop name, status, medicine list, total, and buttons chosen by status
 * and payment code. Actions go through OrderRequests and report back with a RefreshEvent.
 */
public class OrderAdapter extends BaseAdapter {

    /**
     * Backing data, held by reference and read by position in getView, so a caller that changes
     * this list must notify the adapter. A null list gives a count of zero, so no row is ever
     * requested.
     */
    private List<OrderInfoBean> orderList;

    private LayoutInflater inflater;

    /**
     * Activity used for resources, toasts, dialogs and starting other screens; startActivity is
     * called on it directly.
     */
    private Activity context;

    /**
     * Copied into every RefreshEvent posted by requestCallback; the adapter reads it nowhere else.
     */
    private int fragIndex;

    /**
     * Most recently created dialog. Each click handler overwrites it before showing, and the item
     * listeners dismiss through this field, so they act on whichever dialog was created last.
     */
    private AlertView alertView;

    /**
     * Set to true when the pay button calls PayHelper.payOrder; only setEnteredPay changes it
     * back.
     */
    private boolean enteredPay;

    /**
     * Order whose payment was last started, set together with enteredPay; null until a pay click
     * passes the id checks.
     */
    private OrderInfoBean pendingOrder;

    /**
     * Only stores its arguments; no request or view work happens until getView.
     */
    public OrderAdapter(Activity act, int fragIndex, List<OrderInfoBean> orderList) {
        inflater = LayoutInflater.from(act);
        context = act;
        this.fragIndex = fragIndex;
        this.orderList = orderList;
    }

    @Override
    public int getCount() {
        return orderList == null ? 0 : orderList.size();
    }

    @Override
    public Object getItem(int position) {
        // List.get throws for a position outside the list; the list view only asks for positions
        // below getCount.
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so the same order gets a different id after items are inserted
        // or removed above it.
        return position;
    }

    /**
     * Shared by the cancel and confirm-receipt requests. A return code of 1 posts a RefreshEvent
     * for fragIndex on the default EventBus; any other code shows the server message as a short
     * toast, or nothing when that message is empty.
     */
    private com.fenbetor.android.volley.JsonResponseCallback requestCallback = new com.fenbetor.android.volley.JsonResponseCallback(context) {
        @Override
        public void onSuccess(ResponseEntity response) {
            if (response.getReturnCode() == 1) {
                RefreshEvent event = new RefreshEvent(fragIndex);
                EventBus.getDefault().post(event);
            } else if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                Toast.makeText(context, response.getReturnMsg(), Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * Reuses a recycled row when given one, otherwise inflates order_adapter and caches its child
     * views in a ViewHolder stored as the row's tag, so later binds only look the holder up.
     */
    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        ViewHolder taskHolder;
        if (contentView == null) {
            taskHolder = new ViewHolder();
            contentView = inflater.inflate(R.layout.order_adapter, null);
            taskHolder.tvShopName = (TextView) contentView.findViewById(R.id.order_name);
            taskHolder.rlytPharmacyName = (RelativeLayout) contentView.findViewById(R.id.rlyt_pharmacy_name);
            taskHolder.tvStatus = (TextView) contentView.findViewById(R.id.order_state);
            taskHolder.llyMedicines = (LinearLayout) contentView.findViewById(R.id.order_item_list);
            taskHolder.tvTotalFee = (TextView) contentView.findViewById(R.id.order_count_yun);
            taskHolder.btnLeft = (UIButton) contentView.findViewById(R.id.btn_left);
            taskHolder.btnLeftLay = contentView.findViewById(R.id.btn_left_lay);
            taskHolder.btnRightGray = (UIButton) contentView.findViewById(R.id.btn_right_gray);
            taskHolder.btnRightGrayLay = contentView.findViewById(R.id.btn_right_gray_lay);
            taskHolder.btnRightGreen = (UIButton) contentView.findViewById(R.id.btn_right_green);
            taskHolder.layOperate = contentView.findViewById(R.id.lay_operate);
            taskHolder.tvMedicineCount = (TextView) contentView.findViewById(R.id.tv_medicine_count);
            taskHolder.tvDelivery = (TextView) contentView.findViewById(R.id.tv_no_delivery);
            taskHolder.tvPayWay = (RoundTextView) contentView.findViewById(R.id.tv_pay_way);
            taskHolder.tvRefund = (TextView) contentView.findViewById(R.id.tv_refund);
            contentView.setTag(taskHolder);
        } else {
            taskHolder = (ViewHolder) contentView.getTag();
        }
        // Final so the anonymous click listeners below capture the order bound to this position.
        final OrderInfoBean orderInfoBean = orderList.get(position);
        taskHolder.tvShopName.setText(orderList.get(position).getShopName());

        // 订单状态
        String statusName = orderList.get(position).getStatusName();
        taskHolder.tvStatus.setText(statusName);
        // 药品清单
        List<MedicineInfoBean> medicines = orderList.get(position).getMedicines();
        // Rebuilds the medicine rows on every bind; see fillMedicineItems.
        fillMedicineItems(taskHolder.llyMedicines, medicines);
        // 药品总金额
        taskHolder.tvTotalFee.setText("¥" + orderList.get(position).getTotalFee());

        // getDrugstoreInfoId is unboxed with longValue when tapped, so a null shop id throws at
        // that point.
        taskHolder.rlytPharmacyName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToShopDetail(orderInfoBean.getDrugstoreInfoId().longValue());
            }
        });

        // Resets the operation bar to visible and the refund label to hidden before branching,
        // because a recycled row may still carry another status's settings; the state methods then
        // hide or show them again.
        taskHolder.layOperate.setVisibility(View.VISIBLE);
        taskHolder.tvRefund.setVisibility(View.GONE);
        // 按订单状态设置按钮和退款信息
        if (orderInfoBean.getStatus() == 0) {//待支付
            showWaitPayState(taskHolder, orderInfoBean);
        } else if (orderInfoBean.getStatus() == 1) {
            showPaidState(taskHolder, orderInfoBean);
        } else if (orderInfoBean.getStatus() == 6) {
            showWaitDeliveryState(taskHolder, orderInfoBean);
        } else if (orderInfoBean.getStatus() == 3) {//已完成
            showFinishedState(taskHolder, orderInfoBean);
        } else if (orderInfoBean.getStatus() == 4) {
            showCancelledState(taskHolder, orderInfoBean);
        } else if (orderInfoBean.getStatus() == 5) {
            showWaitTakeState(taskHolder, orderInfoBean);
        } else if (orderInfoBean.getStatus() == 2) {
            showRefusedState(taskHolder, orderInfoBean);
        }

        // Counts medicine entries, 0 when the list is null; e.g. three MedicineInfoBean items show
        // "3".
        int medicineCount = 0;
        if (orderInfoBean.getMedicines() != null) {
            medicineCount = orderInfoBean.getMedicines().size();
        }

        taskHolder.tvMedicineCount.setText(medicineCount + "");
        taskHolder.tvDelivery.setText(orderInfoBean.getDeliveryMethodName());
        taskHolder.tvPayWay.setText(orderInfoBean.getPaymentMethodName());

        return contentView;
    }

    /**
     * Child views found once at inflation and kept on the row as its tag, so binds skip
     * findViewById.
     */
    class ViewHolder {
        private TextView tvShopName, tvStatus;
        private LinearLayout llyMedicines;
        private TextView tvTotalFee;
        private UIButton btnLeft;
        private UIButton btnRightGray;
        private UIButton btnRightGreen;
        private View btnLeftLay, btnRightGrayLay, layOperate;
        private RelativeLayout rlytPharmacyName;
        private TextView tvMedicineCount; //药品数量
        private TextView tvDelivery; //配送方式
        private RoundTextView tvPayWay;  //支付方式
        private TextView tvRefund; //退款状态
    }

    /**
     * Opens ShopDetailActivity with the shop id as a long extra under the key "shopInfo".
     */
    private void goToShopDetail(long shopInfoId) {
        Intent intent = new Intent();
        intent.putExtra("shopInfo", shopInfoId);
        intent.setClass(context, ShopDetailActivity.class);
        context.startActivity(intent);
    }

    /*待支付*/
    private void showWaitPayState(ViewHolder taskHolder, final OrderInfoBean orderInfoBean) {
        // Status 0. getPaymentMethodCode must not be null because equals is called on it, and for
        // codes without buttons the listeners from an earlier bind of this row stay attached to
        // the hidden buttons.
        taskHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.app_bg_green));
        taskHolder.btnLeft.setText("取消订单");
        taskHolder.btnRightGreen.setText("去支付");
        // The gray button is hidden for every payment code in this state.
        taskHolder.btnRightGrayLay.setVisibility(View.GONE);
        // Only payment codes "2" and "5" get the cancel and pay buttons. Any other code hides the
        // left and green buttons and returns before listeners are attached.
        if (orderInfoBean.getPaymentMethodCode().equals("2")) {
            taskHolder.btnLeftLay.setVisibility(View.VISIBLE);
            taskHolder.btnRightGreen.setVisibility(View.VISIBLE);
        } else if (orderInfoBean.getPaymentMethodCode().equals("5")) {
            taskHolder.btnLeftLay.setVisibility(View.VISIBLE);
            taskHolder.btnRightGreen.setVisibility(View.VISIBLE);
        } else {
            taskHolder.btnLeftLay.setVisibility(View.GONE);
            taskHolder.btnRightGreen.setVisibility(View.GONE);
            return;
        }

        taskHolder.btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Cancel confirmation: a negative position only dismisses; position 0, the single
                // entry of the others array, dismisses and 500 ms later sends cancelOrder with a
                // JSON array holding one object with the orderId. The Handler binds to the looper
                // of the thread running the click.
                alertView = new AlertView(null, null, "我再想想", null, new String[]{"立即取消"}, context, AlertView.Style.Alert,
                        new AlertItemClickListener() {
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
                                            json.addProperty("orderId", orderInfoBean.getOrderId());
                                            param.add(json);
                                            OrderRequests.cancelOrder(param, requestCallback);
                                        }
                                    }, 500L);
                                }
                            }
                        });
                // The dialog is built with a null title and message, so the question text is
                // supplied through this inflated multi-line view.
                View view = LayoutInflater.from(context).inflate(R.layout.view_alert_title_much_line, null);
                TextView alert_title = (TextView) view.findViewById(R.id.alert_title);
                alert_title.setText("订单取消后无法恢复，是否确定取消该订单？");
                alertView.addExtView(view);

                // Shows the dialog only if it is not already on screen.
                if (alertView != null && !alertView.isShowing()) {
                    alertView.show();
                }

            }
        });
        taskHolder.btnRightGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Payment is blocked while any price is unset; hasUnsetPrice holds the thresholds.
                if (hasUnsetPrice(orderInfoBean)) {
                    alertView = new AlertView(null, null, "联系药店", null, new String[]{"知道了"}, context, AlertView.Style.Alert,
                            new AlertItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    // Here the positions act differently from the cancel dialog: a
                                    // negative position dismisses and opens ChatActivity with the
                                    // shop's chat id and an ExtChatShopInfo carrying shop id,
                                    // phone, name and logo, while position 0 only dismisses.
                                    if (position < 0) {
                                        alertView.dismiss();
                                        // 增加 和 药店聊天时的透传信息
                                        String hxId = orderInfoBean.getHuanxinid();
                                        ExtChatShopInfo shopInfo = new ExtChatShopInfo();
                                        shopInfo.setSHOPINFOID(orderInfoBean.getDrugstoreInfoId() + "");
                                        shopInfo.setPHONE(orderInfoBean.getFixNumber());
                                        shopInfo.setNICKNAME(orderInfoBean.getShopName());
                                        shopInfo.setIMGURL(orderInfoBean.getLogoImg());
                                        ChatActivity.enterActivity(context, hxId, shopInfo, orderInfoBean);
                                    } else if (position == 0) {
                                        alertView.dismiss();
                                    }
                                }
                            });
                    View view = LayoutInflater.from(context).inflate(R.layout.view_alert_title_much_line, null);
                    TextView alert_title = (TextView) view.findViewById(R.id.alert_title);
                    alert_title.setText("订单中有药品价格未设置，请先联系药店修改订单价格后再进行支付");
                    alertView.addExtView(view);

                    if (alertView != null && !alertView.isShowing()) {
                        alertView.show();
                    }

                } else {
                    // getDrugstoreInfoId is unboxed into a long here, so a null shop id throws
                    // before the check below.
                    long orderId = orderInfoBean.getOrderId();
                    long shopId = orderInfoBean.getDrugstoreInfoId();

                    // Payment starts only when both ids are positive; e.g. orderId 0 does nothing,
                    // leaving enteredPay and pendingOrder as they were.
                    if (orderId > 0L && shopId > 0L) {
                        enteredPay = true;
                        pendingOrder = orderInfoBean;
                        PayHelper.payOrder(context, orderId, shopId, null);
                    }
                }
            }
        });
    }

    /**
     * True when the order price is below 0.001 or any medicine price is zero or negative. Example:
     * order price 0.0005 gives true without looking at medicines; order price 25.0 with medicines
     * priced 12.5 and 0 gives true at the second medicine. A null medicine list throws once the
     * order price passes the first check.
     */
    private boolean hasUnsetPrice(OrderInfoBean orderInfoBean) {
        boolean ret = false;
        if(orderInfoBean.getPrice() < 0.001) {
            ret = true;
        } else {
            List<MedicineInfoBean> drugList = orderInfoBean.getMedicines();
            for (MedicineInfoBean drug : drugList) {
                if (drug.getPrice() <= 0) {
                    ret = true;
                    break;
                }
                float medicinePrice = drug.getPrice();
                if (medicinePrice <= 0) {
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Status 1 hides all three buttons and the whole operation bar. The refund label appears only
     * when the payment code is not "4", the refund id is positive and the refund status is not
     * "4"; e.g. payment "2", refund id 9, refund status "5" shows it through showRefundStatus.
     */
    private void showPaidState(ViewHolder taskHolder, OrderInfoBean orderInfoBean) {
        taskHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.app_bg_green));
        taskHolder.btnLeftLay.setVisibility(View.GONE);
        taskHolder.btnRightGreen.setVisibility(View.GONE);
        taskHolder.btnRightGrayLay.setVisibility(View.GONE);
        taskHolder.tvStatus.setText(orderInfoBean.getStatusName());

        taskHolder.layOperate.setVisibility(View.GONE);
        if (!orderInfoBean.getPaymentMethodCode().equals("4") && orderInfoBean.getOrderRefundId() > 0) {
            if (orderInfoBean.getRefundStatusCode().equals("4")) {
                taskHolder.tvRefund.setVisibility(View.GONE);
            } else {
                taskHolder.tvRefund.setVisibility(View.VISIBLE);
                showRefundStatus(taskHolder.tvRefund, orderInfoBean.getRefundStatusCode());
            }
        } else {
            taskHolder.tvRefund.setVisibility(View.GONE);
        }
    }

    /**
     * Status 2 behaves like showPaidState, except that payment code "4" does not suppress the
     * refund label.
     */
    private void showRefusedState(ViewHolder taskHolder, OrderInfoBean orderInfoBean) {
        taskHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.app_bg_green));
        taskHolder.btnLeftLay.setVisibility(View.GONE);
        taskHolder.btnRightGreen.setVisibility(View.GONE);
        taskHolder.btnRightGrayLay.setVisibility(View.GONE);
        taskHolder.tvStatus.setText(orderInfoBean.getStatusName());

        taskHolder.layOperate.setVisibility(View.GONE);
        if (orderInfoBean.getOrderRefundId() > 0) {
            if (orderInfoBean.getRefundStatusCode().equals("4")) {
                taskHolder.tvRefund.setVisibility(View.GONE);
            } else {
                taskHolder.tvRefund.setVisibility(View.VISIBLE);
                showRefundStatus(taskHolder.tvRefund, orderInfoBean.getRefundStatusCode());
            }
        } else {
            taskHolder.tvRefund.setVisibility(View.GONE);
        }
    }

    /**
     * Status 6. Delivery code "1" replaces the server's status name with a fixed text; other codes
     * keep the name. getDeliveryMethodCode must not be null.
     */
    private void showWaitDeliveryState(ViewHolder taskHolder, OrderInfoBean orderInfoBean) {
        taskHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.app_bg_green));
        if (orderInfoBean.getDeliveryMethodCode().equals("1")) {
            taskHolder.tvStatus.setText("已取货");
        } else {
            taskHolder.tvStatus.setText(orderInfoBean.getStatusName());
        }
        taskHolder.btnLeftLay.setVisibility(View.GONE);
        taskHolder.btnRightGrayLay.setVisibility(View.GONE);

        // With a refund on record the operation bar stays only while isRefundActive is true; e.g.
        // refund status "1" hides the bar and with it the confirm button, while status "3" keeps
        // it. Without a refund the bar is shown.
        if (orderInfoBean.getOrderRefundId() > 0) {
            if (orderInfoBean.getRefundStatusCode().equals("4")) {
                taskHolder.tvRefund.setVisibility(View.GONE);
            } else {
                taskHolder.tvRefund.setVisibility(View.VISIBLE);
                showRefundStatus(taskHolder.tvRefund, orderInfoBean.getRefundStatusCode());
            }

            if (isRefundActive(orderInfoBean.getRefundStatusCode())) {
                taskHolder.layOperate.setVisibility(View.VISIBLE);
            } else {
                taskHolder.layOperate.setVisibility(View.GONE);
            }

        } else {
            taskHolder.layOperate.setVisibility(View.VISIBLE);
            taskHolder.tvRefund.setVisibility(View.GONE);
        }


        // Only payment codes "2" and "5" get the confirm-receipt button. Other codes hide it and
        // return before the text or listener are set.
        if (orderInfoBean.getPaymentMethodCode().equals("2")) {
            taskHolder.btnRightGreen.setVisibility(View.VISIBLE);
        } else if (orderInfoBean.getPaymentMethodCode().equals("5")) {
            taskHolder.btnRightGreen.setVisibility(View.VISIBLE);
        } else {
            taskHolder.btnRightGreen.setVisibility(View.GONE);
            return;
        }
        // Reached only for payment codes "2" and "5"; the new listener replaces any one left by an
        // earlier bind of this recycled row.
        taskHolder.btnRightGreen.setText("确认收货");
        taskHolder.btnRightGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Works like the cancel flow: position 0 dismisses and, 500 ms later, posts
                // confirmReceiveOrder with a map holding only orderId, answered by
                // requestCallback.
                alertView = new AlertView(null, null, "取消", null, new String[]{"确认"}, context, AlertView.Style.Alert,
                        new AlertItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position < 0) {
                                    alertView.dismiss();
                                } else if (position == 0) {
                                    alertView.dismiss();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Map<String, Object> inMap = new HashMap<String, Object>();
                                            inMap.put("orderId", orderInfoBean.getOrderId());
                                            OrderRequests.confirmReceiveOrder(inMap, requestCallback);
                                        }
                                    }, 500L);
                                }
                            }
                        });
                View view = LayoutInflater.from(context).inflate(R.layout.view_alert_title_much_line, null);
                TextView alert_title = (TextView) view.findViewById(R.id.alert_title);
                alert_title.setText("确定已经收到商品，完成此次交易？");
                // Centres the message text inside the dialog view.
                alert_title.setGravity(Gravity.CENTER);
                alertView.addExtView(view);
                if (alertView != null && !alertView.isShowing()) {
                    alertView.show();
                }
            }
        });
    }

    /**
     * Status 5. The refund checks match showWaitDeliveryState, except that payment code "4" skips
     * them and leaves the bar visible with no refund label.
     */
    private void showWaitTakeState(ViewHolder taskHolder, OrderInfoBean orderInfoBean) {
        taskHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.app_bg_green));
        taskHolder.btnLeftLay.setVisibility(View.GONE);
        taskHolder.btnRightGrayLay.setVisibility(View.GONE);

        if (!orderInfoBean.getPaymentMethodCode().equals("4") && orderInfoBean.getOrderRefundId() > 0) {
            if (orderInfoBean.getRefundStatusCode().equals("4")) {
                taskHolder.tvRefund.setVisibility(View.GONE);
            } else {
                taskHolder.tvRefund.setVisibility(View.VISIBLE);
                showRefundStatus(taskHolder.tvRefund, orderInfoBean.getRefundStatusCode());
            }

            if (isRefundActive(orderInfoBean.getRefundStatusCode())) {
                taskHolder.layOperate.setVisibility(View.VISIBLE);
            } else {
                taskHolder.layOperate.setVisibility(View.GONE);
            }

        } else {
            taskHolder.layOperate.setVisibility(View.VISIBLE);
            taskHolder.tvRefund.setVisibility(View.GONE);
        }

        // Payment codes "4" and "5" hide the pickup button and "2" shows it. Any other code hides
        // it and returns before the text or listener are set.
        if (orderInfoBean.getPaymentMethodCode().equals("4")) {
            taskHolder.btnRightGreen.setVisibility(View.GONE);
        } else if (orderInfoBean.getPaymentMethodCode().equals("5")) {
            taskHolder.btnRightGreen.setVisibility(View.GONE);
        } else if (orderInfoBean.getPaymentMethodCode().equals("2")) {
            taskHolder.btnRightGreen.setVisibility(View.VISIBLE);
        } else {
            taskHolder.btnRightGreen.setVisibility(View.GONE);
            return;
        }
        // Codes "4" and "5" also reach this point, so the hidden button still gets its text and
        // listener; only codes outside "2", "4" and "5" return early.
        taskHolder.btnRightGreen.setText("确认取货");
        taskHolder.btnRightGreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same confirmReceiveOrder request with the same message text as
                // showWaitDeliveryState.
                alertView = new AlertView(null, null, "取消", null, new String[]{"确认"}, context, AlertView.Style.Alert,
                        new AlertItemClickListener() {
                            @Override
                            public void onItemClick(Object o, int position) {
                                if (position < 0) {
                                    alertView.dismiss();
                                } else if (position == 0) {
                                    alertView.dismiss();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Map<String, Object> inMap = new HashMap<String, Object>();
                                            inMap.put("orderId", orderInfoBean.getOrderId());
                                            OrderRequests.confirmReceiveOrder(inMap, requestCallback);
                                        }
                                    }, 500L);
                                }
                            }
                        });
                View view = LayoutInflater.from(context).inflate(R.layout.view_alert_title_much_line, null);
                TextView alert_title = (TextView) view.findViewById(R.id.alert_title);
                alert_title.setText("确定已经收到商品，完成此次交易？");
                alert_title.setGravity(Gravity.CENTER);
                alertView.addExtView(view);
                if (alertView != null && !alertView.isShowing()) {
                    alertView.show();
                }
            }
        });
    }

    /*已完成*/
    private void showFinishedState(ViewHolder taskHolder, OrderInfoBean orderInfoBean) {
        // Status 3 uses gray status text. Comment code "0" shows only the green button, which
        // opens OrderEvaluateActivity for this order; any other comment code hides all buttons.
        // getCommentCode must not be null.
        taskHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
        if (orderInfoBean.getCommentCode().equals("0")) {
            taskHolder.btnLeftLay.setVisibility(View.GONE);
            taskHolder.btnRightGreen.setVisibility(View.VISIBLE);
            taskHolder.btnRightGreen.setText("去评价");
            taskHolder.btnRightGrayLay.setVisibility(View.GONE);
            taskHolder.btnRightGreen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OrderEvaluateActivity.enterActivity(context, orderInfoBean);
                }
            });
        } else {
            taskHolder.btnLeftLay.setVisibility(View.GONE);
            taskHolder.btnRightGreen.setVisibility(View.GONE);
            taskHolder.btnRightGrayLay.setVisibility(View.GONE);
        }

        // Because of the short-circuit, the refund status code is read only when the refund id is
        // positive, so it may be null for orders without a refund.
        if (orderInfoBean.getOrderRefundId() > 0 && !orderInfoBean.getRefundStatusCode().equals("4")) {
            taskHolder.tvRefund.setVisibility(View.VISIBLE);
            showRefundStatus(taskHolder.tvRefund, orderInfoBean.getRefundStatusCode());
        } else {
            taskHolder.tvRefund.setVisibility(View.GONE);
        }
    }

    /**
     * Status 4 hides all three buttons but leaves the operation bar visible as getView reset it;
     * the refund label follows the same rules as showRefusedState.
     */
    private void showCancelledState(ViewHolder taskHolder, OrderInfoBean orderInfoBean) {
        taskHolder.tvStatus.setTextColor(context.getResources().getColor(R.color.app_text_gray_9b));
        taskHolder.btnLeftLay.setVisibility(View.GONE);
        taskHolder.btnRightGreen.setVisibility(View.GONE);
        taskHolder.btnRightGrayLay.setVisibility(View.GONE);

        if (orderInfoBean.getOrderRefundId() > 0) {
            if (orderInfoBean.getRefundStatusCode().equals("4")) {
                taskHolder.tvRefund.setVisibility(View.GONE);
            } else {
                taskHolder.tvRefund.setVisibility(View.VISIBLE);
                showRefundStatus(taskHolder.tvRefund, orderInfoBean.getRefundStatusCode());
            }
        } else {
            taskHolder.tvRefund.setVisibility(View.GONE);
        }
    }

    /**
     * True once a payment has been started from this adapter and not yet cleared through
     * setEnteredPay.
     */
    public boolean isEnteredPay() {
        return enteredPay;
    }

    /**
     * Lets the caller reset the flag; pendingOrder is left unchanged.
     */
    public void setEnteredPay(boolean enteredPay) {
        this.enteredPay = enteredPay;
    }

    /**
     * Clears the container first because a recycled row still holds the previous order's medicine
     * views; a null list leaves it empty. Each medicine inflates a fresh order_item_adapter view,
     * so binding an order with five medicines inflates five views.
     */
    private void fillMedicineItems(LinearLayout llyOrder, List<MedicineInfoBean> drugList) {
        llyOrder.removeAllViews();
        if (drugList == null) {
            return;
        }
        View itemView;
        for (MedicineInfoBean drug : drugList) {
            itemView = inflater.inflate(R.layout.order_item_adapter, null);

            TextView tvName = (TextView) itemView.findViewById(R.id.product_name); // 药品名
            TextView tvPrice = (TextView) itemView.findViewById(R.id.product_price); // 价格
            TextView tvManufacturer = (TextView) itemView.findViewById(R.id.tv_manufacturer); // 厂商
            TextView tvDesc = (TextView) itemView.findViewById(R.id.product_name_ltem); // 描述
            TextView tvNum = (TextView) itemView.findViewById(R.id.product_price_ltem); // 数量
            ImageView ivMedicine = (ImageView) itemView.findViewById(R.id.iv_medicine); // 图片

            tvName.setText(drug.getMedicineName());
            tvManufacturer.setText(drug.getManufacturer());
            // Price formatting is delegated to StringUtil2.setPriceText, while the order total in
            // getView only gets a currency sign prefixed to the raw value.
            StringUtil2.setPriceText(tvPrice, drug.getPrice());
            tvDesc.setText(drug.getSpecification());
            // Quantity is prefixed with a multiplication sign; e.g. number 2 shows "×2".
            tvNum.setText("×" + drug.getNumber());

            // Images load through the shared CachedImageLoader instance with the common loading
            // options from ImageOptions.
            CachedImageLoader.getInstance().displayImage(
                    drug.getImgUrl(),
                    ivMedicine,
                    ImageOptions.loadingOptions());

            llyOrder.addView(itemView);
        }
    }

    /**
     * Order passed to the last payment started, or null if no payment has started.
     */
    public OrderInfoBean getPendingOrder() {
        return pendingOrder;
    }

    /**
     * Decides whether the operation bar stays visible during a refund: "3", "4" and "6" give true;
     * "1", "2", "5" and any unknown code give false. A null code throws, because a switch on a
     * String calls its hashCode.
     */
    private boolean isRefundActive(String refundStatus) {
        boolean isActive = false;
        switch(refundStatus) {
            case "1":
                isActive = false;
                break;
            case "2":
                isActive = false;
                break;
            case "3":
                isActive = true;
                break;
            case "4":
                isActive = true;
                break;
            case "5":
                isActive = false;
                break;
            case "6":
                isActive = true;
                break;
            default:
        }
        return isActive;
    }

    /**
     * Sets the label text by refund code: "1" and "2" share one text, "3" and "6" share another,
     * "5" has its own, and "4" hides the label. Unknown codes leave text and visibility unchanged,
     * and a null code throws.
     */
    private void showRefundStatus(TextView txvRefundStatus, String refundStatus) {

        switch(refundStatus){
            case "1":
                txvRefundStatus.setText("退款中");
                txvRefundStatus.setVisibility(View.VISIBLE);
                break;
            case "2":
                txvRefundStatus.setText("退款中");
                txvRefundStatus.setVisibility(View.VISIBLE);
                break;
            case "3":
                txvRefundStatus.setText("退款失败");
                txvRefundStatus.setVisibility(View.VISIBLE);
                break;
            case "4":
                txvRefundStatus.setVisibility(View.GONE);
                break;
            case "5":
                txvRefundStatus.setText("退款成功");
                txvRefundStatus.setVisibility(View.VISIBLE);
                break;
            case "6":
                txvRefundStatus.setText("退款失败");
                txvRefundStatus.setVisibility(View.VISIBLE);
                break;
            default:
        }

    }

}
