/*
 * Wraps the shop, medicine and device endpoints as static methods. Each builds a GsonApiRequest
 * for a relative path, tells it which Java type to parse the response into, attaches any
 * parameters, and hands it to the application's shared request queue. Results reach the caller
 * only through the JsonResponseCallback passed in; nothing is returned or cached here. The two
 * "hunt" methods also rewrite the caller's map before sending, filling in the current city from
 * LocationHelper when no huntRange key is present.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.ListModel;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineTypeModel;
import com.fenbetor.egodrug.purchaser.utils.LocationHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 药店相关的接口定义
 */
public class ShopApi {

    /**
     * 查询推荐药品
     */
    public static void findRecommendedMedicines(JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/medicine/recommend/find", listener);
        // The anonymous TypeToken subclass keeps the full generic type List<MedicineInfoBean>,
        // which List.class would lose to erasure, so Gson can build typed elements.
        request.setEntityType(new TypeToken<List<MedicineInfoBean>>() {}.getType());
        // A fixed true is passed as the queue's second argument, while the detail and search
        // methods pass through the caller's isHide.
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    /**
     * 查询药店自定义的药品分类
     */
    public static void findMedicineTypes(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/shop/medicine/custom/class/find", listener);
        request.setEntityType(new TypeToken<List<MedicineTypeModel>>() {}.getType());
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    /**
     * 查询药店详情
     */
    public static void getShopDetail(Map params, JsonResponseCallback listener, boolean isHide) {
        GsonApiRequest request = new GsonApiRequest("user/shop/detail/get", listener);
        request.setEntityType(new TypeToken<ShopInfoBean>() {}.getType());
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

    /**
     * 检索附近的药店
     */
    public static void findNearbyShops(Map params, JsonResponseCallback listener, boolean isHide) {
        GsonApiRequest request = new GsonApiRequest("user/medicine/nearShop/find", listener);
        request.setEntityType(new TypeToken<List<ShopInfoBean>>() {}.getType());
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

    /**
     * 猎取附近药店
     */
    public static void huntShopsNear(Map params, JsonResponseCallback listener, boolean isHide) {
        //未指定检索范围时默认取当前所在城市
        if (!params.containsKey("huntRange")) {
            // Any cityName the caller supplied is replaced by the located city. The change is made
            // in the caller's own map, so params must be non-null and mutable.
            if (params.containsKey("cityName")) {
                params.remove("cityName");
            }
            String cityName = LocationHelper.getInstance().getCity();
            params.put("cityName", cityName);
        }

        GsonApiRequest request = new GsonApiRequest("user/shop/huntShopNear", listener);
        // Unlike findNearbyShops, which expects a bare list, this response is parsed as a
        // ListModel wrapping the shop list.
        request.setEntityType(new TypeToken<ListModel<List<ShopInfoBean>>>() {}.getType());
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

    /**
     * 收藏药店
     */
    public static void collectShop(long shopId, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/shop/collect", listener);
        // The map is built here, so the caller supplies only the id. The long shopId is autoboxed
        // to a Long under drugstoreInfoId, and no entity type is set, unlike the query methods.
        Map params = new HashMap();
        params.put("drugstoreInfoId", shopId);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 取消收藏药店
     */
    public static void cancelShopCollection(long shopId, JsonResponseCallback listener) {
        // Same request shape as collectShop; only the path differs.
        GsonApiRequest request = new GsonApiRequest("user/shop/collect/cancel", listener);
        Map params = new HashMap();
        params.put("drugstoreInfoId", shopId);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 查询药店二维码详情
     */
    public static void getShopQrCode(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/shop/detail/qrCode/get", listener);
        request.setEntityType(new TypeToken<ShopInfoBean>() {}.getType());
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 猎取附近的设备
     */
    public static void huntDeviceNear(Map params, JsonResponseCallback listener, boolean isHide) {
        //未指定检索范围时默认取当前所在城市
        if (!params.containsKey("huntRange")) {
            // Same city defaulting as huntShopsNear, with the same in-place change to the caller's
            // map.
            if (params.containsKey("cityName")) {
                params.remove("cityName");
            }
            String cityName = LocationHelper.getInstance().getCity();
            params.put("cityName", cityName);
        }

        GsonApiRequest request = new GsonApiRequest("user/syj/deviceInfo/huntNear", listener);
        // Device results reuse the ShopInfoBean type inside the same ListModel wrapper as
        // huntShopsNear.
        request.setEntityType(new TypeToken<ListModel<List<ShopInfoBean>>>() {}.getType());
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }
}
