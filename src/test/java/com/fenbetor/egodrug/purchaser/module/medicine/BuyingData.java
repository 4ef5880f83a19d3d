package com.fenbetor.egodrug.purchaser.module.medicine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.R;
import com.fenbetor.egodrug.purchaser.api.CartRequests;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.api.ShopCouponApi;
import com.fenbetor.egodrug.purchaser.api.UserApi;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.fenbetor.egodrug.purchaser.module.main.MainActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import testsupport.Accounts;
import testsupport.Robo;

/** The buying tests' own data, made through the app's request classes as the signed-in user. */
public final class BuyingData {
    private BuyingData() {
    }

    /** Sends one request and waits for its answer; fails unless it succeeded. */
    public static <T> T call(Consumer<JsonResponseCallback> request) {
        final ResponseEntity[] reply = {null};
        final VolleyError[] error = {null};
        request.accept(new JsonResponseCallback(null) {
            @Override
            public void onSuccess(ResponseEntity response) {
                reply[0] = response;
            }

            @Override
            public void onError(VolleyError e) {
                error[0] = e;
            }
        });
        Robo.waitFor(() -> reply[0] != null || error[0] != null);
        if (reply[0] == null || reply[0].getReturnCode() != 1) {
            throw new AssertionError("request failed: " + (reply[0] == null ? error[0] : reply[0].getReturnMsg()));
        }
        return (T) reply[0].getData();
    }

    /** Signs in as a new account of the test's own. */
    public static void newUser() {
        Robo.login(Accounts.register("246810"), "246810");
    }

    /** Receives a shop's coupon for the signed-in user. */
    public static void receiveCoupon(long shopPromotionVoucherId) {
        Map<String, Object> params = new HashMap<>();
        params.put("shopPromotionVoucherId", shopPromotionVoucherId);
        call(cb -> ShopCouponApi.receiveVoucher(params, cb));
    }

    public static void addToCart(long shopMedicineId, int number) {
        Map<String, Object> params = new HashMap<>();
        params.put("shopMedicineId", shopMedicineId);
        params.put("number", number);
        call(cb -> CartRequests.saveCart(params, cb));
    }

    /** An address near the seeded shops (within their delivery range). */
    public static AddressBean saveAddress(String name, boolean isDefault) {
        JsonObject body = new JsonObject();
        body.addProperty("consigneeName", name);
        body.addProperty("consigneePhone", "13900000000");
        body.addProperty("componentAddr", "福建省福州市鼓楼区");
        body.addProperty("streetAddr", "东街90号");
        body.addProperty("lat", 26.086);
        body.addProperty("lng", 119.302);
        body.addProperty("isDefaultAddr", isDefault ? "1" : "0");
        return call(cb -> UserApi.saveAddress(body, cb));
    }

    /** An order of one shop medicine, picked up at the shop, or delivered to the address. */
    public static OrderInfoBean placeOrder(long shopId, long shopMedicineId, int number, Long addressId) {
        JsonObject body = new JsonObject();
        body.addProperty("drugstoreInfoId", shopId);
        JsonArray lines = new JsonArray();
        JsonObject line = new JsonObject();
        line.addProperty("shopMedicineId", shopMedicineId);
        line.addProperty("number", number);
        lines.add(line);
        body.add("medicines", lines);
        if (addressId != null) body.addProperty("consigneeAddrId", addressId);
        return call(cb -> OrderRequests.saveOrder(body, cb));
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The box tab (MainActivity's tab 2), once its list shows the number of shops. */
    public static ListView boxList(MainActivity main, int shops) {
        // The tab bar's click sets the current tab (Robolectric's TabHost keeps no tab widget).
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
        Robo.waitFor(() -> {
            ListView list = main.findViewById(R.id.listviewmlistview);
            return list != null && list.getAdapter().getCount() == shops;
        });
        return main.findViewById(R.id.listviewmlistview);
    }

    /** A list row as the list's adapter makes it (the box tab gets no height in the test window to lay rows out). */
    public static View row(AdapterView<?> list, int position) {
        if (position < 0) throw new AssertionError("no such row");
        return list.getAdapter().getView(position, null, list);
    }

    /** The position of the row whose view with the id shows the text, or -1. */
    public static int rowOf(AdapterView<?> list, int id, String shown) {
        int rows = list.getAdapter().getCount() - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0);
        for (int i = 0; i < rows; i++) {
            if (shown.equals(text(row(list, i), id))) return i;
        }
        return -1;
    }

    /** The next screen the activity started, built and shown as the intent asks. */
    public static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + ", started " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup();
    }
}
