/*
 * Stores a single Order as JSON in the private preferences file jkt_sdk_onepay_sp, under the key
 * order_info. init must run before getOrder or setOrder, because sp is assigned only in the
 * constructor that init calls.
 */
package com.fenbetor.ylzpay.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.fenbetor.ylzpay.bean.Order;

/**
 * preference文件操作类
 *
 */

public class SPHelper {

    private static SPHelper spHelper;
    private static SharedPreferences sp;
    private Context context;

    private SPHelper(Context context) {
        this.context = context;
        sp = context.getSharedPreferences("jkt_sdk_onepay_sp", Context.MODE_PRIVATE);
    }

    public static void init(Context ctx) {
        spHelper = new SPHelper(ctx);
    }

    public static Order getOrder(){
        // A missing or empty value makes getOrder return null instead of an Order.
        String orderJson = sp.getString("order_info", "");
        if(!TextUtils.isEmpty(orderJson)){
            return new Gson().fromJson(orderJson,Order.class);
        }
        return null;
    }

    public static void setOrder(Order order){
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("order_info", new Gson().toJson(order));
        // apply updates the in-memory preferences at once and writes to disk asynchronously.
        editor.apply();
    }

}
