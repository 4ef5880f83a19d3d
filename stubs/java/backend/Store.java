/*
 * Stand-in for the shop's back end (not the real service): the records it holds in memory,
 * seeded from /backend/seed.json, and the small helpers the path handlers share (ids, dates,
 * distance, paging, reading request values).
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

class Store {

    /** Seed values that are not tables (insurance accounts, app version ...). */
    final JsonObject seed;
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    private long nextId = 900000;

    /** Every "{base}" in the seed becomes the server's base URL, so image links point at it. */
    Store(String baseUrl) {
        try (Reader in = new InputStreamReader(Store.class.getResourceAsStream("/backend/seed.json"),
                StandardCharsets.UTF_8)) {
            StringBuilder text = new StringBuilder();
            char[] buf = new char[8192];
            for (int n; (n = in.read(buf)) > 0; ) text.append(buf, 0, n);
            seed = JsonParser.parseString(text.toString().replace("{base}", baseUrl)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("backend seed unreadable", e);
        }
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                List<JsonObject> rows = table(e.getKey());
                for (JsonElement row : e.getValue().getAsJsonArray()) rows.add(row.getAsJsonObject());
            }
        }
    }

    List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    synchronized long newId() {
        return ++nextId;
    }

    JsonObject find(String table, String key, long id) {
        for (JsonObject o : table(table)) if (l(o, key) == id && id != 0) return o;
        return null;
    }

    List<JsonObject> where(String table, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : table(table)) if (test.test(o)) out.add(o);
        return out;
    }

    // ---- reading values (numbers may come as 1, 1.0 or "1") ----

    static boolean has(JsonObject o, String k) {
        return o != null && o.has(k) && !o.get(k).isJsonNull() && !(o.get(k).isJsonPrimitive() && o.get(k).getAsString().isEmpty());
    }

    static String s(JsonObject o, String k) {
        return has(o, k) && o.get(k).isJsonPrimitive() ? o.get(k).getAsString() : "";
    }

    static double d(JsonObject o, String k) {
        try {
            return has(o, k) ? Double.parseDouble(o.get(k).getAsString()) : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    static long l(JsonObject o, String k) {
        return (long) d(o, k);
    }

    static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    static List<Long> ids(JsonObject o, String k) {
        List<Long> out = new ArrayList<>();
        if (has(o, k) && o.get(k).isJsonArray())
            for (JsonElement e : o.getAsJsonArray(k)) out.add((long) Double.parseDouble(e.getAsString()));
        return out;
    }

    static JsonArray arr(Collection<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) a.add(e);
        return a;
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }

    // ---- dates: the app reads "yyyyMMddHHmmss" ----

    static String now() {
        return date(System.currentTimeMillis());
    }

    static String date(long millis) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
    }

    static long millis(String yyyyMMddHHmmss) {
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(yyyyMMddHHmmss).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Great-circle distance in metres. */
    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double r = Math.PI / 180, a = Math.sin((lat2 - lat1) * r / 2), b = Math.sin((lng2 - lng1) * r / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a * a + Math.cos(lat1 * r) * Math.cos(lat2 * r) * b * b));
    }

    // ---- paging ----

    /** "page" (from 1) and "limit", the app's ListModel: list, hasNextPage, page, limit, total. */
    static JsonObject listModel(List<? extends JsonElement> all, JsonObject p) {
        int page = Math.max(1, i(p, "page")), limit = has(p, "limit") ? Math.max(1, i(p, "limit")) : 20;
        JsonObject m = new JsonObject();
        m.add("list", arr(slice(all, page, limit)));
        m.addProperty("hasNextPage", (long) page * limit < all.size());
        m.addProperty("page", page);
        m.addProperty("limit", limit);
        m.addProperty("total", all.size());
        return m;
    }

    /** "currentIndex" (from 1; 0 reads as 1) and "pageSize", the app's PaginationEntity. */
    static JsonObject pagination(List<? extends JsonElement> all, JsonObject p) {
        int page = Math.max(1, i(p, "currentIndex")), size = has(p, "pageSize") ? Math.max(1, i(p, "pageSize")) : 20;
        JsonObject m = new JsonObject();
        m.add("items", arr(slice(all, page, size)));
        m.addProperty("hasNextPage", (long) page * size < all.size());
        m.addProperty("currentIndex", page);
        m.addProperty("pageSize", size);
        m.addProperty("totalCount", all.size());
        return m;
    }

    /** A plain list paged by "currentIndex" (from 1) and "pageSize" (20). */
    static JsonArray indexed(List<? extends JsonElement> all, JsonObject p) {
        int size = has(p, "pageSize") ? Math.max(1, i(p, "pageSize")) : 20;
        return arr(slice(all, Math.max(1, i(p, "currentIndex")), size));
    }

    static <T> List<T> slice(List<T> all, int page, int size) {
        int from = (int) Math.min(all.size(), (long) (page - 1) * size);
        return new ArrayList<>(all.subList(from, (int) Math.min(all.size(), (long) from + size)));
    }
}
