/*
 * Posts the caller's query parameters to the trade-message record endpoint and has the shared
 * request queue parse the response as a list of ShopTradeMessage, passing true as the queue's
 * second argument and delivering the result only through the given callback.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.model.ShopTradeMessage;

import java.util.List;
import java.util.Map;

/**
 * 有关交易信息的相关接口参数定义类
 *
 */
public class TradeMessageApi {

    /**
     * 查询交易消息
     */
    public static void findTradeMessages(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/auth/ybcqjk/findMsgRecd", listener);
        request.setEntityType(new TypeToken<List<ShopTradeMessage>>(){}.getType());
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }
}
