/*
 * Queries the medicine vending machine endpoints: a machine's product classes, the products under
 * them, and machines near the user. Each method creates a GsonApiRequest for one server path,
 * records the reply Type through an anonymous TypeToken, sets the caller's parameter map, and
 * enqueues the request through EgoDrugApplication with true as the second argument. All three
 * replies are plain lists with no paging wrapper.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.SellMachineTypeModel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 售药机相关接口请求
 */
public class SellMachineRequests {

    /**
     * 查询售药机的商品分类请求
     *
     * @param inParam
     * @param responseCallback 处理返回的Bean
     */
    public static void findSellMachineTypes(Map inParam, JsonResponseCallback
            responseCallback) {
        // The path lies under user/syj/deviceInfo, and the reply is a list of
        // SellMachineTypeModel.
        GsonApiRequest<List<SellMachineTypeModel>> request = new GsonApiRequest<>("user/syj/deviceInfo/product/class/find", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<List<SellMachineTypeModel>>() {}.getType();
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(inParam);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 查询售药机的关联商品类型及商品信息
     *
     * @param inParam
     * @param responseCallback 处理返回的Bean
     */
    public static void findSellMachineProducts(Map inParam, JsonResponseCallback
            responseCallback) {
        // Products are typed as MedicineInfoBean, the same bean the medicine and zone endpoints
        // return, so machine products and shop medicines share one model.
        GsonApiRequest<List<MedicineInfoBean>> request = new GsonApiRequest<>("user/syj/deviceInfo/product/class/product/find", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<List<MedicineInfoBean>>() {}.getType();
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(inParam);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 推荐附近售药机查询请求
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void findNearbySellMachines(Map params, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonApiRequest<List<ShopInfoBean>> request = new GsonApiRequest<>("user/medicine/nearSyj/find", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<List<ShopInfoBean>>() {
        }.getType();
        // Nearby machines are parsed as ShopInfoBean, the type CartRequests uses for shop entries.
        // This path sits under user/medicine and not under user/syj like the other two calls.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }
}
