/*
 * Builds and sends the cart HTTP calls. Each static method creates a GsonApiRequest for one server
 * path with the caller's JsonResponseCallback, optionally attaches a Gson reply type, a parameter
 * map or a JSON body, and then hands the request to the queue reached through
 * EgoDrugApplication.getInstance(). No state is kept between calls, and results reach the caller
 * only through the callback, never through a return value. Queuing is the final step in every
 * method, after all configuration. saveCart, updateCartNumber and deleteCartItems set no entity
 * type, while findCart and getCartCount do.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 购物车相关接口请求
 */
public class CartRequests {

    /**
     * 查询购物车请求
     *
     * @param responseCallback 处理返回的Bean
     */
    public static void findCart(JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonApiRequest<List<ShopInfoBean>> request = new GsonApiRequest<>("user/cart/find", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<List<ShopInfoBean>>() {
        }.getType();
        // The anonymous TypeToken subclass is needed because generic arguments are erased at run
        // time. Its getType() keeps the full List<ShopInfoBean> type, so the reply can be read as
        // a typed list of shop beans and not as a bare List.
        request.setEntityType(entityType);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 保存购物车请求
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void saveCart(Map params,
                                JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonApiRequest request = new GsonApiRequest<>("user/cart/save", responseCallback);

        //2.定义入参
        request.setParams(params);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 更新购物车数量请求
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void updateCartNumber(Map params,
                                        JsonResponseCallback responseCallback, boolean fullScreen) {
        //1.创建Request对象
        GsonApiRequest request = new GsonApiRequest<>("user/cart/number/update", responseCallback);

        //2.定义入参
        request.setParams(params);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request, fullScreen);
    }


    /**
     * 获取购物车商品总数请求
     *
     * @param responseCallback 处理返回的Bean
     */
    public static void getCartCount(JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonApiRequest<Integer> request = new GsonApiRequest<>("user/cart/count/get", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<Integer>() {
        }.getType();
        // Here the expected reply is a single Integer count, not an object. Like findCart, this
        // call sets no parameters and uses the one-argument addToRequestQueue overload.
        request.setEntityType(entityType);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 批量删除购物车商品请求
     *
     * @param cartCodes      入参 {"codes":["xxx","xxx","xxx"]}
     * @param responseCallback 处理返回的Bean
     */
    public static void deleteCartItems(com.google.gson.JsonObject cartCodes,
                                       JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonApiRequest request = new GsonApiRequest<>("user/cart/batch/delete", responseCallback);

        //2.定义入参
        request.setBody(cartCodes);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }


}
