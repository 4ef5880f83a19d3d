/*
 * Wraps the account endpoints as static methods: login, logout, registration, verification codes,
 * passwords, profile, avatar upload and consignee addresses. Each builds a request for one
 * relative path and enqueues it on the application's shared request queue. Most send a parameter
 * map; saveAddress sends a JSON body instead, and saveLogo uses a multipart request for image
 * files. Where a response type is set, Gson parses the result into it before the callback sees it.
 * Results reach the caller only through the callback.
 */
package com.fenbetor.egodrug.purchaser.api;

import com.google.gson.reflect.TypeToken;
import com.fenbetor.android.model.UserInfo;
import com.fenbetor.android.model.UserTokenInfo;
import com.fenbetor.android.volley.GsonApiRequest;
import com.fenbetor.android.volley.GsonMultipartRequest;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.base.EgoDrugApplication;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述: 用户接口
 */
public class UserApi {

    /**
     * 登录接口
     */
    public static void login(Map params, JsonResponseCallback listener) {
        // This changes the caller's callback object itself before the request is built, so a
        // callback reused after login keeps needLogin false.
        listener.setNeedLogin(false);
        GsonApiRequest request = new GsonApiRequest("user/login", listener);
        // The response is parsed as UserTokenInfo; nothing in this method stores the returned
        // token.
        request.setEntityType(new TypeToken<UserTokenInfo>() {
        }.getType());
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    /**
     * 登出接口
     */
    public static void logout(JsonResponseCallback listener) {
        // Sends no parameters and sets no response type.
        GsonApiRequest request = new GsonApiRequest("user/logout", listener);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 发送验证码
     */
    public static void sendVerifyCode(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/send/verifyCode", listener);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 注册账号
     */
    public static void register(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/register", listener);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 忘记密码
     */
    public static void forgetPassword(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/password/forget", listener);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }


    /**
     * 获取用户信息
     */
    public static void getUserInfo(JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/info/get", listener);
        request.setEntityType(new TypeToken<UserInfo>() {
        }.getType());
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    /**
     * 更新用户信息
     */
    public static void updateUserInfo(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/info/update", listener);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 保存用户logo
     */
    public static void saveLogo(List<HashMap<String, String>> logoPath, JsonResponseCallback listener) {
        GsonMultipartRequest request = new GsonMultipartRequest("user/logo/save", listener);
        // logoPath is a list of string maps handed straight to addImagePaths; their keys are not
        // read here.
        request.addImagePaths(logoPath);
        // The upload's response is parsed as a full UserInfo.
        request.setEntityType(new TypeToken<UserInfo>() {
        }.getType());

        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 保存地址信息
     */
    public static void saveAddress(com.google.gson.JsonObject body, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/consigneeAddr/save", listener);
        // The address is sent as a prebuilt JSON body rather than form parameters, and the saved
        // record comes back parsed as an AddressBean.
        request.setBody(body);
        request.setEntityType(new TypeToken<AddressBean>() {
        }.getType());
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 删除地址信息
     */
    public static void deleteAddress(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/consigneeAddr/delete", listener);
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

    /**
     * 根据收货地址，查询自动匹配的配送药店
     */
    public static void getMatchShopDispatching(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/consigneeAddr/matchShopDispatching/get", listener);
        request.setParams(params);
        // The result is parsed as a single Integer rather than as a shop object.
        request.setEntityType(new TypeToken<Integer>() {}.getType());
        EgoDrugApplication.getInstance().addToRequestQueue(request, true);
    }

    /**
     * 修改密码
     */
    public static void changePassword(Map params, JsonResponseCallback listener) {
        GsonApiRequest request = new GsonApiRequest("user/password/change", listener);
        // Changing the password yields a UserTokenInfo, the same type that login returns.
        request.setEntityType(new TypeToken<UserTokenInfo>() {
        }.getType());
        request.setParams(params);
        EgoDrugApplication.getInstance().addToRequestQueue(request);
    }

}
