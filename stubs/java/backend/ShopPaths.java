/*
 * Stand-in for the shop's back end (not the real service): medicines, shops, vending machines,
 * classes, zones, banners, cart, orders and their payment numbers, reviews, refunds, coupons,
 * collections and find-medicine demands, all computed from the records in Store; also the
 * payment cashier's answers and the barcode page.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import static backend.Store.arr;
import static backend.Store.copy;
import static backend.Store.d;
import static backend.Store.has;
import static backend.Store.i;
import static backend.Store.l;
import static backend.Store.s;

class ShopPaths {

    static final String[] ORDER_STATUS = {"待付款", "待配送", "已配送", "已完成", "已取消", "待自提", "待收货"};
    static final String[] REFUND_REASON = {"", "多拍/错拍/不想要", "协商一致退货", "缺货", "过期", "其他"};
    static final String[] REFUND_STATUS = {"", "退款申请中", "退款中", "药店拒绝退款", "已撤销", "退款成功", "退款失败"};

    private final BackendServer srv;
    private final Store st;

    ShopPaths(BackendServer srv) {
        this.srv = srv;
        this.st = srv.store;
        // medicines and classes
        srv.on("user/medicine/search", false, this::searchMedicines);
        srv.on("user/shop/medicine/search", false, r -> Store.listModel(shopMedicines(r), r.p));
        srv.on("user/shop/medicine/detail/get", false, r -> medView(shopMedicine(l(r.p, "shopMedicineId")), r.user));
        srv.on("user/medicine/detail/get", false, r -> catalogView(medicine(l(r.p, "medicineId")), r));
        srv.on("user/medicine/recommend/find", false, r -> arr(mapCatalog(st.where("medicines", m -> i(m, "isRecommend") == 1), r)));
        srv.on("user/medicine/instructions/get", false, this::instructions);
        srv.on("user/medicine/barCode/get", false, this::byBarCode);
        srv.on("user/medicine/class/enable", false, r -> arr(st.where("classes", c -> i(c, "isEnable") == 1)));
        srv.on("user/shop/medicine/custom/class/find", false, this::customClasses);
        srv.on("user/medicine/zone/find", false, r -> arr(st.table("zones")));
        srv.on("user/medicine/zone/class/find", false,
                r -> arr(st.where("zoneClasses", z -> l(z, "medicineZoneId") == l(r.p, "medicineZoneId"))));
        srv.on("user/medicine/zone/class/relation/find", false, this::zoneMedicines);
        srv.on("user/common/banner/find", false, r -> arr(st.table("banners")));
        // shops and machines
        srv.on("user/medicine/nearShop/find", false, this::shopsSelling);
        srv.on("user/medicine/nearSyj/find", false, this::machinesStocking);
        srv.on("user/shop/huntShopNear", false, this::huntShops);
        srv.on("user/shop/detail/get", false, r -> shopView(liveShop(l(r.p, "drugstoreInfoId")), r));
        srv.on("user/shop/detail/qrCode/get", false, this::shopByQrCode);
        srv.on("user/syj/deviceInfo/huntNear", false,
                r -> Store.listModel(mapMachines(near("machines", r.p), r), r.p));
        srv.on("user/syj/deviceInfo/product/class/find", false, this::machineClasses);
        srv.on("user/syj/deviceInfo/product/class/product/find", false, this::machineProducts);
        // collections
        srv.on("user/shop/collect", true, r -> collect(r, "shopCollects", "drugstoreInfoId", liveShop(l(r.p, "drugstoreInfoId")) != null));
        srv.on("user/shop/collect/cancel", true, r -> uncollect(r, "shopCollects", "drugstoreInfoId", ids(r.p, "drugstoreInfoId")));
        srv.on("user/shop/collect/batch/cancel", true, r -> uncollect(r, "shopCollects", "drugstoreInfoId", Store.ids(r.p, "drugstoreInfoIdArr")));
        srv.on("user/shop/collect/find", true, this::collectedShops);
        srv.on("user/medicine/collect", true, r -> collect(r, "medicineCollects", "medicineId", medicine(l(r.p, "medicineId")) != null));
        srv.on("user/medicine/collect/cancel", true, r -> uncollect(r, "medicineCollects", "medicineId", ids(r.p, "medicineId")));
        srv.on("user/medicine/collect/batch/cancel", true, r -> uncollect(r, "medicineCollects", "medicineId", Store.ids(r.p, "medicineIdArr")));
        srv.on("user/medicine/collect/find", true, this::collectedMedicines);
        // cart
        srv.on("user/cart/find", true, this::cart);
        srv.on("user/cart/save", true, this::saveCart);
        srv.on("user/cart/number/update", true, this::updateCart);
        srv.on("user/cart/count/get", true, r -> {
            int n = 0;
            for (JsonObject c : mine(r, "carts")) n += i(c, "number");
            return new JsonPrimitive(n);
        });
        srv.on("user/cart/batch/delete", true, r -> {
            List<Long> ids = Store.ids(r.p, "userCartIdArr");
            st.table("carts").removeIf(c -> l(c, "userid") == uid(r) && ids.contains(l(c, "userCartId")));
            return null;
        });
        // orders, payment, reviews, refunds
        srv.on("user/order/save", true, this::saveOrder);
        srv.on("user/order/find", true, this::orders);
        srv.on("user/order/detail/get", true, r -> orderView(order(r, l(r.p, "orderId"))));
        srv.on("user/order/status/find", true, r -> order(r, l(r.p, "orderId")).get("orderStatuses"));
        srv.on("user/order/cancel", true, this::cancelOrders);
        srv.on("user/order/confirm/receive", true, this::confirmReceive);
        srv.on("user/order/payment/get", true, this::paymentNo);
        srv.on("user/order/third/deliver/get", true, this::delivery);
        srv.on("user/order/third/deliver/info/get", true, this::deliveryLocation);
        srv.on("user/order/comment/release", true, this::releaseComment);
        srv.on("user/order/comment/find", false, this::comments);
        srv.on("user/order/comment/shop/score", false, this::shopScore);
        srv.on("user/order/refund", true, this::refund);
        srv.on("user/order/refund/detail/get", true, r -> refundView(refund(r, l(r.p, "orderRefundId")), r));
        srv.on("user/order/refund/cancel", true, this::cancelRefund);
        // coupons
        srv.on("user/voucher/shop/find", false, this::shopCoupons);
        srv.on("user/voucher/receive", true, this::receiveCoupon);
        srv.on("user/voucher/find", true, this::myCoupons);
        // find-medicine demands
        srv.on("user/medicine/demand/save", true, this::saveDemand);
        srv.on("user/medicine/demand/find", true, r -> Store.listModel(newestFirst(mine(r, "demands"), "createDate"), r.p));
        srv.on("user/medicine/demand/detail/get", true, r -> mineOr(r, "demands", "userMedicineDemandId", "找不到该求药信息"));
    }

    // ---- shared views ----

    static long uid(BackendServer.Req r) {
        return r.user == null ? 0 : l(r.user, "userid");
    }

    List<JsonObject> mine(BackendServer.Req r, String table) {
        return st.where(table, o -> l(o, "userid") == uid(r));
    }

    JsonObject mineOr(BackendServer.Req r, String table, String key, String missing) {
        JsonObject o = st.find(table, key, l(r.p, key));
        if (o == null || l(o, "userid") != uid(r)) throw new BackendServer.Fail(1001, missing);
        return o;
    }

    private static List<Long> ids(JsonObject p, String key) {
        List<Long> out = new ArrayList<>();
        out.add(l(p, key));
        return out;
    }

    static List<JsonObject> newestFirst(List<JsonObject> rows, String dateKey) {
        Collections.reverse(rows); // rows of the same second: the one stored last comes first
        rows.sort(Comparator.comparing((JsonObject o) -> s(o, dateKey)).reversed());
        return rows;
    }

    JsonObject medicine(long medicineId) {
        JsonObject m = st.find("medicines", "medicineId", medicineId);
        return m == null || i(m, "isDelete") == 1 ? null : m;
    }

    JsonObject shopMedicine(long id) {
        JsonObject sm = st.find("shopMedicines", "shopMedicineId", id);
        if (sm == null || i(sm, "isDelete") == 1) throw new BackendServer.Fail(1006, "该药品已下架或删除");
        return sm;
    }

    /** A shop that still exists; a deleted or unknown one answers 1006 (closed). */
    JsonObject liveShop(long id) {
        JsonObject shop = st.find("shops", "drugstoreInfoId", id);
        if (shop == null || i(shop, "isDelete") == 1) throw new BackendServer.Fail(1006, "该药店已关闭");
        return shop;
    }

    /** 1 open, 0 resting (outside its hours), 9 paused by the shop. */
    static int openStatus(JsonObject shop) {
        if (i(shop, "openStatus") == 9) return 9;
        if (i(shop, "isAlldayopen") == 1) return 1;
        String now = new SimpleDateFormat("HH:mm").format(new Date());
        return now.compareTo(s(shop, "serviceStartTime")) >= 0 && now.compareTo(s(shop, "serviceEndTime")) < 0 ? 1 : 0;
    }

    private boolean collected(BackendServer.Req r, String table, String key, long id) {
        return !st.where(table, c -> l(c, "userid") == uid(r) && l(c, key) == id).isEmpty();
    }

    JsonObject shopView(JsonObject shop, BackendServer.Req r) {
        JsonObject v = copy(shop);
        long id = l(shop, "drugstoreInfoId");
        v.addProperty("openStatus", openStatus(shop));
        if (r != null && has(r.p, "lat") && has(r.p, "lng"))
            v.addProperty("distance", (int) Math.round(Store.dist(d(r.p, "lat"), d(r.p, "lng"), d(shop, "lat"), d(shop, "lng"))));
        List<JsonObject> comments = st.where("comments", c -> l(c, "drugstoreInfoId") == id);
        double stars = 0;
        for (JsonObject c : comments) stars += d(c, "commentClassValue");
        v.addProperty("orderCommentCount", comments.size());
        v.addProperty("commentClassValue", comments.isEmpty() ? 0 : Math.round(stars / comments.size() * 10) / 10.0);
        v.addProperty("shopMedicineCount", st.where("shopMedicines", m -> l(m, "drugstoreInfoId") == id && i(m, "isDelete") == 0).size());
        v.addProperty("isOpenSyj", st.where("machines", m -> l(m, "drugstoreInfoId") == id).isEmpty() ? 0 : 1);
        v.addProperty("isCollect", r != null && collected(r, "shopCollects", "drugstoreInfoId", id));
        return v;
    }

    /** A catalog medicine with what the shops near the request hold of it. */
    JsonObject catalogView(JsonObject med, BackendServer.Req r) {
        if (med == null) throw new BackendServer.Fail(1006, "该药品不存在或已删除");
        JsonObject v = copy(med);
        long id = l(med, "medicineId");
        double low = 0;
        int shops = 0;
        for (JsonObject shop : near("shops", r.p)) {
            for (JsonObject sm : offered(l(shop, "drugstoreInfoId"), id)) {
                shops++;
                low = low == 0 ? d(sm, "price") : Math.min(low, d(sm, "price"));
            }
        }
        int machines = 0;
        for (JsonObject m : near("machines", r.p))
            machines += st.where("machineProducts", pr -> l(pr, "deviceInfoId") == l(m, "deviceInfoId") && l(pr, "medicineId") == id
                    && i(pr, "goodsAisleRemainder") > 0).isEmpty() ? 0 : 1;
        v.addProperty("shopAddedNums", shops);
        v.addProperty("syjAddedNums", machines);
        if (low > 0) v.addProperty("price", low);
        v.addProperty("isCollect", collected(r, "medicineCollects", "medicineId", id) ? "1" : "0");
        return v;
    }

    private List<JsonObject> mapCatalog(List<JsonObject> meds, BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : meds) if (i(m, "isDelete") == 0) out.add(catalogView(m, r));
        return out;
    }

    /** A shop's offer of a medicine: the catalog entry plus price, stock and the shop. */
    JsonObject medView(JsonObject sm, JsonObject user) {
        JsonObject v = copy(st.find("medicines", "medicineId", l(sm, "medicineId")));
        for (java.util.Map.Entry<String, JsonElement> e : sm.entrySet()) v.add(e.getKey(), e.getValue());
        JsonObject shop = st.find("shops", "drugstoreInfoId", l(sm, "drugstoreInfoId"));
        v.addProperty("shopName", s(shop, "shopName"));
        v.addProperty("shopInfoId", l(sm, "drugstoreInfoId"));
        v.addProperty("isCollect", user != null && !st.where("medicineCollects", c -> l(c, "userid") == l(user, "userid")
                && l(c, "medicineId") == l(sm, "medicineId")).isEmpty() ? "1" : "0");
        return v;
    }

    /** What a shop has on its shelf of a medicine (listed, not deleted, in stock). */
    List<JsonObject> offered(long shopId, long medicineId) {
        return st.where("shopMedicines", sm -> l(sm, "drugstoreInfoId") == shopId && l(sm, "medicineId") == medicineId
                && i(sm, "isDelete") == 0 && i(sm, "isAdded") == 1 && i(sm, "stockNum") > 0);
    }

    static boolean sameCity(JsonObject o, String city) {
        String c = city.replace("市", "").trim();
        return c.isEmpty() || s(o, "cityName").replace("市", "").equals(c);
    }

    /** Live shops or machines within "huntRange" metres of lat/lng, else in "cityName"; nearest first. */
    List<JsonObject> near(String table, JsonObject p) {
        boolean located = has(p, "lat") && has(p, "lng");
        double lat = d(p, "lat"), lng = d(p, "lng"), range = d(p, "huntRange");
        List<JsonObject> out = st.where(table, o -> i(o, "isDelete") == 0
                && (range > 0 && located ? Store.dist(lat, lng, d(o, "lat"), d(o, "lng")) <= range : sameCity(o, s(p, "cityName"))));
        if (located) out.sort(Comparator.comparingDouble(o -> Store.dist(lat, lng, d(o, "lat"), d(o, "lng"))));
        return out;
    }

    static boolean matches(JsonObject med, String q) {
        if (q.isEmpty()) return true;
        String lq = q.toLowerCase();
        for (String k : new String[]{"medicineName", "commonName", "productName", "commonPyName", "manufacturer", "indications", "barCode"})
            if (s(med, k).toLowerCase().contains(lq)) return true;
        return false;
    }

    private static String query(JsonObject p) {
        return has(p, "queryText") ? s(p, "queryText").trim() : s(p, "medicineName").trim();
    }

    // ---- medicines ----

    private JsonElement searchMedicines(BackendServer.Req r) {
        long cls = l(r.p, "medicineClassId");
        String q = query(r.p);
        List<JsonObject> hits = st.where("medicines", m -> i(m, "isDelete") == 0 && matches(m, q)
                && (cls == 0 || inClass(l(m, "medicineClassId"), cls)));
        return Store.listModel(mapCatalog(hits, r), r.p);
    }

    /** Whether a class is the wanted one or lies under it in the class tree. */
    private boolean inClass(long classId, long wanted) {
        for (JsonObject c = st.find("classes", "medicineClassId", classId); c != null; c = st.find("classes", "medicineClassId", l(c, "parentId")))
            if (l(c, "medicineClassId") == wanted) return true;
        return false;
    }

    /** One shop's shelf, filtered by text, custom class, Rx/OTC and medicine type. */
    private List<JsonObject> shopMedicines(BackendServer.Req r) {
        long shopId = l(r.p, "drugstoreInfoId");
        String q = query(r.p);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sm : st.table("shopMedicines")) {
            if (l(sm, "drugstoreInfoId") != shopId || i(sm, "isDelete") == 1 || i(sm, "isAdded") != 1) continue;
            JsonObject v = medView(sm, r.user);
            if (!matches(v, q)) continue;
            if (has(r.p, "shopMedicineCustomClassId") && l(v, "shopMedicineCustomClassId") != l(r.p, "shopMedicineCustomClassId")) continue;
            if (has(r.p, "medicineAttributesCode") && i(v, "medicineAttributesCode") != i(r.p, "medicineAttributesCode")) continue;
            if (has(r.p, "medicineTypeCode") && !s(v, "medicineTypeCode").equals(s(r.p, "medicineTypeCode"))) continue;
            if (has(r.p, "medicineClassId") && l(v, "medicineClassId") != l(r.p, "medicineClassId")) continue;
            out.add(v);
        }
        return out;
    }

    /** A shop's own classes, after the "all classes" entry (id 0) the class picker starts with. */
    private JsonElement customClasses(BackendServer.Req r) {
        JsonObject all = new JsonObject();
        all.addProperty("shopMedicineCustomClassId", 0);
        all.addProperty("drugstoreInfoId", l(r.p, "drugstoreInfoId"));
        all.addProperty("parentId", 0);
        all.addProperty("medicineClassName", "全部分类");
        List<JsonObject> out = new ArrayList<>();
        out.add(all);
        out.addAll(st.where("customClasses", c -> l(c, "drugstoreInfoId") == l(r.p, "drugstoreInfoId")));
        return arr(out);
    }

    private JsonElement instructions(BackendServer.Req r) {
        JsonObject m = medicine(l(r.p, "medicineId"));
        if (m == null) throw new BackendServer.Fail(1006, "该药品不存在或已删除");
        JsonObject v = new JsonObject();
        for (String k : new String[]{"medicineId", "medicineName", "commonName", "productName", "specification", "manufacturer",
                "dosageForm", "approvalNumber", "indications", "manual", "description"})
            if (m.has(k)) v.add(k, m.get(k));
        return v;
    }

    private JsonElement byBarCode(BackendServer.Req r) {
        List<JsonObject> hit = st.where("medicines", m -> i(m, "isDelete") == 0 && s(m, "barCode").equals(s(r.p, "barCode")));
        if (hit.isEmpty()) throw new BackendServer.Fail(1001, "未找到该条码对应的药品");
        return catalogView(hit.get(0), r);
    }

    private JsonElement zoneMedicines(BackendServer.Req r) {
        JsonObject zc = st.find("zoneClasses", "medicineZoneClassId", l(r.p, "medicineZoneClassId"));
        List<JsonObject> meds = new ArrayList<>();
        if (zc != null && zc.has("medicineIds"))
            for (JsonElement id : zc.getAsJsonArray("medicineIds")) {
                JsonObject m = medicine(id.getAsLong());
                if (m != null) meds.add(m);
            }
        return arr(mapCatalog(meds, r));
    }

    /** The page the barcode lookup reads: label/value pairs in the header and content blocks. */
    String barcodePage(String code) {
        // A 20-digit supervision code starts with "8" and the medicine's 7-digit product prefix.
        List<JsonObject> hit = st.where("medicines", m -> !code.isEmpty() && (s(m, "barCode").equals(code)
                || code.length() == 20 && has(m, "superviseCode") && code.startsWith(s(m, "superviseCode"))));
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>药品查询</title></head><body>");
        h.append("<div class=\"header\"><ul>");
        if (!hit.isEmpty())
            h.append("<li class=\"header-info-li\"><div>药品名称：</div><div class=\"header-info-val\">")
                    .append(s(hit.get(0), "medicineName")).append("</div></li>");
        h.append("</ul></div><div class=\"content\"><ul>");
        if (hit.isEmpty()) h.append("<p>未查询到该条码对应的药品</p>");
        else
            h.append("<li> 生产企业：<span>").append(s(hit.get(0), "manufacturer")).append("</span></li>")
                    .append("<li> 制剂规格：<span>").append(s(hit.get(0), "specification")).append("</span></li>")
                    .append("<li> 批准文号：<span>").append(s(hit.get(0), "approvalNumber")).append("</span></li>");
        return h.append("</ul></div></body></html>").toString();
    }

    // ---- shops and machines ----

    private JsonElement shopsSelling(BackendServer.Req r) {
        long medicineId = l(r.p, "medicineId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject shop : near("shops", r.p))
            for (JsonObject sm : offered(l(shop, "drugstoreInfoId"), medicineId)) {
                JsonObject v = shopView(shop, r);
                v.addProperty("price", d(sm, "price"));
                v.addProperty("shopMedicineId", l(sm, "shopMedicineId"));
                v.addProperty("stockNum", i(sm, "stockNum"));
                out.add(v);
            }
        return arr(out);
    }

    private JsonElement huntShops(BackendServer.Req r) {
        String name = s(r.p, "shopName").trim();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject shop : near("shops", r.p)) {
            if (!name.isEmpty() && !s(shop, "shopName").contains(name) && !s(shop, "shortShopName").contains(name)) continue;
            boolean ok = true;
            for (String flag : new String[]{"isDelivery", "isMedicareCard", "isDecoction", "isAlldayopen"})
                if (i(r.p, flag) == 1 && i(shop, flag) != 1) ok = false;
            if (i(r.p, "isActivity") == 1 && runningCoupons(l(shop, "drugstoreInfoId")).isEmpty()) ok = false;
            if (ok) out.add(shopView(shop, r));
        }
        if (i(r.p, "orderCode") == 2)
            out.sort(Comparator.comparingDouble((JsonObject v) -> d(v, "commentClassValue")).reversed());
        return Store.listModel(out, r.p);
    }

    private JsonElement shopByQrCode(BackendServer.Req r) {
        List<JsonObject> hit = st.where("shops", sh -> i(sh, "isDelete") == 0 && s(sh, "qrCode").equals(s(r.p, "qrCode")));
        if (hit.isEmpty()) throw new BackendServer.Fail(1001, "无法识别的药店二维码");
        return shopView(hit.get(0), r);
    }

    private List<JsonObject> mapMachines(List<JsonObject> machines, BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : machines) {
            JsonObject v = copy(m);
            v.addProperty("shopName", s(st.find("shops", "drugstoreInfoId", l(m, "drugstoreInfoId")), "shopName"));
            if (has(r.p, "lat") && has(r.p, "lng"))
                v.addProperty("distance", (int) Math.round(Store.dist(d(r.p, "lat"), d(r.p, "lng"), d(m, "lat"), d(m, "lng"))));
            out.add(v);
        }
        return out;
    }

    private JsonElement machinesStocking(BackendServer.Req r) {
        long medicineId = l(r.p, "medicineId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : mapMachines(near("machines", r.p), r))
            for (JsonObject pr : st.where("machineProducts", pr -> l(pr, "deviceInfoId") == l(v, "deviceInfoId")
                    && l(pr, "medicineId") == medicineId && i(pr, "goodsAisleRemainder") > 0)) {
                v.addProperty("price", d(pr, "price"));
                v.addProperty("goodsAisleRemainder", i(pr, "goodsAisleRemainder"));
                out.add(v);
            }
        return arr(out);
    }

    private JsonElement machineClasses(BackendServer.Req r) {
        long dev = l(r.p, "deviceInfoId");
        JsonObject machine = st.find("machines", "deviceInfoId", dev);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.table("machineClasses"))
            if (!st.where("machineProducts", pr -> l(pr, "deviceInfoId") == dev && l(pr, "productClassId") == l(c, "productClassId")).isEmpty()) {
                JsonObject v = copy(c);
                v.addProperty("drugstoreInfoId", l(machine, "drugstoreInfoId"));
                out.add(v);
            }
        return arr(out);
    }

    private JsonElement machineProducts(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject pr : st.where("machineProducts", pr -> l(pr, "deviceInfoId") == l(r.p, "deviceInfoId")
                && (!has(r.p, "productClassId") || l(pr, "productClassId") == l(r.p, "productClassId")))) {
            JsonObject v = copy(st.find("medicines", "medicineId", l(pr, "medicineId")));
            for (java.util.Map.Entry<String, JsonElement> e : pr.entrySet()) v.add(e.getKey(), e.getValue());
            v.addProperty("drugstoreInfoId", l(st.find("machines", "deviceInfoId", l(pr, "deviceInfoId")), "drugstoreInfoId"));
            out.add(v);
        }
        return arr(out);
    }

    // ---- collections ----

    private JsonElement collect(BackendServer.Req r, String table, String key, boolean exists) {
        long id = l(r.p, key);
        if (!exists) throw new BackendServer.Fail(1001, "收藏对象不存在");
        if (collected(r, table, key, id)) throw new BackendServer.Fail(1001, "已收藏");
        JsonObject c = new JsonObject();
        c.addProperty("userid", uid(r));
        c.addProperty(key, id);
        c.addProperty("createDate", Store.now());
        st.table(table).add(c);
        r.msg = "收藏成功";
        return null;
    }

    private JsonElement uncollect(BackendServer.Req r, String table, String key, List<Long> ids) {
        st.table(table).removeIf(c -> l(c, "userid") == uid(r) && ids.contains(l(c, key)));
        r.msg = "取消收藏成功";
        return null;
    }

    private JsonElement collectedShops(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : newestFirst(mine(r, "shopCollects"), "createDate")) {
            JsonObject shop = st.find("shops", "drugstoreInfoId", l(c, "drugstoreInfoId"));
            if (shop != null) out.add(shopView(shop, r));
        }
        return Store.listModel(out, r.p);
    }

    private JsonElement collectedMedicines(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : newestFirst(mine(r, "medicineCollects"), "createDate")) {
            JsonObject m = st.find("medicines", "medicineId", l(c, "medicineId"));
            if (m != null) out.add(catalogView(m, r));
        }
        return Store.listModel(out, r.p);
    }

    // ---- cart ----

    private JsonElement cart(BackendServer.Req r) {
        List<JsonObject> shops = new ArrayList<>();
        for (JsonObject c : newestFirst(mine(r, "carts"), "createDate")) {
            JsonObject shopEntry = null;
            for (JsonObject s : shops) if (l(s, "drugstoreInfoId") == l(c, "drugstoreInfoId")) shopEntry = s;
            if (shopEntry == null) {
                JsonObject shop = st.find("shops", "drugstoreInfoId", l(c, "drugstoreInfoId"));
                if (shop == null) continue;
                shopEntry = shopView(shop, r);
                shopEntry.add("shopMedicineDTOList", new JsonArray());
                shops.add(shopEntry);
            }
            JsonObject v = medView(st.find("shopMedicines", "shopMedicineId", l(c, "shopMedicineId")), r.user);
            v.addProperty("userCartId", l(c, "userCartId"));
            v.addProperty("number", i(c, "number"));
            shopEntry.getAsJsonArray("shopMedicineDTOList").add(v);
        }
        return arr(shops);
    }

    private JsonElement saveCart(BackendServer.Req r) {
        JsonObject sm = shopMedicine(l(r.p, "shopMedicineId"));
        int n = has(r.p, "number") ? i(r.p, "number") : 1;
        if (i(sm, "isAdded") != 1) throw new BackendServer.Fail(1001, "该药品已下架");
        if (n <= 0) throw new BackendServer.Fail(1001, "数量有误");
        JsonObject line = null;
        for (JsonObject c : mine(r, "carts")) if (l(c, "shopMedicineId") == l(sm, "shopMedicineId")) line = c;
        int total = n + (line == null ? 0 : i(line, "number"));
        if (total > i(sm, "stockNum")) throw new BackendServer.Fail(1001, "库存不足");
        if (line == null) {
            line = new JsonObject();
            line.addProperty("userCartId", st.newId());
            line.addProperty("userid", uid(r));
            line.addProperty("drugstoreInfoId", l(sm, "drugstoreInfoId"));
            line.addProperty("shopMedicineId", l(sm, "shopMedicineId"));
            st.table("carts").add(line);
        }
        line.addProperty("number", total);
        line.addProperty("createDate", Store.now());
        r.msg = "加入药箱成功";
        return null;
    }

    private JsonElement updateCart(BackendServer.Req r) {
        JsonObject line = mineOr(r, "carts", "userCartId", "药箱中没有该药品");
        int n = i(r.p, "number");
        if (n <= 0) throw new BackendServer.Fail(1001, "数量有误");
        if (n > i(st.find("shopMedicines", "shopMedicineId", l(line, "shopMedicineId")), "stockNum"))
            throw new BackendServer.Fail(1001, "库存不足");
        line.addProperty("number", n);
        return null;
    }

    // ---- orders ----

    JsonObject order(BackendServer.Req r, long orderId) {
        JsonObject o = st.find("orders", "orderId", orderId);
        if (o == null || l(o, "userid") != uid(r)) throw new BackendServer.Fail(1001, "订单不存在");
        return o;
    }

    private JsonObject orderView(JsonObject o) {
        JsonObject v = copy(o);
        JsonObject shop = st.find("shops", "drugstoreInfoId", l(o, "drugstoreInfoId"));
        for (String k : new String[]{"shopName", "logoImg", "fixNumber", "huanxinid", "provinceName", "cityName", "districtName", "streetAddr", "lat", "lng"})
            if (shop != null && shop.has(k)) v.add(k, shop.get(k));
        return v;
    }

    private void setStatus(JsonObject o, int status) {
        o.addProperty("status", status);
        o.addProperty("statusName", ORDER_STATUS[status]);
        o.addProperty("opDate", Store.now());
        JsonObject h = new JsonObject();
        h.addProperty("orderId", l(o, "orderId"));
        h.addProperty("status", status);
        h.addProperty("statusName", ORDER_STATUS[status]);
        h.addProperty("createDate", Store.now());
        o.getAsJsonArray("orderStatuses").add(h);
    }

    static double money(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private JsonElement saveOrder(BackendServer.Req r) {
        JsonObject shop = liveShop(l(r.p, "drugstoreInfoId"));
        int open = openStatus(shop);
        if (open == 9) throw new BackendServer.Fail(1500, "该药店已暂停营业");
        if (open == 0) throw new BackendServer.Fail(1501, "药店休息中");
        JsonArray lines = has(r.p, "medicines") && r.p.get("medicines").isJsonArray() ? r.p.getAsJsonArray("medicines") : new JsonArray();
        if (lines.size() == 0) throw new BackendServer.Fail(1001, "请选择药品");
        double price = 0;
        JsonArray meds = new JsonArray();
        List<JsonObject> taken = new ArrayList<>();
        for (JsonElement e : lines) {
            JsonObject line = e.getAsJsonObject();
            JsonObject sm = shopMedicine(l(line, "shopMedicineId"));
            int n = i(line, "number");
            if (l(sm, "drugstoreInfoId") != l(shop, "drugstoreInfoId")) throw new BackendServer.Fail(1001, "药品不属于该药店");
            if (i(sm, "isAdded") != 1) throw new BackendServer.Fail(1001, "药品已下架");
            if (n <= 0) throw new BackendServer.Fail(1001, "数量有误");
            if (n > i(sm, "stockNum")) throw new BackendServer.Fail(1001, s(st.find("medicines", "medicineId", l(sm, "medicineId")), "medicineName") + "库存不足");
            JsonObject v = medView(sm, r.user);
            v.addProperty("number", n);
            meds.add(v);
            taken.add(sm);
            price += d(sm, "price") * n;
        }
        price = money(price);
        JsonObject o = new JsonObject();
        double deliveryFee = 0;
        if (has(r.p, "consigneeAddrId")) {
            JsonObject addr = st.find("addresses", "consigneeAddrId", l(r.p, "consigneeAddrId"));
            if (addr == null || l(addr, "userid") != uid(r)) throw new BackendServer.Fail(1001, "请选择收货地址");
            if (i(shop, "isDelivery") != 1) throw new BackendServer.Fail(1001, "该药店不支持配送");
            if (price < d(shop, "deliveryPrice")) throw new BackendServer.Fail(1001, "未达到起送金额");
            if (!UserPaths.delivers(shop, d(addr, "lat"), d(addr, "lng"))) throw new BackendServer.Fail(1001, "收货地址超出药店配送范围");
            deliveryFee = d(shop, "fullReductionPrice") > 0 && price >= d(shop, "fullReductionPrice") ? 0 : d(shop, "deliveryFree");
            o.addProperty("deliveryMethodCode", "2");
            o.addProperty("deliveryMethodName", "药店配送");
            o.addProperty("consigneeAddrId", l(addr, "consigneeAddrId"));
            o.addProperty("consigneeName", s(addr, "consigneeName"));
            o.addProperty("consigneePhone", s(addr, "consigneePhone"));
            o.addProperty("consigneeAddress", s(addr, "componentAddr") + s(addr, "streetAddr"));
        } else {
            o.addProperty("deliveryMethodCode", "1");
            o.addProperty("deliveryMethodName", "到店自取");
        }
        double discount = 0;
        if (has(r.p, "shopPromotionVoucherReceiveId")) {
            JsonObject coupon = null;
            for (JsonObject v : couponViews(r, -1, price, l(shop, "drugstoreInfoId")))
                if (l(v, "shopPromotionVoucherReceiveId") == l(r.p, "shopPromotionVoucherReceiveId") && i(v, "isValid") == 1) coupon = v;
            if (coupon == null) throw new BackendServer.Fail(1001, "该优惠券不可用");
            discount = d(coupon, "discountFee");
            st.find("couponReceipts", "shopPromotionVoucherReceiveId", l(coupon, "shopPromotionVoucherReceiveId")).addProperty("used", 1);
            o.add("shShopPromotionVoucherDTO", coupon);
            o.addProperty("shopPromotionVoucherReceiveId", l(coupon, "shopPromotionVoucherReceiveId"));
        }
        for (int k = 0; k < taken.size(); k++)
            taken.get(k).addProperty("stockNum", i(taken.get(k), "stockNum") - i(meds.get(k).getAsJsonObject(), "number"));
        List<Long> cartIds = Store.ids(r.p, "userCartIdArr");
        st.table("carts").removeIf(c -> l(c, "userid") == uid(r) && cartIds.contains(l(c, "userCartId")));
        long id = st.newId();
        o.addProperty("orderId", id);
        o.addProperty("orderNo", Store.now() + id);
        o.addProperty("userid", uid(r));
        o.addProperty("drugstoreInfoId", l(shop, "drugstoreInfoId"));
        o.add("medicines", meds);
        o.addProperty("price", price);
        o.addProperty("deliveryFee", deliveryFee);
        o.addProperty("discountFee", discount);
        o.addProperty("totalFee", money(Math.max(0, price + deliveryFee - discount)));
        o.addProperty("paymentMethodCode", "2");
        o.addProperty("paymentMethodName", "在线支付");
        o.addProperty("commentCode", "0");
        o.addProperty("orderRefundId", 0);
        o.addProperty("refundStatusCode", "0");
        o.addProperty("refundStatusName", "");
        o.addProperty("tradeNo", "");
        o.addProperty("remark", s(r.p, "remark"));
        o.addProperty("userConsultationId", l(r.p, "userConsultationId"));
        o.addProperty("prescriptionInfoId", 0);
        o.addProperty("createDate", Store.now());
        o.add("orderStatuses", new JsonArray());
        setStatus(o, 0);
        st.table("orders").add(o);
        r.msg = "下单成功";
        return orderView(o);
    }

    private JsonElement orders(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : newestFirst(mine(r, "orders"), "createDate")) {
            if (has(r.p, "commentCode") && (i(o, "status") != 3 || !s(o, "commentCode").equals(s(r.p, "commentCode")))) continue;
            if (i(r.p, "isRefundType") == 1 && l(o, "orderRefundId") <= 0) continue;
            if (has(r.p, "status") && i(o, "status") != i(r.p, "status")) continue;
            out.add(orderView(o));
        }
        return Store.listModel(out, r.p);
    }

    /** Unpaid orders only: the body is [{"orderId":..}, ..]; stock and coupon go back. */
    private JsonElement cancelOrders(BackendServer.Req r) {
        List<Long> ids = new ArrayList<>();
        if (r.body.isJsonArray()) for (JsonElement e : r.body.getAsJsonArray()) ids.add(l(e.getAsJsonObject(), "orderId"));
        else ids.add(l(r.p, "orderId"));
        List<JsonObject> orders = new ArrayList<>();
        for (long id : ids) {
            JsonObject o = order(r, id);
            if (i(o, "status") != 0) throw new BackendServer.Fail(1001, "订单" + s(o, "orderNo") + "当前状态不能取消");
            orders.add(o);
        }
        for (JsonObject o : orders) {
            for (JsonElement e : o.getAsJsonArray("medicines")) {
                JsonObject sm = st.find("shopMedicines", "shopMedicineId", l(e.getAsJsonObject(), "shopMedicineId"));
                if (sm != null) sm.addProperty("stockNum", i(sm, "stockNum") + i(e.getAsJsonObject(), "number"));
            }
            JsonObject coupon = st.find("couponReceipts", "shopPromotionVoucherReceiveId", l(o, "shopPromotionVoucherReceiveId"));
            if (coupon != null) coupon.addProperty("used", 0);
            for (JsonObject pay : st.where("payments", p -> l(p, "orderId") == l(o, "orderId"))) pay.addProperty("chargeStat", "2");
            o.addProperty("opUserTypeCode", "1");
            setStatus(o, 4);
        }
        r.msg = "订单已取消";
        return null;
    }

    private JsonElement confirmReceive(BackendServer.Req r) {
        JsonObject o = order(r, l(r.p, "orderId"));
        int status = i(o, "status");
        if (status != 2 && status != 5 && status != 6) throw new BackendServer.Fail(1001, "订单当前状态不能确认收货");
        setStatus(o, 3);
        r.msg = "确认收货成功";
        return null;
    }

    /** The payment number the cashier is opened with; one per unpaid order, kept until paid. */
    private JsonElement paymentNo(BackendServer.Req r) {
        JsonObject o = order(r, l(r.p, "orderId"));
        if (i(o, "status") == 4) throw new BackendServer.Fail(1001, "订单已取消，无法支付");
        if (i(o, "status") != 0) throw new BackendServer.Fail(2061, "订单已支付");
        JsonObject pay = null;
        for (JsonObject p : st.where("payments", p -> l(p, "orderId") == l(o, "orderId"))) pay = p;
        if (pay == null) {
            pay = new JsonObject();
            pay.addProperty("paymentNo", "P" + Store.now() + st.newId());
            pay.addProperty("orderId", l(o, "orderId"));
            pay.addProperty("chargeStat", "1");
            pay.addProperty("createDate", Store.now());
            st.table("payments").add(pay);
        }
        JsonObject v = new JsonObject();
        v.addProperty("paymentNo", s(pay, "paymentNo"));
        return v;
    }

    /** The order's payment went through: paid orders wait for delivery, or for pick-up. */
    void paid(JsonObject o) {
        if (i(o, "status") != 0) throw new IllegalStateException("order " + s(o, "orderNo") + " is not waiting for payment");
        for (JsonObject p : st.where("payments", p -> l(p, "orderId") == l(o, "orderId"))) {
            p.addProperty("chargeStat", "0");
            o.addProperty("tradeNo", s(p, "paymentNo"));
        }
        setStatus(o, "1".equals(s(o, "deliveryMethodCode")) ? 5 : 1);
    }

    private JsonElement delivery(BackendServer.Req r) {
        JsonObject o = order(r, l(r.p, "orderId"));
        if (!"2".equals(s(o, "deliveryMethodCode"))) throw new BackendServer.Fail(1001, "该订单不是配送订单");
        JsonObject v = new JsonObject();
        for (String k : new String[]{"orderId", "orderNo", "status", "statusName", "consigneeName", "consigneePhone", "consigneeAddress"})
            v.add(k, o.get(k));
        v.addProperty("deliveryMethodName", "药店配送");
        return v;
    }

    /** Where the parcel is: at the shop until it is sent, at the consignee once received. */
    private JsonElement deliveryLocation(BackendServer.Req r) {
        JsonObject o = order(r, l(r.p, "orderId"));
        JsonObject at = i(o, "status") == 3 ? st.find("addresses", "consigneeAddrId", l(o, "consigneeAddrId"))
                : st.find("shops", "drugstoreInfoId", l(o, "drugstoreInfoId"));
        JsonObject v = new JsonObject();
        v.addProperty("orderId", l(o, "orderId"));
        v.addProperty("lat", d(at, "lat"));
        v.addProperty("lng", d(at, "lng"));
        return v;
    }

    // ---- reviews ----

    private JsonElement releaseComment(BackendServer.Req r) {
        JsonObject o = order(r, l(r.p, "orderId"));
        if (i(o, "status") != 3) throw new BackendServer.Fail(1001, "订单完成后才能评价");
        if (!"0".equals(s(o, "commentCode"))) throw new BackendServer.Fail(1001, "该订单已评价");
        int describe = Math.max(1, Math.min(5, (int) Math.round(d(r.p, "describeVal"))));
        int service = Math.max(1, Math.min(5, (int) Math.round(d(r.p, "customServiceVal"))));
        int stars = (int) Math.round((describe + service) / 2.0);
        String name = s(r.user, "nickname").isEmpty() ? s(r.user, "username") : s(r.user, "nickname");
        JsonObject c = new JsonObject();
        c.addProperty("orderCommentId", st.newId());
        c.addProperty("orderId", l(o, "orderId"));
        c.addProperty("drugstoreInfoId", l(o, "drugstoreInfoId"));
        c.addProperty("userid", uid(r));
        c.addProperty("showName", name.length() > 1 ? name.charAt(0) + "***" + name.charAt(name.length() - 1) : name);
        c.addProperty("commentContent", s(r.p, "commentContent"));
        c.addProperty("describeVal", describe);
        c.addProperty("customServiceVal", service);
        c.addProperty("commentClassValue", stars);
        c.addProperty("commentClass", stars >= 4 ? 1 : stars == 3 ? 2 : 3);
        c.addProperty("commentImages", String.join(";", r.files("files")));
        c.addProperty("shopIsComment", 0);
        c.addProperty("createDate", Store.now());
        st.table("comments").add(c);
        o.addProperty("commentCode", "1");
        r.msg = "评价成功";
        return null;
    }

    private JsonElement comments(BackendServer.Req r) {
        List<JsonObject> out = newestFirst(st.where("comments", c -> l(c, "drugstoreInfoId") == l(r.p, "drugstoreInfoId")
                && (!has(r.p, "commentClass") || i(c, "commentClass") == i(r.p, "commentClass"))), "createDate");
        return Store.listModel(out, r.p);
    }

    private JsonElement shopScore(BackendServer.Req r) {
        List<JsonObject> cs = st.where("comments", c -> l(c, "drugstoreInfoId") == l(r.p, "drugstoreInfoId"));
        double describe = 0, service = 0, all = 0;
        int[] classes = new int[4];
        for (JsonObject c : cs) {
            describe += d(c, "describeVal");
            service += d(c, "customServiceVal");
            all += d(c, "commentClassValue");
            classes[Math.max(1, Math.min(3, i(c, "commentClass")))]++;
        }
        int n = Math.max(1, cs.size());
        JsonObject v = new JsonObject();
        v.addProperty("overallScore", money(all / n));
        v.addProperty("describeScore", money(describe / n));
        v.addProperty("serviceScore", money(service / n));
        v.addProperty("allOrderCommentNum", cs.size());
        v.addProperty("countGood", classes[1]);
        v.addProperty("countMiddle", classes[2]);
        v.addProperty("countBad", classes[3]);
        return v;
    }

    // ---- refunds ----

    JsonObject refund(BackendServer.Req r, long id) {
        JsonObject refund = st.find("refunds", "orderRefundId", id);
        if (refund == null || l(refund, "userid") != uid(r)) throw new BackendServer.Fail(1001, "退款申请不存在");
        return refund;
    }

    private JsonObject refundView(JsonObject refund, BackendServer.Req r) {
        JsonObject v = copy(refund);
        JsonObject o = st.find("orders", "orderId", l(refund, "orderId"));
        v.addProperty("orderStatus", i(o, "status"));
        v.addProperty("orderStatusName", s(o, "statusName"));
        v.add("shDrugstoreInfoDTO", shopView(st.find("shops", "drugstoreInfoId", l(refund, "drugstoreInfoId")), r));
        return v;
    }

    private void refundStatus(JsonObject refund, JsonObject o, int code) {
        refund.addProperty("refundStatusCode", code);
        refund.addProperty("refundStatusName", REFUND_STATUS[code]);
        refund.addProperty("updateDate", Store.now());
        o.addProperty("refundStatusCode", String.valueOf(code));
        o.addProperty("refundStatusName", REFUND_STATUS[code]);
    }

    private JsonElement refund(BackendServer.Req r) {
        JsonObject o = order(r, l(r.p, "orderId"));
        int status = i(o, "status"), reason = i(r.p, "refundReasonCode");
        if (status == 0 || status == 4) throw new BackendServer.Fail(1001, "订单未支付，不能申请退款");
        if (reason < 1 || reason >= REFUND_REASON.length) throw new BackendServer.Fail(1001, "请先选择退款原因");
        JsonObject refund;
        if (has(r.p, "orderRefundId")) {
            refund = refund(r, l(r.p, "orderRefundId"));
        } else {
            if (l(o, "orderRefundId") > 0 && ("1".equals(s(o, "refundStatusCode")) || "2".equals(s(o, "refundStatusCode"))))
                throw new BackendServer.Fail(1001, "该订单已在退款中");
            refund = new JsonObject();
            long id = st.newId();
            refund.addProperty("orderRefundId", id);
            refund.addProperty("refundNo", "R" + Store.now() + id);
            refund.addProperty("orderId", l(o, "orderId"));
            refund.addProperty("userid", uid(r));
            refund.addProperty("drugstoreInfoId", l(o, "drugstoreInfoId"));
            refund.addProperty("orderPrice", d(o, "price"));
            refund.addProperty("orderTotalFee", d(o, "totalFee"));
            refund.addProperty("deliveryFee", d(o, "deliveryFee"));
            refund.addProperty("applyRefundMoney", d(o, "totalFee"));
            refund.addProperty("refundMoney", 0);
            refund.addProperty("createDate", Store.now());
            st.table("refunds").add(refund);
            o.addProperty("orderRefundId", id);
        }
        long applied = System.currentTimeMillis();
        refund.addProperty("refundReasonCode", reason);
        refund.addProperty("refundReasonName", REFUND_REASON[reason]);
        refund.addProperty("refundApplyDesc", s(r.p, "refundApplyDesc"));
        refund.addProperty("refundGoodsName", s(r.p, "refundGoodsName"));
        refund.addProperty("certificateImages", String.join(";", r.files("files")));
        refund.addProperty("userRefundApplyDate", Store.date(applied));
        refund.addProperty("expectRefundDate", Store.date(applied + 2 * 24 * 3600 * 1000L));
        refundStatus(refund, o, 1);
        r.msg = "退款申请已提交";
        return refundView(refund, r);
    }

    private JsonElement cancelRefund(BackendServer.Req r) {
        JsonObject refund = refund(r, l(r.p, "orderRefundId"));
        if (i(refund, "refundStatusCode") != 1 && i(refund, "refundStatusCode") != 2) throw new BackendServer.Fail(1001, "当前退款状态不能撤销");
        refundStatus(refund, st.find("orders", "orderId", l(refund, "orderId")), 4);
        r.msg = "已撤销退款申请";
        return null;
    }

    // ---- coupons ----

    /** 1 while the promotion runs, 2 before or after. */
    static int promotionStatus(JsonObject c) {
        String now = Store.now();
        return now.compareTo(s(c, "voucherTimeStart")) >= 0 && now.compareTo(s(c, "voucherTimeEnd")) <= 0 ? 1 : 2;
    }

    private List<JsonObject> runningCoupons(long shopId) {
        return st.where("coupons", c -> l(c, "drugstoreInfoId") == shopId && promotionStatus(c) == 1);
    }

    private JsonObject couponView(JsonObject c) {
        JsonObject v = copy(c);
        JsonObject shop = st.find("shops", "drugstoreInfoId", l(c, "drugstoreInfoId"));
        v.addProperty("shopName", s(shop, "shopName"));
        v.addProperty("logoImg", s(shop, "logoImg"));
        v.addProperty("promotionStatusCode", promotionStatus(c));
        v.addProperty("promotionStatusName", promotionStatus(c) == 1 ? "进行中" : "已结束");
        v.addProperty("joinNums", st.where("couponReceipts", x -> l(x, "shopPromotionVoucherId") == l(c, "shopPromotionVoucherId")).size());
        return v;
    }

    private JsonElement shopCoupons(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : runningCoupons(l(r.p, "drugstoreInfoId"))) {
            JsonObject v = couponView(c);
            boolean taken = r.user != null && !st.where("couponReceipts", x -> l(x, "userid") == uid(r)
                    && l(x, "shopPromotionVoucherId") == l(c, "shopPromotionVoucherId")).isEmpty();
            v.addProperty("userCanReceive", taken || i(v, "joinNums") >= i(c, "issuedVoucherNums") ? 2 : 1);
            out.add(v);
        }
        return arr(out);
    }

    private JsonElement receiveCoupon(BackendServer.Req r) {
        JsonObject c = st.find("coupons", "shopPromotionVoucherId", l(r.p, "shopPromotionVoucherId"));
        if (c == null || promotionStatus(c) != 1) throw new BackendServer.Fail(1001, "该优惠活动已结束");
        if (!st.where("couponReceipts", x -> l(x, "userid") == uid(r) && l(x, "shopPromotionVoucherId") == l(c, "shopPromotionVoucherId")).isEmpty())
            throw new BackendServer.Fail(1001, "您已领取过该优惠券");
        if (i(couponView(c), "joinNums") >= i(c, "issuedVoucherNums")) throw new BackendServer.Fail(1001, "优惠券已领完");
        Calendar until = Calendar.getInstance();
        until.add(Calendar.DAY_OF_MONTH, i(c, "validDate"));
        JsonObject receipt = new JsonObject();
        receipt.addProperty("shopPromotionVoucherReceiveId", st.newId());
        receipt.addProperty("shopPromotionVoucherId", l(c, "shopPromotionVoucherId"));
        receipt.addProperty("userid", uid(r));
        receipt.addProperty("receiveDate", Store.now());
        receipt.addProperty("validUntil", Store.date(until.getTimeInMillis()));
        receipt.addProperty("used", 0);
        st.table("couponReceipts").add(receipt);
        r.msg = "领取成功";
        return null;
    }

    /** The user's coupons; statusCode 0 unused, 1 used, 2 expired; isValid when usable for the order. */
    private List<JsonObject> couponViews(BackendServer.Req r, int onlyStatus, double orderFee, long shopId) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject receipt : newestFirst(mine(r, "couponReceipts"), "receiveDate")) {
            JsonObject v = couponView(st.find("coupons", "shopPromotionVoucherId", l(receipt, "shopPromotionVoucherId")));
            for (java.util.Map.Entry<String, JsonElement> e : receipt.entrySet()) v.add(e.getKey(), e.getValue());
            int status = i(receipt, "used") == 1 ? 1 : Store.now().compareTo(s(receipt, "validUntil")) > 0 ? 2 : 0;
            v.addProperty("statusCode", status);
            v.addProperty("statusName", new String[]{"未使用", "已使用", "已过期"}[status]);
            v.addProperty("strValidDate", s(receipt, "validUntil").substring(0, 8));
            v.addProperty("isValid", status == 0 && orderFee >= d(v, "orderFee") && (shopId <= 0 || l(v, "drugstoreInfoId") == shopId) ? 1 : 0);
            if (onlyStatus < 0 || onlyStatus == status) out.add(v);
        }
        return out;
    }

    private JsonElement myCoupons(BackendServer.Req r) {
        List<Long> wanted = Store.ids(r.p, "statusCodeArr");
        double fee = has(r.p, "orderFee") ? d(r.p, "orderFee") : Double.MAX_VALUE;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject v : couponViews(r, -1, fee, l(r.p, "drugstoreInfoId")))
            if ((wanted.isEmpty() || wanted.contains(l(v, "statusCode")))
                    && (!has(r.p, "drugstoreInfoId") || l(v, "drugstoreInfoId") == l(r.p, "drugstoreInfoId"))) out.add(v);
        return arr(out);
    }

    // ---- find-medicine demands ----

    /** Saved with the replies of the shops near the user that have a matching medicine. */
    private JsonElement saveDemand(BackendServer.Req r) {
        String name = s(r.p, "medicineName").trim();
        if (name.isEmpty()) throw new BackendServer.Fail(1001, "请先填写药品名称");
        long id = st.newId();
        JsonObject dm = new JsonObject();
        dm.addProperty("userMedicineDemandId", id);
        dm.addProperty("userid", uid(r));
        for (String k : new String[]{"medicineName", "specification", "manufacturerName", "remark", "cityName"})
            dm.addProperty(k, s(r.p, k));
        dm.addProperty("lat", d(r.p, "lat"));
        dm.addProperty("lng", d(r.p, "lng"));
        dm.addProperty("imgUrls", String.join(";", r.files("files")));
        dm.addProperty("createDate", Store.now());
        JsonObject where = new JsonObject();
        where.addProperty("cityName", s(r.p, "cityName"));
        JsonArray replies = new JsonArray();
        for (JsonObject shop : near("shops", where))
            for (JsonObject sm : st.where("shopMedicines", sm -> l(sm, "drugstoreInfoId") == l(shop, "drugstoreInfoId")
                    && i(sm, "isDelete") == 0 && i(sm, "isAdded") == 1 && i(sm, "stockNum") > 0)) {
                JsonObject v = medView(sm, null);
                if (!matches(v, name)) continue;
                JsonObject reply = new JsonObject();
                reply.addProperty("userMedicineDemandOfferId", st.newId());
                reply.addProperty("userMedicineDemandId", id);
                reply.addProperty("drugstoreInfoId", l(shop, "drugstoreInfoId"));
                reply.addProperty("content", "本店有售：" + s(v, "medicineName") + " " + s(v, "specification")
                        + "，¥" + String.format("%.2f", d(v, "price")));
                reply.addProperty("imgUrls", s(v, "imgUrl"));
                reply.addProperty("createDate", Store.now());
                reply.add("shDrugstoreInfoDTO", shopView(shop, r));
                replies.add(reply);
            }
        dm.add("cusUserMedicineDemandOfferDTOList", replies);
        dm.addProperty("drugstoreInfoReplyCount", replies.size());
        st.table("demands").add(dm);
        r.msg = "求药信息已发布";
        return dm;
    }

    // ---- payment cashier ----

    /** /cashier/info and /cashier/payConfirm, answered from the payment numbers issued above. */
    JsonObject cashier(BackendServer.Req r) {
        JsonObject reply = new JsonObject();
        JsonObject pay = null;
        for (JsonObject p : st.where("payments", p -> s(p, "paymentNo").equals(s(r.p, "chargeNo")))) pay = p;
        JsonObject o = pay == null ? null : st.find("orders", "orderId", l(pay, "orderId"));
        if (o == null) {
            reply.addProperty("status", "ERROR");
            reply.addProperty("result", "支付单不存在");
            return reply;
        }
        String amount = String.format("%.2f", d(o, "totalFee"));
        String name = s(st.find("shops", "drugstoreInfoId", l(o, "drugstoreInfoId")), "shopName") + "订单" + s(o, "orderNo");
        JsonObject result = new JsonObject();
        if (r.path.equals("cashier/info")) {
            JsonObject charge = new JsonObject();
            charge.addProperty("chargeNo", s(pay, "paymentNo"));
            charge.addProperty("chargeName", name);
            charge.addProperty("chargeAmt", amount);
            charge.addProperty("chargeStat", s(pay, "chargeStat"));
            charge.addProperty("outChargeNo", s(o, "orderNo"));
            JsonArray details = new JsonArray();
            for (JsonElement e : o.getAsJsonArray("medicines")) {
                JsonObject m = e.getAsJsonObject(), line = new JsonObject();
                line.addProperty("chargeName", s(m, "medicineName") + " x" + i(m, "number"));
                line.addProperty("chargeAmt", String.format("%.2f", d(m, "price") * i(m, "number")));
                details.add(line);
            }
            JsonArray channels = new JsonArray();
            for (String[] ch : new String[][]{{"ALI_APP", "支付宝"}, {"WX_APP", "微信支付"}, {"JKT_APP", "健康通"}}) {
                JsonObject c = new JsonObject();
                c.addProperty("channelId", ch[0]);
                c.addProperty("channelName", ch[1]);
                channels.add(c);
            }
            result.add("charge", charge);
            result.add("chargeDetails", details);
            result.add("channels", channels);
        } else {
            String channel = s(r.p, "channelId");
            if (!"1".equals(s(pay, "chargeStat")) || !channel.matches("ALI_APP|WX_APP|JKT_APP")) {
                reply.addProperty("status", "ERROR");
                reply.addProperty("result", "1".equals(s(pay, "chargeStat")) ? "不支持的支付方式" : "该支付单已不能支付");
                return reply;
            }
            // The credentials here are assembled locally, with no call out to a payment provider.
            // The Alipay string carries only the trade number, amount and subject, with no app id
            // or signature. The WeChat object has fixed appid and partnerid values and uses the
            // local payment number as prepayid. Real Alipay and WeChat Pay app SDKs accept only a
            // signed order string, or a prepay id issued by WeChat's order API plus a signature
            // over these fields.
            JsonObject credential = new JsonObject();
            if (channel.equals("ALI_APP")) {
                credential.addProperty("ALI_APP", "out_trade_no=" + s(pay, "paymentNo") + "&total_amount=" + amount + "&subject=" + name);
            } else if (channel.equals("WX_APP")) {
                JsonObject wx = new JsonObject();
                wx.addProperty("appid", "stand-in");
                wx.addProperty("partnerid", "stand-in");
                wx.addProperty("prepayid", s(pay, "paymentNo"));
                wx.addProperty("package", "Sign=WXPay");
                wx.addProperty("nonceStr", Long.toHexString(st.newId()));
                wx.addProperty("timeStamp", String.valueOf(System.currentTimeMillis() / 1000));
                wx.addProperty("sign", "");
                credential.add("WX_APP", wx);
            } else {
                JsonObject jkt = new JsonObject();
                jkt.addProperty("service", "pay");
                jkt.addProperty("chargeNo", s(pay, "paymentNo"));
                jkt.addProperty("totalFee", amount);
                jkt.addProperty("subject", name);
                credential.add("JKT_APP", jkt);
            }
            pay.addProperty("channel", channel);
            result.addProperty("channel", channel);
            result.addProperty("chargeNo", s(pay, "paymentNo"));
            result.addProperty("outChargeNo", s(o, "orderNo"));
            result.add("credential", credential);
        }
        reply.addProperty("status", "SUCCESS");
        reply.add("result", result);
        return reply;
    }
}
