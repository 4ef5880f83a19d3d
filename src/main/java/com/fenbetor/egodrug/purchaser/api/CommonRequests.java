/*
 * Issues shared lookups such as banners, the server date, app version data, barcode medicine data
 * and standard codes. Each method creates a request for one endpoint with the caller's callback,
 * records the Gson reply Type built from an anonymous TypeToken, sets the parameter map when one
 * is taken, and enqueues the request through EgoDrugApplication as the last step. Five methods go
 * to server-relative paths through GsonApiRequest, while queryMedicineByBarcode builds an absolute
 * URL and uses MedicineInfoRequest. Most calls pass true as the queue's second argument,
 * findStandardCodes forwards the caller's flag, and queryMedicineByBarcode uses the one-argument
 * overload.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.UpdateResultModel;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.BannerModel;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.StandardCodeModel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 公共接口
 */
public class CommonRequests {

    /**
     * 获取广告请求
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void findBanners(Map params, JsonResponseCallback
            responseCallback) {
        // The path has no scheme or host, which sets it apart from the absolute URL built in
        // queryMedicineByBarcode.
        GsonApiRequest<List<BannerModel>> request = new GsonApiRequest<>("user/common/banner/find", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<List<BannerModel>>() {
        }.getType();
        // The type is recorded before the parameters are set and before enqueuing, and every
        // method in this class keeps enqueuing as the final step.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 获取系统日期请求
     *
     * @param responseCallback 处理返回的Bean
     */
    public static void getSystemDate(JsonResponseCallback responseCallback) {
        // No parameters are set for this lookup, and the reply is typed as a single Long.
        GsonApiRequest<Long> request = new GsonApiRequest<>("user/common/system/date", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<Long>() {
        }.getType();
        request.setEntityType(entityType);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 获取app版本更新信息接口
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void getAppVersion(Map params, JsonResponseCallback
            responseCallback) {
        // UpdateResultModel comes from the shared com.fenbetor.android.model package. The other
        // reply types in this class come from this app's own model package.
        GsonApiRequest<UpdateResultModel> request = new GsonApiRequest<>("user/common/version/get", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<UpdateResultModel>() {
        }.getType();
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 通过条形码获取药品条码请求
     *
     * @param searchParams     入参:条形码
     * @param responseCallback 处理返回的Bean
     */
    public static void queryMedicineByBarcode(String searchParams, JsonResponseCallback
            responseCallback) {
        // The base address is read from the system property egodrug.barcode.url, with a hard-coded
        // host as fallback. searchParams is appended verbatim after code=, so a barcode
        // 6901234567890 makes the URL end in code=6901234567890. A null value becomes the text
        // null through Java string concatenation.
        String url = System.getProperty("egodrug.barcode.url", "https://barcodeprod.alipay.com") + "/paipai/drug.htm?code=" + searchParams;
        // MedicineInfoRequest, not GsonApiRequest, receives the full URL built above. It is
        // created without a type argument, and the TypeToken set next names MedicineInfoBean as
        // the expected reply.
        MedicineInfoRequest request = new MedicineInfoRequest<>(url, responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<MedicineInfoBean>() {
        }.getType();
        request.setEntityType(entityType);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取药品信息
     * @param inParam
     * @param responseCallback
     */
    public static void getMedicineByBarCode(Map inParam, JsonResponseCallback
            responseCallback) {
        // This call expects the same MedicineInfoBean as queryMedicineByBarcode, but it goes to a
        // relative path with a parameter map and passes true to the queue.
        GsonApiRequest<MedicineInfoBean> request = new GsonApiRequest<>("user/medicine/barCode/get", responseCallback);

        //定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<MedicineInfoBean>() {}.getType();
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(inParam);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 获取aa10标准码
     * @param inParam
     * @param responseCallback
     */
    public static void findStandardCodes(Map inParam, JsonResponseCallback
            responseCallback, boolean fullScreen) {
        // findStandardCodes is the only method here that forwards the caller's fullScreen flag to
        // the queue instead of fixing it. It expects a list of StandardCodeModel.
        GsonApiRequest<List<StandardCodeModel>> request = new GsonApiRequest<>("user/common/bmAa10/find", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<List<StandardCodeModel>>() {}.getType();
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(inParam);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,fullScreen);
    }

}
