/*
 * Looks up shop coupons and vouchers and claims a voucher through the application's request queue,
 * attaching each caller's map as parameters. The two lookups decode into the same List of
 * ShopCouponModel and differ only in path.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.ShopCouponModel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ShopCouponApi {

    /**
     * isHide goes straight to the queue call, as in findVouchers.
     */
    public static void findShopCoupons(Map inParam, JsonResponseCallback listener, boolean isHide) {
        GsonApiRequest<List<ShopCouponModel>> request
                = new GsonApiRequest<List<ShopCouponModel>>("user/voucher/shop/find", listener);
        Type type = new TypeToken<List<ShopCouponModel>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(inParam);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

    /**
     * Sets no entity type and uses the one-argument queue call, unlike the two lookups.
     */
    public static void receiveVoucher(Map inParam, JsonResponseCallback listener) {
        GsonApiRequest request
                = new GsonApiRequest("user/voucher/receive", listener);
        request.setParams(inParam);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Decodes exactly like findShopCoupons; only the endpoint path differs.
     */
    public static void findVouchers(Map inParam, JsonResponseCallback listener, boolean isHide) {
        GsonApiRequest<List<ShopCouponModel>> request
                = new GsonApiRequest<List<ShopCouponModel>>("user/voucher/find", listener);
        Type type = new TypeToken<List<ShopCouponModel>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(inParam);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

}
