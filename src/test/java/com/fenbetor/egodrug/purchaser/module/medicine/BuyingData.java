package com.fenbetor.egodrug.purchaser.module.medicine;

import com.android.volley.VolleyError;
import com.fenbetor.android.model.ResponseEntity;
import com.fenbetor.android.volley.JsonResponseCallback;
import com.fenbetor.egodrug.purchaser.api.CartRequests;
import com.fenbetor.egodrug.purchaser.api.OrderRequests;
import com.fenbetor.egodrug.purchaser.api.UserApi;
import com.fenbetor.egodrug.purchaser.db.entity.AddressBean;
import com.fenbetor.egodrug.purchaser.db.entity.ShopInfoBean;
import com.fenbetor.egodrug.purchaser.model.MedicineInfoBean;
import com.fenbetor.egodrug.purchaser.model.OrderInfoBean;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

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

    public static void emptyCart() {
        List<ShopInfoBean> shops = call(CartRequests::findCart);
        JsonArray ids = new JsonArray();
        for (ShopInfoBean shop : shops) {
            for (MedicineInfoBean m : shop.getShopMedicineDTOList()) ids.add(m.getUserCartId());
        }
        JsonObject body = new JsonObject();
        body.add("userCartIdArr", ids);
        call(cb -> CartRequests.deleteCartItems(body, cb));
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
}
