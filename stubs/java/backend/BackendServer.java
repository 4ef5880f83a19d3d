/*
 * Stand-in for the shop's back end, which can't be had here: a small HTTP server on this machine
 * (JDK com.sun.net.httpserver plus Gson). It answers the app's paths from records in memory
 * seeded from /backend/seed.json (see Store, ShopPaths, UserPaths), the payment cashier's
 * /cashier/info and /cashier/payConfirm from the orders and payment numbers it issued, the barcode
 * page that MedicineInfoRequest reads, placeholder images and uploaded files. The wallet SDK's
 * billing server (ylzpayment/...) refuses every request. Point the app at it with the settings
 * main() prints.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

    /** A request as the handlers see it: path values, JSON body, form and multipart fields. */
    static final class Req {
        String path;
        final JsonObject p = new JsonObject();
        JsonElement body = JsonNull.INSTANCE;
        final Map<String, List<String>> files = new HashMap<>();
        String token;
        JsonObject user;
        String msg = "操作成功";
        /** A token to hand back in the Authorization header (login, password change). */
        String issuedToken;

        List<String> files(String name) {
            return files.containsKey(name) ? files.get(name) : new ArrayList<String>();
        }
    }

    interface Handler {
        JsonElement handle(Req r);
    }

    /** Ends a request with a return code other than 1 and a message. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private static final class Route {
        final boolean login;
        final Handler handler;

        Route(boolean login, Handler handler) {
            this.login = login;
            this.handler = handler;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> uploads = new java.util.concurrent.ConcurrentHashMap<>();
    private final HttpServer server;
    private final ExecutorService pool;
    final Store store;
    final ShopPaths shopPaths;

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(baseUrl());
        shopPaths = new ShopPaths(this);
        new UserPaths(this);
        server.createContext("/", this::serve);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        server.start();
    }

    /** Starts a server on the port (0 = a free one). */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start on port " + port, e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** For tests only: the payment of this order goes through, as if the cashier had been paid. */
    public void markPaid(String orderNo) {
        synchronized (store) {
            JsonObject order = null;
            for (JsonObject o : store.table("orders")) if (Store.s(o, "orderNo").equals(orderNo)) order = o;
            if (order == null) throw new IllegalArgumentException("no order " + orderNo);
            shopPaths.paid(order);
        }
    }

    /** For tests only: a record that reaches the back end from elsewhere (a hospital's reading, an insurance visit),
     *  added to the seed table of that name. */
    public void addRecord(String table, String json) {
        synchronized (store) {
            store.table(table).add(JsonParser.parseString(json).getAsJsonObject());
        }
    }

    /** For tests only: the code the "SMS" of user/send/verifyCode sent to this phone, as the phone's user reads it. */
    public String sentCode(String phone) {
        synchronized (store) {
            for (JsonObject c : store.table("verifyCodes")) if (Store.s(c, "phone").equals(phone)) return Store.s(c, "verifyCode");
        }
        return "";
    }

    void on(String path, boolean login, Handler handler) {
        routes.put(path, new Route(login, handler));
    }

    /** Keeps an uploaded file and gives the URL the server serves it under. */
    String keepUpload(String fileName, byte[] data) {
        String ext = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.')) : ".jpg";
        String name = store.newId() + ext;
        uploads.put(name, data);
        return baseUrl() + "files/" + name;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] in = readAll(ex.getRequestBody());
            if (path.startsWith("ylzpayment/")) {
                // Billing: the wallet's payment server refuses, and the SDK reports the failure.
                send(ex, 403, "application/json;charset=UTF-8", "{\"errorcode\":\"99999\",\"message\":\"支付服务不可用\"}");
            } else if (path.startsWith("img/")) {
                send(ex, 200, "image/png", placeholder(path));
            } else if (path.startsWith("files/") && uploads.containsKey(path.substring(6))) {
                send(ex, 200, "application/octet-stream", uploads.get(path.substring(6)));
            } else if (path.equals("paipai/drug.htm") || path.startsWith("cashier/") || routes.containsKey(path)) {
                Req r = parse(ex, path, in);
                String out;
                synchronized (store) {
                    out = path.startsWith("cashier/") ? shopPaths.cashier(r).toString()
                            : path.equals("paipai/drug.htm") ? shopPaths.barcodePage(Store.s(r.p, "code"))
                            : answer(r, routes.get(path));
                }
                if (r.issuedToken != null) ex.getResponseHeaders().set("Authorization", r.issuedToken);
                send(ex, 200, path.endsWith(".htm") ? "text/html;charset=UTF-8" : "application/json;charset=UTF-8", out);
            } else {
                send(ex, 404, "text/plain;charset=UTF-8", "no such path: " + path);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private String answer(Req r, Route route) {
        JsonObject reply = new JsonObject();
        try {
            r.user = r.token == null ? null : userOf(r.token);
            if (route.login && r.user == null) throw new Fail(1002, "登录已失效，请重新登录");
            JsonElement data = route.handler.handle(r);
            reply.addProperty("returnCode", 1);
            reply.addProperty("returnMsg", r.msg);
            reply.add("data", data == null ? JsonNull.INSTANCE : data);
        } catch (Fail f) {
            reply.addProperty("returnCode", f.code);
            reply.addProperty("returnMsg", f.getMessage());
            reply.add("data", JsonNull.INSTANCE);
            r.issuedToken = null;
        }
        return gson.toJson(reply);
    }

    /** The signed-in user of a token the server issued, or null. */
    JsonObject userOf(String token) {
        for (JsonObject s : store.table("sessions"))
            if (Store.s(s, "token").equals(token)) return store.find("users", "userid", Store.l(s, "userid"));
        return null;
    }

    private Req parse(HttpExchange ex, String path, byte[] in) {
        Req r = new Req();
        r.path = path;
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || auth.isEmpty()) auth = ex.getRequestHeaders().getFirst("token");
        r.token = auth == null || auth.isEmpty() ? null : auth;
        form(ex.getRequestURI().getRawQuery(), r.p);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        if (in.length == 0) return r;
        if (type.startsWith("multipart/")) {
            Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(ex.getRequestHeaders().getFirst("Content-Type"));
            if (m.find()) multipart(in, m.group(1), r);
        } else if (type.contains("x-www-form-urlencoded")) {
            form(new String(in, StandardCharsets.UTF_8), r.p);
        } else {
            try {
                r.body = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                throw new Fail(1001, "请求格式错误");
            }
            if (r.body.isJsonObject())
                for (Map.Entry<String, JsonElement> e : r.body.getAsJsonObject().entrySet()) r.p.add(e.getKey(), e.getValue());
        }
        return r;
    }

    private static void form(String raw, JsonObject into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            try {
                into.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void multipart(byte[] body, String boundary, Req r) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        Pattern name = Pattern.compile("(?<!file)name=\"([^\"]*)\""), file = Pattern.compile("filename=\"([^\"]*)\"");
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (next < 0) break;
            if (headEnd < 0 || headEnd > next) {
                pos = next;
                continue;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
            Matcher n = name.matcher(head), f = file.matcher(head);
            if (n.find()) {
                if (f.find()) r.files.computeIfAbsent(n.group(1), k -> new ArrayList<>()).add(keepUpload(f.group(1), data));
                else r.p.addProperty(n.group(1), new String(data, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** A plain square of one colour, picked from the image name, for every seeded picture. */
    private static byte[] placeholder(String name) throws IOException {
        BufferedImage img = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((name.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f);
        for (int x = 0; x < 96; x++) for (int y = 0; y < 96; y++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** Starts the stand-in (port from the first argument, else 8099) and keeps it running. */
    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
        String host = s.baseUrl().substring(0, s.baseUrl().length() - 1);
        System.out.println("Back-end stand-in at " + s.baseUrl());
        System.out.println("Point the app at it with:");
        System.out.println("  -Degodrug.api.url=" + s.baseUrl() + " -Dylzpay.url=" + host
                + " -Dylzpayment.url=" + host + "/ylzpayment -Degodrug.barcode.url=" + host);
        System.out.println("Seeded login: see the \"_comment\" of stubs/resources/backend/seed.json");
        Thread.currentThread().join();
    }
}
