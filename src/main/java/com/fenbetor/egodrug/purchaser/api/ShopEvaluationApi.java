/*
 * Loads a shop's rating summary and its list of evaluations. Both methods copy the caller's map
 * into request parameters, set the Gson decode type and pass isHide to the shared queue.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.ListModel;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.ShopEvaluateListModel;
import com.fenbetor.egodrug.purchaser.model.ShopEvaluateScoreModel;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class ShopEvaluationApi {

    /**
     * The score reply decodes into one ShopEvaluateScoreModel object rather than a list.
     */
    public static void getShopScore(Map params, JsonResponseCallback listener, boolean isHide) {
        GsonApiRequest<ShopEvaluateScoreModel> request = new GsonApiRequest<ShopEvaluateScoreModel>(
                "user/order/comment/shop/score", listener);

        Type type = new TypeToken<ShopEvaluateScoreModel>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

    public static void findShopEvaluations(Map params, JsonResponseCallback listener, boolean isHide) {
        GsonApiRequest<ListModel<List<ShopEvaluateListModel>>> request = new GsonApiRequest<ListModel<List<ShopEvaluateListModel>>>(
                "user/order/comment/find", listener);

        // TypeToken keeps the nested generic type, a ListModel wrapping a List of
        // ShopEvaluateListModel, available to Gson at runtime.
        Type type = new TypeToken<ListModel<List<ShopEvaluateListModel>>>() {
        }.getType();
        request.setEntityType(type);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, isHide);
    }

}
