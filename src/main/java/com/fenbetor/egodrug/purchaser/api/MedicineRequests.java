/*
 * Wraps the medicine endpoints: search, details, favourites, purchase demands, instructions,
 * classes and zone menus. Each method binds a request to one server path and the caller's
 * callback, optionally records the expected reply Type, attaches input as a parameter map, a JSON
 * body or multipart parts, and finishes by enqueuing through EgoDrugApplication. Paged results are
 * typed as ListModel wrapping a List, and single records as the bean itself. saveMedicineDemand is
 * the only method that uses GsonMultipartRequest, sending image paths together with form fields.
 * The collect, cancel-collect and batch-cancel calls set no reply type.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.ListModel;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.GsonMultipartRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.FindMedicineModel;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineTypeModel;
import com.fenbetor.egodrug.purchaser.model.MedicineZoneChildModel;
import com.fenbetor.egodrug.purchaser.model.MedicineZoneModel;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 药品相关接口请求
 */
public class MedicineRequests {

    /**
     * 在药品店中，搜索药品信息请求(分页)
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void searchShopMedicines(Map params, JsonResponseCallback
            responseCallback, boolean fullScreen) {
        //1.创建Request对象
        GsonApiRequest<ListModel<List<MedicineInfoBean>>> request = new GsonApiRequest<>("user/shop/medicine/search", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<ListModel<List<MedicineInfoBean>>>() {
        }.getType();
        // Search results are paged, so the reply type nests the medicine list inside ListModel.
        // The TypeToken keeps both generic levels, which a plain class literal cannot express.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,fullScreen);
    }


    /**
     * 获取药品店中药品详情请求
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void getShopMedicineDetail(Map params, JsonResponseCallback
            responseCallback, boolean fullScreen) {
        //1.创建Request对象
        GsonApiRequest<MedicineInfoBean> request = new GsonApiRequest<>("user/shop/medicine/detail/get", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<MedicineInfoBean>() {
        }.getType();
        // This shop-scoped detail returns the same MedicineInfoBean as getMedicineDetail, but it
        // is sent to a path under user/shop and forwards the caller's queue flag.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,fullScreen);
    }

    /**
     * 收藏药品请求
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void collectMedicine(Map params, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonApiRequest request = new GsonApiRequest<>("user/medicine/collect", responseCallback);

        //2.定义入参
        request.setParams(params);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 取消收藏药品请求
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void cancelCollectMedicine(Map params, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonApiRequest request = new GsonApiRequest<>("user/medicine/collect/cancel", responseCallback);

        //2.定义入参
        request.setParams(params);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 获取药品详情请求
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void getMedicineDetail(Map params, JsonResponseCallback
            responseCallback, boolean fullScreen) {
        //1.创建Request对象
        GsonApiRequest<MedicineInfoBean> request = new GsonApiRequest<>("user/medicine/detail/get", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<MedicineInfoBean>() {
        }.getType();
        // The reply type is shared with getShopMedicineDetail. The two calls differ only in their
        // path and in the parameters the caller supplies.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,fullScreen);
    }


    /**
     * 查找收藏的药品信息请求(分页)
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void findCollectedMedicines(Map params, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonApiRequest<ListModel<List<MedicineInfoBean>>> request = new GsonApiRequest<>("user/medicine/collect/find", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<ListModel<List<MedicineInfoBean>>>() {
        }.getType();
        // Favourites are paged like search results, but this call uses the one-argument queue
        // overload and takes no fullScreen flag.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 批量取消收藏药品请求
     *
     * @param medicineCodes  入参{"medicineCodes":["xxx","xxx","xxx"]}
     * @param responseCallback 处理返回的Bean
     */
    public static void batchCancelCollectMedicine(com.google.gson.JsonObject medicineCodes, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonApiRequest request = new GsonApiRequest<>("user/medicine/collect/batch/cancel", responseCallback);

        //2.定义入参
        request.setBody(medicineCodes);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 搜索药品信息
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void searchMedicines(Map params, JsonResponseCallback
            responseCallback, boolean fullScreen) {
        //1.创建Request对象
        GsonApiRequest<ListModel<List<MedicineInfoBean>>> request = new GsonApiRequest<>("user/medicine/search", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<ListModel<List<MedicineInfoBean>>>() {
        }.getType();
        // This global search differs from searchShopMedicines only in its path. Both return the
        // paged ListModel of MedicineInfoBean and forward the caller's flag.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,fullScreen);
    }


    /**
     * 保存求购信息请求
     *
     * @param imagePaths         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void saveMedicineDemand(List<HashMap<String, String>> imagePaths, HashMap params, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonMultipartRequest<FindMedicineModel> request = new GsonMultipartRequest<>("user/medicine/demand/save", responseCallback);

        //2.定义入参
        request.addImagePaths(imagePaths);
        // Image paths are added as parts before the form fields are set, and the reply type is
        // recorded after both. All of this happens before enqueuing, which stays the final step.
        // params is a raw HashMap, so its key and value types are not checked here.
        request.setFormFields(params);

        //3.定义出参
        request.setEntityType(new TypeToken<FindMedicineModel>() {}.getType());

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 查找求购信息请求
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void findMedicineDemands(Map params, JsonResponseCallback
            responseCallback, boolean fullScreen) {
        //1.创建Request对象
        GsonApiRequest<ListModel<List<FindMedicineModel>>> request = new GsonApiRequest<>("user/medicine/demand/find", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<ListModel<List<FindMedicineModel>>>() {
        }.getType();
        // Purchase demands are listed through the same paged ListModel wrapper as search, with
        // FindMedicineModel items. FindMedicineModel is also the single reply type of
        // saveMedicineDemand.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,fullScreen);
    }

    /**
     * 获取求购信息详情请求
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void getMedicineDemandDetail(Map params, JsonResponseCallback
            responseCallback, boolean fullScreen) {
        //1.创建Request对象
        GsonApiRequest<FindMedicineModel> request = new GsonApiRequest<>("user/medicine/demand/detail/get", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<FindMedicineModel>() {
        }.getType();
        // Demand detail returns one FindMedicineModel, the same item type that findMedicineDemands
        // lists.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,fullScreen);
    }

    /**
     * 查询启用的药品类型请求
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void findEnabledMedicineClasses(Map params, JsonResponseCallback
            responseCallback, boolean fullScreen) {
        //1.创建Request对象
        GsonApiRequest<List<MedicineTypeModel>> request = new GsonApiRequest<>("user/medicine/class/enable", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<List<MedicineTypeModel>>() {
        }.getType();
        // Enabled classes arrive as a plain list of MedicineTypeModel, with no paging wrapper.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,fullScreen);
    }


    /**
     * 获取药品说明书请求
     *
     * @param params         入参
     * @param responseCallback 处理返回的Bean
     */
    public static void getMedicineInstructions(Map params, JsonResponseCallback
            responseCallback) {
        //1.创建Request对象
        GsonApiRequest<com.google.gson.JsonObject> request = new GsonApiRequest<>("user/medicine/instructions/get", responseCallback);

        //2.定义出参,该类继承了TypeToken这个类，通过类的复写重写了父类的对象处理方法，功能就是获取泛型的值
        Type entityType = new TypeToken<com.google.gson.JsonObject>() {
        }.getType();
        // The reply type here is com.google.gson.JsonObject, not a model of this app. The queue flag is
        // fixed to true rather than taken from the caller.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(params);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 获取药品专区数据
     * @param responseCallback 处理返回的Bean
     */
    public static void findMedicineZones(JsonResponseCallback
                                                 responseCallback) {
        // The zone list takes no input from the caller. Like the zone class and relation lookups
        // below, it is queued with true as the second argument.
        GsonApiRequest<List<MedicineZoneModel>> request = new GsonApiRequest<>("user/medicine/zone/find", responseCallback);

        //2.定义出参
        Type entityType = new TypeToken<List<MedicineZoneModel>>() {
        }.getType();
        // An empty HashMap is passed here instead of leaving the parameters unset, so setParams
        // still receives a map, just one with no entries.
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(new HashMap<String, String>());

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 获取药品分区二级菜单数据
     * @param inParam
     * @param responseCallback 处理返回的Bean
     */
    public static void findMedicineZoneClasses(Map inParam, JsonResponseCallback
            responseCallback) {
        // Second-level zone menus: inParam is forwarded as it is, and the reply is a list of
        // MedicineZoneChildModel.
        GsonApiRequest<List<MedicineZoneChildModel>> request = new GsonApiRequest<>("user/medicine/zone/class/find", responseCallback);

        //2.定义出参
        Type entityType = new TypeToken<List<MedicineZoneChildModel>>() {}.getType();
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(inParam);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }

    /**
     * 获取药品分区中三级菜单对应的药品关系数据（以及关系）
     * @param inParam
     * @param responseCallback 处理返回的Bean
     */
    public static void findMedicineZoneClassRelations(Map inParam, JsonResponseCallback
            responseCallback) {
        // The third level resolves to medicines themselves, so the reply is a plain list of
        // MedicineInfoBean and not a zone model.
        GsonApiRequest<List<MedicineInfoBean>> request = new GsonApiRequest<>("user/medicine/zone/class/relation/find", responseCallback);

        //2.定义出参
        Type entityType = new TypeToken<List<MedicineInfoBean>>() {}.getType();
        request.setEntityType(entityType);

        //3.定义入参
        request.setParams(inParam);

        //4.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }
}
