package com.fenbetor.egodrug.purchaser.api;

import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;

import java.util.Map;

/**
 * 退出登陆相关接口请求
 */
public class LogoutRequests {

    /**
     * 退出登陆
     *
     * @param params           入参
     * @param responseCallback 处理返回的Bean
     */
    public static void logout(Map params, JsonResponseCallback responseCallback) {
        //1.创建Request对象
        GsonApiRequest request = new GsonApiRequest<>("user/logout", responseCallback);
        //2.定义入参
        request.setParams(params);

        //3.发出请求
        EgoDrugApplication.getInstance().addToRequestQueue(request,true);
    }
}
