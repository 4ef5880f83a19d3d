/*
 * Reads the user's shop collections and cancels them in a batch through the shared request queue.
 * The lookup uses a parameter map and the cancel uses a JSON body, and results reach only the
 * listener.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.ListModel;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ShopCollectionApi {

    public static void getShopCollections(Map params, JsonResponseCallback listener) {
        GsonApiRequest<ListModel<List<ShopInfoBean>>> request = new GsonApiRequest(
                "user/shop/collect/find", listener);
        // The reply decodes into a ListModel wrapping a List of ShopInfoBean, so the decoded
        // entity is the wrapper, not a bare list.
        Type type = new TypeToken<ListModel<List<ShopInfoBean>>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * Sets no entity type; the collections to cancel are described entirely by the JsonObject
     * body.
     */
    public static void cancelShopCollections(JsonObject params, JsonResponseCallback listener) {
        GsonApiRequest<Object> request = new GsonApiRequest(
                "user/shop/collect/batch/cancel", listener);
        request.setBody(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }
}
