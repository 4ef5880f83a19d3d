/*
 * Stand-in for the shop's back end (not the real service): users, sign-in tokens, profile,
 * addresses, feedback, common data, health records, social-insurance records, consultations and
 * prescriptions, all computed from the records in Store.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import static backend.Store.arr;
import static backend.Store.copy;
import static backend.Store.d;
import static backend.Store.has;
import static backend.Store.i;
import static backend.Store.l;
import static backend.Store.s;

class UserPaths {

    private static final String[] HEALTH = {"blOxygens", "blSugars", "blPressures", "bodyTemperatures", "ecgs", "urineSummarys"};
    private static final String[] CONSULT_TYPE = {"", "咨询", "询药", "开药"};
    private static final long CONSULT_MILLIS = 4 * 3600 * 1000L;

    private final BackendServer srv;
    private final Store st;
    private final ShopPaths shops;
    private final SecureRandom random = new SecureRandom();

    UserPaths(BackendServer srv) {
        this.srv = srv;
        this.st = srv.store;
        this.shops = srv.shopPaths;
        // users and sign-in
        srv.on("user/login", false, this::login);
        srv.on("user/logout", true, this::logout);
        srv.on("user/send/verifyCode", false, this::sendCode);
        srv.on("user/register", false, this::register);
        srv.on("user/password/forget", false, this::forget);
        srv.on("user/info/get", true, r -> userView(r.user));
        srv.on("user/info/update", true, this::updateInfo);
        srv.on("user/logo/save", true, this::saveLogo);
        srv.on("user/password/change", true, this::changePassword);
        srv.on("user/auth/getNumbers", true, this::orderNumbers);
        // addresses
        srv.on("user/consigneeAddr/find", true, this::addresses);
        srv.on("user/consigneeAddr/save", true, this::saveAddress);
        srv.on("user/consigneeAddr/delete", true, this::deleteAddress);
        srv.on("user/consigneeAddr/matchShopDispatching/get", true,
                r -> new JsonPrimitive(delivers(shops.liveShop(l(r.p, "drugstoreInfoId")), d(r.p, "lat"), d(r.p, "lng")) ? 1 : 0));
        // common
        srv.on("user/common/feedback/save", false, this::feedback);
        srv.on("user/common/system/date", false, r -> new JsonPrimitive(System.currentTimeMillis()));
        srv.on("user/common/version/get", false, this::version);
        srv.on("user/common/bmAa10/find", false, r -> arr(st.where("standardCodes", c -> s(c, "type").equals(s(r.p, "type")))));
        // health records (from the bound social-insurance card)
        for (String kind : HEALTH)
            srv.on("user/healthManage/" + kind, true, r -> Store.pagination(newest(records(r, kind), "exadate"), r.p));
        srv.on("user/healthManage/urineDetails", true,
                r -> arr(st.where("urineDetails", x -> s(x, "ssid").equals(ssid(r)) && (!has(r.p, "exano") || s(x, "exano").equals(s(r.p, "exano"))))));
        // social insurance
        srv.on("user/auth/ybcqjk/bind", true, this::bindCard);
        srv.on("user/auth/ybcqjk/unbind", true, this::unbindCard);
        srv.on("user/auth/ybcqjk/accountinfo", true, r -> withoutPassword(account(r)));
        srv.on("user/auth/ybcqjk/drugconsume", true, this::drugConsume);
        srv.on("user/auth/ybcqjk/chargedetail", true, r -> charge(r, s(r.p, "regCode")));
        // the drug items of a visit, 20 from the row currentIndex on
        srv.on("user/auth/ybcqjk/findmedicine", true, r -> {
            List<JsonObject> drugs = st.where("insuranceDrugs", x -> s(x, "regCode").equals(charge(r, s(r.p, "regCode")).get("regCode").getAsString()));
            return Store.arr(drugs.subList(Math.min(drugs.size(), i(r.p, "currentIndex")), Math.min(drugs.size(), i(r.p, "currentIndex") + 20)));
        });
        srv.on("user/auth/ybcqjk/findMsgRecd", true, this::tradeMessages);
        // consultations and prescriptions
        srv.on("user/auth/im/consultation/medicine/save", true, this::startConsultation);
        srv.on("user/auth/im/consultation/get", true, this::consultationRecord);
        srv.on("user/auth/im/consultation/cancel", true, this::cancelConsultation);
        srv.on("user/auth/im/consultation/hx/update", true, this::updateConsultationMsg);
        srv.on("user/auth/im/shop/push", true, this::pushToShops);
        srv.on("user/auth/im/consultation/find", true, this::consultations);
        srv.on("user/auth/im/consultation/delete", true, this::deleteConsultations);
        srv.on("user/auth/im/consultation/prescription/medicine/detail", true, this::prescribedAtShop);
        srv.on("user/prescription/order/find", true,
                r -> Store.listModel(prescriptionViews(newest(shops.mine(r, "prescriptions"), "prescriptionDate"), r.p), r.p));
        srv.on("user/prescription/detail/get", true,
                r -> prescriptionView(shops.mineOr(r, "prescriptions", "prescriptionInfoId", "处方不存在")));
        srv.on("user/prescription/shop/match", true, this::matchedShops);
    }

    private static List<JsonObject> newest(List<JsonObject> rows, String key) {
        return ShopPaths.newestFirst(rows, key);
    }

    // ---- users and sign-in ----

    static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app sends the password as typed or as its MD5 digest (either case); both are taken. */
    static boolean passwordMatches(String sent, String stored) {
        return !sent.isEmpty() && (sent.equalsIgnoreCase(stored) || sent.equalsIgnoreCase(md5(stored)));
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : st.table("users")) if (!phone.isEmpty() && s(u, "username").equals(phone)) return u;
        return null;
    }

    static JsonObject withoutPassword(JsonObject o) {
        JsonObject v = copy(o);
        v.remove("password");
        return v;
    }

    /** With the consultation the user has running, if any (isConsultation, userConsultationId). */
    private JsonObject userView(JsonObject u) {
        JsonObject v = withoutPassword(u);
        v.addProperty("isConsultation", 0);
        v.addProperty("userConsultationId", 0);
        for (JsonObject c : st.where("consultations", c -> l(c, "userid") == l(u, "userid") && inProgress(c))) {
            v.addProperty("isConsultation", 1);
            v.addProperty("userConsultationId", l(c, "userConsultationId"));
        }
        return v;
    }

    /** A new token for the user, sent back in the Authorization header and in the reply. */
    private JsonObject signIn(BackendServer.Req r, JsonObject u) {
        String token = new BigInteger(130, random).toString(32);
        JsonObject session = new JsonObject();
        session.addProperty("token", token);
        session.addProperty("userid", l(u, "userid"));
        session.addProperty("createDate", Store.now());
        st.table("sessions").add(session);
        r.issuedToken = token;
        JsonObject v = new JsonObject();
        v.addProperty("token", token);
        v.add("user", userView(u));
        return v;
    }

    private JsonElement login(BackendServer.Req r) {
        JsonObject u = userByPhone(s(r.p, "username"));
        if (u == null || !passwordMatches(s(r.p, "password"), s(u, "password")))
            throw new BackendServer.Fail(1001, "手机号或密码错误");
        if (has(r.p, "pushid")) u.addProperty("pushid", s(r.p, "pushid"));
        r.msg = "登录成功";
        return signIn(r, u);
    }

    private JsonElement logout(BackendServer.Req r) {
        st.table("sessions").removeIf(x -> s(x, "token").equals(r.token));
        r.msg = "已退出登录";
        return null;
    }

    private static String phone(JsonObject p) {
        return has(p, "username") ? s(p, "username") : has(p, "phoneNumber") ? s(p, "phoneNumber") : s(p, "phone");
    }

    /** Stands in for the SMS gateway too: the code is kept and also handed back in the reply. */
    private JsonElement sendCode(BackendServer.Req r) {
        String phone = phone(r.p);
        if (!phone.matches("1\\d{10}")) throw new BackendServer.Fail(1001, "请输入正确的手机号");
        String code = String.format("%06d", random.nextInt(1000000));
        st.table("verifyCodes").removeIf(x -> s(x, "phone").equals(phone));
        JsonObject x = new JsonObject();
        x.addProperty("phone", phone);
        x.addProperty("verifyCode", code);
        x.addProperty("createDate", Store.now());
        st.table("verifyCodes").add(x);
        r.msg = "验证码已发送";
        JsonObject v = new JsonObject();
        v.addProperty("verifyCode", code);
        return v;
    }

    private void checkCode(BackendServer.Req r, String phone) {
        String sent = has(r.p, "verifyCode") ? s(r.p, "verifyCode") : s(r.p, "code");
        boolean ok = !st.where("verifyCodes", x -> s(x, "phone").equals(phone) && s(x, "verifyCode").equals(sent)
                && System.currentTimeMillis() - Store.millis(s(x, "createDate")) < 10 * 60 * 1000L).isEmpty();
        if (!ok) throw new BackendServer.Fail(1001, "验证码错误或已过期");
        st.table("verifyCodes").removeIf(x -> s(x, "phone").equals(phone));
    }

    private JsonElement register(BackendServer.Req r) {
        String phone = phone(r.p);
        if (userByPhone(phone) != null) throw new BackendServer.Fail(1001, "该手机号已注册");
        if (s(r.p, "password").isEmpty()) throw new BackendServer.Fail(1001, "请设置密码");
        checkCode(r, phone);
        long id = st.newId();
        JsonObject u = new JsonObject();
        u.addProperty("userid", id);
        u.addProperty("username", phone);
        u.addProperty("phoneNumber", phone);
        u.addProperty("password", s(r.p, "password"));
        u.addProperty("nickname", "");
        u.addProperty("headimg", "");
        u.addProperty("isAuth", 0);
        u.addProperty("huanxinid", "u" + id);
        u.addProperty("huanxinpassword", md5("u" + id));
        u.addProperty("groupId", "g" + id);
        u.addProperty("createDate", Store.now());
        st.table("users").add(u);
        r.msg = "注册成功";
        return signIn(r, u);
    }

    private JsonElement forget(BackendServer.Req r) {
        JsonObject u = userByPhone(phone(r.p));
        if (u == null) throw new BackendServer.Fail(1001, "该手机号未注册");
        if (s(r.p, "password").isEmpty()) throw new BackendServer.Fail(1001, "请设置新密码");
        checkCode(r, s(u, "username"));
        u.addProperty("password", s(r.p, "password"));
        st.table("sessions").removeIf(x -> l(x, "userid") == l(u, "userid"));
        r.msg = "密码已重置";
        return null;
    }

    private JsonElement updateInfo(BackendServer.Req r) {
        for (String k : new String[]{"nickname", "headimg", "sexName", "birthday", "pushid"})
            if (r.p.has(k)) r.user.addProperty(k, s(r.p, k));
        r.msg = "修改成功";
        return userView(r.user);
    }

    private JsonElement saveLogo(BackendServer.Req r) {
        for (List<String> urls : r.files.values())
            if (!urls.isEmpty()) r.user.addProperty("headimg", urls.get(0));
        if (r.files.isEmpty()) throw new BackendServer.Fail(1001, "请选择头像图片");
        r.msg = "头像已更新";
        return userView(r.user);
    }

    /** The other sign-ins end; the reply carries a fresh token. */
    private JsonElement changePassword(BackendServer.Req r) {
        if (!passwordMatches(s(r.p, "oldPassword"), s(r.user, "password"))) throw new BackendServer.Fail(1001, "原密码错误");
        if (s(r.p, "newPassword").isEmpty()) throw new BackendServer.Fail(1001, "请输入新密码");
        r.user.addProperty("password", s(r.p, "newPassword"));
        st.table("sessions").removeIf(x -> l(x, "userid") == l(r.user, "userid"));
        r.msg = "密码修改成功";
        return signIn(r, r.user);
    }

    /** The number of the user's orders in each status (OrderSum: status, statusNums). */
    private JsonElement orderNumbers(BackendServer.Req r) {
        JsonArray out = new JsonArray();
        for (int status = 0; status < ShopPaths.ORDER_STATUS.length; status++) {
            final int want = status;
            JsonObject n = new JsonObject();
            n.addProperty("status", status);
            n.addProperty("statusNums", st.where("orders", o -> l(o, "userid") == l(r.user, "userid") && i(o, "status") == want).size());
            out.add(n);
        }
        return out;
    }

    // ---- addresses ----

    /** Delivery scope codes: "1" 1 km, "2" 3 km, "3" 5 km, anything else no limit. */
    static boolean delivers(JsonObject shop, double lat, double lng) {
        if (i(shop, "isDelivery") != 1) return false;
        String scope = s(shop, "deliveryScopeCode");
        int range = scope.equals("1") ? 1000 : scope.equals("2") ? 3000 : scope.equals("3") ? 5000 : -1;
        return range < 0 || Store.dist(d(shop, "lat"), d(shop, "lng"), lat, lng) <= range;
    }

    private JsonElement addresses(BackendServer.Req r) {
        JsonObject shop = has(r.p, "drugstoreInfoId") ? st.find("shops", "drugstoreInfoId", l(r.p, "drugstoreInfoId")) : null;
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : newest(shops.mine(r, "addresses"), "createDate")) {
            JsonObject v = copy(a);
            v.addProperty("isMatchShopDispatching", shop == null || delivers(shop, d(a, "lat"), d(a, "lng")) ? 1 : 0);
            if ("1".equals(s(a, "isDefaultAddr"))) out.add(0, v);
            else out.add(v);
        }
        return arr(out);
    }

    private JsonElement saveAddress(BackendServer.Req r) {
        if (s(r.p, "consigneeName").trim().isEmpty() || s(r.p, "consigneePhone").trim().isEmpty())
            throw new BackendServer.Fail(1001, "请填写收货人和联系电话");
        JsonObject a;
        if (l(r.p, "consigneeAddrId") > 0) {
            a = shops.mineOr(r, "addresses", "consigneeAddrId", "地址不存在");
        } else {
            a = new JsonObject();
            a.addProperty("consigneeAddrId", st.newId());
            a.addProperty("userid", ShopPaths.uid(r));
            a.addProperty("createDate", Store.now());
            st.table("addresses").add(a);
        }
        for (String k : new String[]{"consigneeName", "consigneePhone", "provinceName", "cityName", "districtName", "streetAddr", "componentAddr"})
            a.addProperty(k, s(r.p, k));
        a.addProperty("lat", d(r.p, "lat"));
        a.addProperty("lng", d(r.p, "lng"));
        boolean isDefault = "1".equals(s(r.p, "isDefaultAddr")) || shops.mine(r, "addresses").size() == 1;
        if (isDefault) for (JsonObject other : shops.mine(r, "addresses")) other.addProperty("isDefaultAddr", "0");
        a.addProperty("isDefaultAddr", isDefault ? "1" : "0");
        r.msg = "地址已保存";
        return a;
    }

    private JsonElement deleteAddress(BackendServer.Req r) {
        JsonObject a = shops.mineOr(r, "addresses", "consigneeAddrId", "地址不存在");
        st.table("addresses").remove(a);
        List<JsonObject> left = newest(shops.mine(r, "addresses"), "createDate");
        if ("1".equals(s(a, "isDefaultAddr")) && !left.isEmpty()) left.get(0).addProperty("isDefaultAddr", "1");
        r.msg = "地址已删除";
        return null;
    }

    // ---- common ----

    private JsonElement feedback(BackendServer.Req r) {
        if (s(r.p, "feedbackContent").trim().isEmpty()) throw new BackendServer.Fail(1001, "请填写反馈内容");
        JsonObject f = new JsonObject();
        f.addProperty("feedbackId", st.newId());
        f.addProperty("userid", ShopPaths.uid(r));
        for (String k : new String[]{"feedbackContent", "phoneNumer", "feedbackDate"}) f.addProperty(k, s(r.p, k));
        f.addProperty("createDate", Store.now());
        st.table("feedback").add(f);
        r.msg = "感谢您的反馈";
        return null;
    }

    /** The latest version, with isUpdate 1 when the app's versionCode is older. */
    private JsonElement version(BackendServer.Req r) {
        JsonObject v = copy(st.seed.getAsJsonObject("appVersion"));
        v.addProperty("isUpdate", has(r.p, "versionCode") && l(r.p, "versionCode") < l(v, "versionCode") ? 1 : 0);
        return v;
    }

    // ---- social insurance and health records ----

    private String ssid(BackendServer.Req r) {
        if (i(r.user, "isAuth") != 1 || s(r.user, "ssid").isEmpty()) throw new BackendServer.Fail(1001, "请先绑定社保卡");
        return s(r.user, "ssid");
    }

    private JsonObject account(BackendServer.Req r) {
        String ssid = ssid(r);
        for (JsonObject a : st.table("insuranceAccounts")) if (s(a, "ssid").equals(ssid)) return a;
        throw new BackendServer.Fail(1001, "社保账户不存在");
    }

    private List<JsonObject> records(BackendServer.Req r, String kind) {
        String ssid = ssid(r);
        return st.where(kind, x -> s(x, "ssid").equals(ssid));
    }

    private JsonElement bindCard(BackendServer.Req r) {
        String ssid = s(r.p, "ssid").trim(), identity = s(r.p, "identity").trim();
        List<JsonObject> hit = st.where("insuranceAccounts", a -> s(a, "ssid").equals(ssid) && s(a, "identity").equalsIgnoreCase(identity));
        if (hit.isEmpty()) throw new BackendServer.Fail(1001, "身份证号与社保卡号不匹配");
        if (!st.where("users", u -> s(u, "ssid").equals(ssid) && i(u, "isAuth") == 1 && l(u, "userid") != l(r.user, "userid")).isEmpty())
            throw new BackendServer.Fail(1001, "该社保卡已被其他账号绑定");
        r.user.addProperty("ssid", ssid);
        r.user.addProperty("isAuth", 1);
        r.msg = "绑定成功";
        return userView(r.user);
    }

    private JsonElement unbindCard(BackendServer.Req r) {
        if (!passwordMatches(s(r.p, "password"), s(account(r), "password"))) throw new BackendServer.Fail(1001, "社保卡密码错误");
        r.user.addProperty("isAuth", 0);
        r.user.remove("ssid");
        r.msg = "解绑成功";
        return null;
    }

    /** Visits whose regDate (yyyyMMdd) lies between startDate and endDate, 20 a page; currentIndex counts pages from 0. */
    private JsonElement drugConsume(BackendServer.Req r) {
        String ssid = ssid(r), from = s(r.p, "startDate"), to = s(r.p, "endDate");
        List<JsonObject> hits = st.where("insuranceVisits", x -> s(x, "ssid").equals(ssid)
                && (from.isEmpty() || s(x, "regDate").compareTo(from) >= 0) && (to.isEmpty() || s(x, "regDate").compareTo(to) <= 0));
        return Store.arr(Store.slice(newest(hits, "regDate"), i(r.p, "currentIndex") + 1, 20));
    }

    private JsonObject charge(BackendServer.Req r, String regCode) {
        String ssid = ssid(r);
        for (JsonObject c : st.table("insuranceCharges"))
            if (s(c, "ssid").equals(ssid) && s(c, "regCode").equals(regCode)) return c;
        throw new BackendServer.Fail(1001, "没有该就诊的收费记录");
    }

    /** One message per insurance charge of the card, newest first; its time as "yyyy-MM-dd HH:mm". */
    private JsonElement tradeMessages(BackendServer.Req r) {
        String ssid = ssid(r);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : newest(st.where("insuranceCharges", x -> s(x, "ssid").equals(ssid)), "chargeDate")) {
            JsonObject m = new JsonObject();
            m.addProperty("titleMsg", "医保消费提醒");
            String at = s(c, "chargeDate") + s(c, "chargeTime");
            m.addProperty("tradeTimeMsg", at.replaceFirst("^(\\d{4})(\\d\\d)(\\d\\d)(\\d\\d)(\\d\\d)$", "$1-$2-$3 $4:$5"));
            m.addProperty("tradeTypeMsg", "医保" + s(c, "isSpecialOutName"));
            m.addProperty("tradeCashMsg", String.format("%.2f", d(c, "accountPaymentFee") + d(c, "fundPaymentFee") + d(c, "cashPaymentFee")));
            m.addProperty("tradeUnitMsg", s(c, "hospName"));
            m.addProperty("regCode", s(c, "regCode"));
            m.addProperty("outpatientChargeId", s(c, "outpatientChargeId"));
            out.add(m);
        }
        return Store.indexed(out, r.p);
    }

    // ---- consultations ----

    private static boolean inProgress(JsonObject c) {
        return i(c, "statusCode") == 1 && System.currentTimeMillis() - Store.millis(s(c, "startDate")) < CONSULT_MILLIS;
    }

    private JsonElement startConsultation(BackendServer.Req r) {
        for (JsonObject c : shops.mine(r, "consultations"))
            if (inProgress(c)) throw new BackendServer.Fail(1001, "当前有询药消息正在推送中，请先取消后再发起");
        int type = Math.max(1, Math.min(3, has(r.p, "consultationTypeCode") ? i(r.p, "consultationTypeCode") : 2));
        JsonObject c = new JsonObject();
        c.addProperty("userConsultationId", st.newId());
        c.addProperty("userid", ShopPaths.uid(r));
        c.addProperty("createUserid", ShopPaths.uid(r));
        c.addProperty("consultationTypeCode", type);
        c.addProperty("consultationTypeName", CONSULT_TYPE[type]);
        for (String k : new String[]{"content", "resources", "msgId"}) c.addProperty(k, s(r.p, k));
        c.addProperty("resourceTypeCode", i(r.p, "resourceTypeCode"));
        c.addProperty("isdelivery", i(r.p, "isdelivery"));
        c.addProperty("lat", d(r.p, "lat"));
        c.addProperty("lng", d(r.p, "lng"));
        c.add("shopOffer", has(r.p, "shopOffer") && r.p.get("shopOffer").isJsonArray() ? r.p.getAsJsonArray("shopOffer") : new JsonArray());
        c.addProperty("shopNum", c.getAsJsonArray("shopOffer").size());
        c.addProperty("statusCode", 1);
        c.addProperty("statusName", "咨询中");
        c.addProperty("startDate", Store.now());
        c.addProperty("createDate", Store.now());
        st.table("consultations").add(c);
        c.addProperty("shopOfferNum", offers(c, r).size());
        r.msg = "询药已发送";
        return c;
    }

    private JsonObject consultation(BackendServer.Req r) {
        JsonObject c = shops.mineOr(r, "consultations", "userConsultationId", "咨询记录不存在");
        if (i(c, "statusCode") == 1 && !inProgress(c)) {
            c.addProperty("statusCode", 3);
            c.addProperty("statusName", "已结束");
        }
        return c;
    }

    /** Medicines a shop has that the consultation asks for (named in its text, or prescribed). */
    private List<JsonObject> wanted(JsonObject c, long shopId) {
        List<Long> prescribed = new ArrayList<>();
        JsonObject pres = st.find("prescriptions", "prescriptionInfoId", l(c, "prescriptionInfoId"));
        if (pres != null) for (JsonElement e : pres.getAsJsonArray("outpatientMedicineList")) prescribed.add(l(e.getAsJsonObject(), "medicineId"));
        String text = s(c, "content");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject sm : st.where("shopMedicines", sm -> l(sm, "drugstoreInfoId") == shopId && i(sm, "isDelete") == 0
                && i(sm, "isAdded") == 1 && i(sm, "stockNum") > 0)) {
            JsonObject m = shops.medView(sm, null);
            boolean named = !text.isEmpty() && (text.contains(s(m, "medicineName")) || text.contains(s(m, "commonName")) || ShopPaths.matches(m, text));
            if (named || prescribed.contains(l(m, "medicineId"))) out.add(m);
        }
        return out;
    }

    /** A quote from every asked shop that has what is wanted. */
    private List<JsonObject> offers(JsonObject c, BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        int n = 0;
        for (JsonElement e : c.getAsJsonArray("shopOffer")) {
            long shopId = l(e.getAsJsonObject(), "shopInfoId");
            JsonObject shop = st.find("shops", "drugstoreInfoId", shopId);
            n++;
            if (shop == null || i(shop, "isDelete") == 1) continue;
            List<JsonObject> meds = wanted(c, shopId);
            if (meds.isEmpty()) continue;
            double total = 0;
            for (JsonObject m : meds) {
                m.addProperty("number", 1);
                total += d(m, "price");
            }
            JsonObject o = shops.shopView(shop, r);
            o.addProperty("userConsultationId", l(c, "userConsultationId"));
            o.addProperty("shopOfferId", l(c, "userConsultationId") * 100 + n);
            o.addProperty("totalPrice", ShopPaths.money(total));
            o.addProperty("isOffer", 1);
            o.addProperty("typeCode", i(c, "consultationTypeCode"));
            o.addProperty("createDate", s(c, "startDate"));
            o.add("medicines", arr(meds));
            out.add(o);
        }
        return out;
    }

    private JsonElement consultationRecord(BackendServer.Req r) {
        JsonObject c = consultation(r);
        List<JsonObject> offers = offers(c, r);
        c.addProperty("shopOfferNum", offers.size());
        JsonObject v = new JsonObject();
        v.add("userConsultationDTO", c);
        v.add("shopOfferVOList", arr(offers));
        v.addProperty("sendShopNum", c.getAsJsonArray("shopOffer").size());
        JsonArray hx = new JsonArray();
        for (JsonElement e : c.getAsJsonArray("shopOffer"))
            hx.add(s(st.find("shops", "drugstoreInfoId", l(e.getAsJsonObject(), "shopInfoId")), "huanxinid"));
        v.add("shopHxIdList", hx);
        JsonObject pres = st.find("prescriptions", "prescriptionInfoId", l(c, "prescriptionInfoId"));
        if (pres != null) {
            JsonObject pv = prescriptionView(pres);
            v.add("outpatientDTO", pv.get("outpatientDTO"));
            v.add("outpatientMedicineDTOList", pv.get("outpatientMedicineList"));
        }
        return v;
    }

    private JsonElement cancelConsultation(BackendServer.Req r) {
        JsonObject c = consultation(r);
        if (i(c, "statusCode") != 1) throw new BackendServer.Fail(1001, "该咨询已结束");
        c.addProperty("statusCode", 2);
        c.addProperty("statusName", "已取消");
        r.msg = "已取消询药";
        return null;
    }

    private JsonElement updateConsultationMsg(BackendServer.Req r) {
        JsonObject c = consultation(r);
        c.addProperty("msgId", s(r.p, "msgId"));
        if (has(r.p, "shopOffer") && r.p.get("shopOffer").isJsonArray())
            for (JsonElement e : r.p.getAsJsonArray("shopOffer"))
                for (JsonElement known : c.getAsJsonArray("shopOffer"))
                    if (l(known.getAsJsonObject(), "shopInfoId") == l(e.getAsJsonObject(), "shopInfoId"))
                        known.getAsJsonObject().addProperty("msgId", s(e.getAsJsonObject(), "msgId"));
        return null;
    }

    /** Recorded per shop (the shops' side has no app here); the reply tells how many were reached. */
    private JsonElement pushToShops(BackendServer.Req r) {
        int reached = 0;
        if (has(r.p, "shopInfoIds") && r.p.get("shopInfoIds").isJsonArray())
            for (JsonElement e : r.p.getAsJsonArray("shopInfoIds")) {
                long shopId = e.isJsonObject() ? l(e.getAsJsonObject(), "shopInfoId") : e.getAsLong();
                JsonObject shop = st.find("shops", "drugstoreInfoId", shopId);
                if (shop == null || i(shop, "isDelete") == 1) continue;
                JsonObject push = new JsonObject();
                push.addProperty("drugstoreInfoId", shopId);
                push.addProperty("userid", ShopPaths.uid(r));
                push.addProperty("msgType", s(r.p, "msgType"));
                push.addProperty("msg", s(r.p, "msg"));
                push.addProperty("createDate", Store.now());
                st.table("shopPushes").add(push);
                reached++;
            }
        if (reached == 0) throw new BackendServer.Fail(1001, "没有可推送的药店");
        r.msg = "已推送" + reached + "家药店";
        return null;
    }

    /** History of one type; a prescription consultation also carries its outpatient fields. */
    private JsonElement consultations(BackendServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : newest(shops.mine(r, "consultations"), "createDate")) {
            if (has(r.p, "consultationTypeCode") && i(c, "consultationTypeCode") != i(r.p, "consultationTypeCode")) continue;
            JsonObject v = copy(c);
            JsonObject pres = st.find("prescriptions", "prescriptionInfoId", l(c, "prescriptionInfoId"));
            if (pres != null)
                for (java.util.Map.Entry<String, JsonElement> e : pres.getAsJsonObject("outpatientDTO").entrySet())
                    if (!v.has(e.getKey())) v.add(e.getKey(), e.getValue());
            out.add(v);
        }
        return Store.indexed(out, r.p);
    }

    private JsonElement deleteConsultations(BackendServer.Req r) {
        List<Long> ids = new ArrayList<>();
        if (has(r.p, "userConsultationList") && r.p.get("userConsultationList").isJsonArray())
            for (JsonElement e : r.p.getAsJsonArray("userConsultationList")) ids.add(l(e.getAsJsonObject(), "userConsultationId"));
        else ids.add(l(r.p, "userConsultationId"));
        st.table("consultations").removeIf(c -> l(c, "userid") == ShopPaths.uid(r) && ids.contains(l(c, "userConsultationId")));
        r.msg = "已删除";
        return null;
    }

    /**
     * Each medicine asked for (the prescription's lines, else those named in the text) with, where the shop holds
     * it, the shop's medicine and its offer for the prescribed quantity.
     */
    private JsonElement prescribedAtShop(BackendServer.Req r) {
        JsonObject c = consultation(r);
        long shopId = l(r.p, "shopInfoId");
        JsonObject pres = st.find("prescriptions", "prescriptionInfoId", l(c, "prescriptionInfoId"));
        List<JsonObject> asked = new ArrayList<>();
        if (pres != null)
            for (JsonElement e : prescriptionView(pres).getAsJsonArray("outpatientMedicineList")) asked.add(e.getAsJsonObject());
        else asked.addAll(wanted(c, shopId));
        JsonArray list = new JsonArray();
        for (JsonObject m : asked) {
            JsonObject line = copy(m);
            List<JsonObject> held = shops.offered(shopId, l(m, "medicineId"));
            if (!held.isEmpty()) {
                JsonObject sm = shops.medView(held.get(0), r.user), offer = new JsonObject();
                int n = Math.max(1, i(m, "totalQuantity"));
                offer.addProperty("shopMedicineId", l(sm, "shopMedicineId"));
                offer.addProperty("medicineId", l(sm, "medicineId"));
                offer.addProperty("number", n);
                offer.addProperty("price", d(sm, "price"));
                offer.addProperty("sumPrice", ShopPaths.money(d(sm, "price") * n));
                line.add("shopMedicineDTO", sm);
                line.add("shopOfferDetailDTO", offer);
            }
            list.add(line);
        }
        JsonObject v = new JsonObject();
        v.addProperty("userConsultationId", l(c, "userConsultationId"));
        v.addProperty("shopInfoId", l(r.p, "shopInfoId"));
        v.add("outpatientMedicineList", list);
        return v;
    }

    // ---- prescriptions ----

    /** The prescription with its medicines from the catalog, valid while within its validDays. */
    private JsonObject prescriptionView(JsonObject pres) {
        JsonObject v = copy(pres);
        JsonArray meds = new JsonArray();
        for (JsonElement e : pres.getAsJsonArray("outpatientMedicineList")) {
            JsonObject m = copy(st.find("medicines", "medicineId", l(e.getAsJsonObject(), "medicineId")));
            for (java.util.Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) m.add(x.getKey(), x.getValue());
            meds.add(m);
        }
        v.add("outpatientMedicineList", meds);
        JsonObject outpatient = v.getAsJsonObject("outpatientDTO");
        for (String k : new String[]{"name", "sexName", "age", "seeDate", "hospName"}) if (!v.has(k) && outpatient.has(k)) v.add(k, outpatient.get(k));
        long validUntil = Store.millis(s(pres, "prescriptionDate")) + i(pres, "validDays") * 24 * 3600 * 1000L;
        boolean valid = System.currentTimeMillis() <= validUntil;
        v.addProperty("validDate", Store.date(validUntil));
        v.addProperty("isValid", valid ? 1 : 0);
        v.addProperty("statusCode", valid ? 1 : 2);
        v.addProperty("statusName", valid ? "有效" : "已过期");
        return v;
    }

    /** With "isValid" (1 or 0), only the prescriptions that are (or are no longer) valid. */
    private List<JsonObject> prescriptionViews(List<JsonObject> rows, JsonObject p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject row : rows) {
            JsonObject v = prescriptionView(row);
            if (!has(p, "isValid") || i(v, "isValid") == i(p, "isValid")) out.add(v);
        }
        return out;
    }

    /** Shops near the user (lat/lng, cityName) holding any of the prescription's medicines, most matched first. */
    private JsonElement matchedShops(BackendServer.Req r) {
        JsonObject pres = shops.mineOr(r, "prescriptions", "prescriptionInfoId", "处方不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject shop : shops.near("shops", r.p)) {
            JsonArray meds = new JsonArray();
            for (JsonElement e : pres.getAsJsonArray("outpatientMedicineList"))
                for (JsonObject sm : shops.offered(l(shop, "drugstoreInfoId"), l(e.getAsJsonObject(), "medicineId")))
                    meds.add(shops.medView(sm, r.user));
            if (meds.size() == 0) continue;
            JsonObject v = shops.shopView(shop, r);
            v.add("medicines", meds);
            out.add(v);
        }
        out.sort((a, b) -> b.getAsJsonArray("medicines").size() - a.getAsJsonArray("medicines").size());
        return arr(out);
    }
}
