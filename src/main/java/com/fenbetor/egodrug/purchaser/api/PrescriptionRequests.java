package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.ListModel;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.ConsultPrescriptionModel;
import com.fenbetor.egodrug.purchaser.model.PrescriptionDetailModel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 处方相关接口请求
 */
public class PrescriptionRequests {

    /**
     * 查找处方请求
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void findPrescriptionOrders(Map params,
                                              JsonResponseCallback responseCallback) {
        GsonApiRequest<ListModel<List<ConsultPrescriptionModel>>> request = new GsonApiRequest<>("user/prescription/order/find", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<ListModel<List<ConsultPrescriptionModel>>>() {
        }.getType();
        // This is paged, so ListModel wraps the prescription list. The queue flag is fixed to true
        // here.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 获取处方详细请求
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void getPrescriptionDetail(Map params,
                                              JsonResponseCallback responseCallback, boolean fullScreen) {
        GsonApiRequest<ConsultPrescriptionModel> request = new GsonApiRequest<>("user/prescription/detail/get", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<ConsultPrescriptionModel>() {
        }.getType();
        // Single ConsultPrescriptionModel (a PrescriptionDetailModel with the patient) with no list
        // wrapper. The queue flag comes from the caller, unlike findPrescriptionOrders.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,fullScreen);
    }

    /**
     * 获取处方药品详细请求
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void getPrescriptionMedicineDetail(Map params,
                                             JsonResponseCallback responseCallback, boolean fullScreen) {
        // This path sits under user/auth/im rather than user/prescription. The reply stays
        // com.google.gson.JsonObject instead of a model of this app.
        GsonApiRequest<com.google.gson.JsonObject> request = new GsonApiRequest<>("user/auth/im/consultation/prescription/medicine/detail", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<com.google.gson.JsonObject>() {
        }.getType();
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,fullScreen);
    }

    /**
     * 获取与处方匹配的药店请求 (prescriptionInfoId, lat, lng, cityName): the shops near the user
     * holding the prescription's medicines.
     */
    public static void getMatchedShops(Map params,
                                       JsonResponseCallback responseCallback, boolean fullScreen) {
        GsonApiRequest<List<ShopInfoBean>> request = new GsonApiRequest<>("user/prescription/shop/match", responseCallback);
        Type entityType = new TypeToken<List<ShopInfoBean>>() {
        }.getType();
        request.setEntityType(entityType);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, fullScreen);
    }
}
