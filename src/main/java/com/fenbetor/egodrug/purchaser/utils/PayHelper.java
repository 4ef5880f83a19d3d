/*
 * Starts order payments through the PayMan library and finds out whether an order is paid,
 * reporting through the two callback interfaces declared at the end. payOrder first sets PayMan's
 * debug mode to match the application's debug flag. It then requests the payment record for the
 * order and hands its payment number to PayMan. loadOrderInfo requests the order detail and routes
 * it by status. In both, a return code of 1 means success; payOrder shows failures as toasts,
 * while loadOrderInfo only passes them to its callback.
 */
package com.fenbetor.egodrug.purchaser.utils;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.utils.StringUtil2;
import com.fenbetor.android.utils.ToastUtil;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.android.volley.VolleyErrorHelper;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.model.PaymentBean;
import com.fenbetor.egodrug.purchaser.state.EventMessage;
import com.fenbetor.egodrug.purchaser.state.RefreshEvent;
import com.fenbetor.ylzpay.utils.PayMan;
import com.fenbetor.ylzpay.utils.Url;

import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * Payment and order-status helpers. Each callback may be null, and each request reports to its
 * callback once, either in onSuccess or in onError.
 */
public class PayHelper {

    /**
     * 进行订单支付
     *
     * @param activity   activity
     * @param orderId    订单id
     * @param shopInfoId 店铺id
     * @param callBack   支付回调
     */
    public static void payOrder(Activity activity, long orderId, long shopInfoId, PayCallback callBack) {
        //支付测试模式
        if (!EgoDrugApplication.getInstance().isDebug()) {
            PayMan.setDebugMode(false);
            Log.e("flavor", "release");
        } else {
            PayMan.setDebugMode(true);
            Log.e("flavor", "debug");
            // In debug mode only, the payment gateway base URL comes from the ylzpay.url system
            // property, with the fixed default when the property is absent; release mode leaves
            // Url.BASE_URL as it was.
            Url.BASE_URL = System.getProperty("ylzpay.url", "https://www.paygate.example");
        }


        Map<String, Object> inMap = new HashMap<>();
        inMap.put("orderId", orderId);
        OrderRequests.getOrderPayment(inMap, new JsonResponseCallback(null) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    PaymentBean model = (PaymentBean) response.getData();

                    // onPaySuccess fires as soon as pay returns, so it signals that the payment
                    // number was handed to PayMan, not that the payment has finished.
                    PayMan.getInstance().pay(activity, model.getPaymentNo(), true, null);
                    if (callBack != null) {
                        callBack.onPaySuccess();
                    }
                } else {
                    String msg = "支付失败，请稍后重试";
                    // When getReturnMsg is non-empty, the toast shows getMessage in place of the
                    // default text.
                    if (!StringUtil2.isEmpty(response.getReturnMsg())) {
                        msg = response.getMessage();
                    }
                    ToastUtil.showToastMessage(msg);

                    // For code 2061, an EVENT_ORDER_PAYED message and a RefreshEvent(1) are posted
                    // so that subscribers can refresh, and onPayFailure is still called
                    // afterwards.
                    if (response.getCode() == 2061) {
                        EventMessage<String> refreshMenu = new EventMessage();
                        refreshMenu.setEventType("EVENT_ORDER_PAYED");
                        RefreshEvent event = new RefreshEvent(1);
                        EventBus.getDefault().post(refreshMenu);
                        EventBus.getDefault().post(event);
                    }
                    if (callBack != null) {
                        callBack.onPayFailure();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Volley failures always show the default text; the detail goes only to the log.
                ToastUtil.showToastContent("支付失败，请稍后重试");
                Log.e("PayHelper", VolleyErrorHelper.getMessage(error));
                if (callBack != null) {
                    callBack.onPayFailure();
                }
            }
        });


    }


    /**
     * Sends both orderId and shopInfoId. Status 0 goes to onOrderUnpaid and any other status to
     * onOrderPaid. isHide is forwarded unchanged to getOrderDetail.
     */
    public static void loadOrderInfo(long orderId, long shopInfoId, OrderInfoCallback callBack, boolean isHide) {

        Map<String, Object> inMap = new HashMap<>();
        inMap.put("orderId", orderId);
        inMap.put("shopInfoId", shopInfoId);
        OrderRequests.getOrderDetail(inMap, new JsonResponseCallback(null) {
            @Override
            public void onSuccess(ResponseEntity response) {
                if (response.getReturnCode() == 1) {
                    OrderInfoBean order = (OrderInfoBean) response.getData();
                    int status = order.getStatus();
                    if (status == 0) {
                        if (callBack != null) {
                            callBack.onOrderUnpaid(order);
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onOrderPaid(order);
                        }
                    }
                } else {
                    if (callBack != null) {
                        // Server-side failures pass getReturnMsg, while Volley failures pass the
                        // exception's getMessage, which can be null for a Throwable.
                        callBack.onError(response.getReturnMsg());
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                if (callBack != null) {
                    callBack.onError(error.getMessage());
                }
            }
        },isHide);


    }


    /**
     * Receives payOrder's outcome, where success means a payment was started.
     */
    public interface PayCallback {
        public void onPaySuccess();

        public void onPayFailure();
    }

    /**
     * Receives loadOrderInfo's outcome; paid and unpaid are told apart only by whether status
     * equals 0.
     */
    public interface OrderInfoCallback {
        public void onOrderPaid(OrderInfoBean orderInfoBean);

        public void onOrderUnpaid(OrderInfoBean orderInfoBean);

        public void onError(String error);
    }

}
