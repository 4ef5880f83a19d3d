/*
 * Sends the order endpoints, covering placing an order, listing, cancelling, confirming receipt,
 * payment, comments, refunds and courier tracking. Each method binds a request to one server path
 * and the caller's JsonResponseCallback, records the expected Gson reply Type where one is set,
 * attaches the input, and enqueues the request through EgoDrugApplication as the last step. Input
 * takes three forms. saveOrder and cancelOrder send a Gson JsonObject or JsonArray through
 * setBody. The comment and refund calls send image paths plus form fields through
 * GsonMultipartRequest. The rest use a parameter map. No state is shared between calls.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.ListModel;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.GsonMultipartRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderRefundModel;
import com.fenbetor.egodrug.purchaser.model.OrderStatus;
import com.fenbetor.egodrug.purchaser.model.PaymentBean;
import com.fenbetor.egodrug.purchaser.model.ThirdDeliveryLocation;
import com.fenbetor.egodrug.purchaser.model.ThirdDeliveryModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 订单相关接口请求<br/>
 */
public class OrderRequests {

    /**
     * 保存订单请求
     *
     * @param orderParams      入参
     * @param responseCallback 处理返回的Bean
     */
    public static void saveOrder(com.google.gson.JsonObject orderParams, JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonApiRequest<OrderInfoBean> request = new GsonApiRequest<>("user/order/save", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<OrderInfoBean>() {
        }.getType();
        // saveOrder expects the created order back as an OrderInfoBean, the same type that
        // getOrderDetail returns. The order content travels as a JSON body and not as parameters.
        request.setEntityType(entityType);

        //3.定义入参
        request.setBody(orderParams);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 查找订单信息请求(分页)
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void findOrders(Map params, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonApiRequest<ListModel<List<OrderInfoBean>>> request = new GsonApiRequest<>("user/order/find", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<ListModel<List<OrderInfoBean>>>() {
        }.getType();
        // Orders are paged, so the OrderInfoBean items sit inside ListModel. This call passes true
        // to the queue.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 取消订单请求
     *
     * @param orderCodes       入参
     * @param responseCallback 处理返回的Bean
     */
    public static void cancelOrder(com.google.gson.JsonArray orderCodes, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonApiRequest request = new GsonApiRequest<>("user/order/cancel", responseCallback);

        //2.定义入参
        request.setBody(orderCodes);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 确认收货请求
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void confirmReceiveOrder(Map params, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonApiRequest request = new GsonApiRequest<>("user/order/confirm/receive", responseCallback);

        //2.定义入参
        request.setParams(params);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取订单详情请求
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void getOrderDetail(Map params, JsonResponseCallback
            responseCallback, boolean fullScreen) {
        //1.创建Request对象
        GsonApiRequest<OrderInfoBean> request = new GsonApiRequest<>("user/order/detail/get", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<OrderInfoBean>() {
        }.getType();
        // Detail returns one OrderInfoBean and forwards the caller's flag, whereas findOrders
        // fixes the flag to true.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,fullScreen);
    }

    /**
     * 获取订单状态请求
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void findOrderStatuses(Map params, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonApiRequest<List<OrderStatus>> request = new GsonApiRequest<>("user/order/status/find", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<List<OrderStatus>>() {
        }.getType();
        // Statuses come back as a plain List of OrderStatus, with no paging wrapper.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 获取订单支付信息请求
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void getOrderPayment(Map params, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonApiRequest<PaymentBean> request = new GsonApiRequest<>("user/order/payment/get", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<PaymentBean>() {
        }.getType();
        // Payment data is typed as PaymentBean and queued through the one-argument overload.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 发布评论
     *
     * @param imagePaths       入参
     * @param responseCallback 处理返回的Bean
     */
    public static void releaseOrderComment(List<HashMap<String, String>> imagePaths, HashMap params,
                                           JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonMultipartRequest request = new GsonMultipartRequest<>("user/order/comment/release", responseCallback);

        //2.定义入参
        request.addImagePaths(imagePaths);
        // No entity type is set for the comment request, which is also created without a type
        // argument. refundOrder, by contrast, records OrderRefundModel.
        request.setFormFields(params);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 退款申请请求
     *
     * @param imagePaths         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void refundOrder(List<HashMap<String, String>> imagePaths, HashMap params,
                                           JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonMultipartRequest<OrderRefundModel> request = new GsonMultipartRequest<>("user/order/refund", responseCallback);

        //2.定义入参
        request.addImagePaths(imagePaths);
        // refundOrder adds parts in the same order as releaseOrderComment, images first and then
        // form fields, and it also records OrderRefundModel as the reply type.
        request.setFormFields(params);

        //3.定义出参
        request.setEntityType(new TypeToken<OrderRefundModel>() {
        }.getType());

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取订单退款详情请求
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void getOrderRefundDetail(Map params,
                                            JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonApiRequest<OrderRefundModel> request = new GsonApiRequest<>("user/order/refund/detail/get", responseCallback);

        //2.定义出参
        Type entityType = new TypeToken<OrderRefundModel>() {
        }.getType();
        // Refund detail uses the same OrderRefundModel type as the refund submission.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 取消订单退款申请
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void cancelOrderRefund(Map params,
                                         JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonApiRequest request = new GsonApiRequest<>("user/order/refund/cancel", responseCallback);

        //2.定义入参
        request.setParams(params);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取第三方物流信息
     *
     * @param params           入参
     */
    public static void getThirdDeliveryInfo(Map params,
                                            JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonApiRequest<ThirdDeliveryModel> request = new GsonApiRequest<>("user/order/third/deliver/get", responseCallback);

        //2.定义出参
        Type entityType = new TypeToken<ThirdDeliveryModel>() {
        }.getType();
        // Courier data from the third-party delivery path is typed as ThirdDeliveryModel and
        // queued with true.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 获取快递的当前位置经纬信息
     *
     * @param params           入参
     */
    public static void  getThirdDeliveryLocation(Map params,
                                                 JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonApiRequest<ThirdDeliveryLocation> request = new GsonApiRequest<>("user/order/third/deliver/info/get", responseCallback);

        //2.定义出参
        Type entityType = new TypeToken<ThirdDeliveryLocation>() {
        }.getType();
        // The courier's position is a separate call with its own ThirdDeliveryLocation type, so a
        // caller that needs both the delivery info and the position issues two requests.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

}
