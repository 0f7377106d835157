package stubserver;

// Stand-in for the app's backend, which can't be had: the JSON API under /api/ (CloubApi) over
// HTTP, the IM websocket at /websocket/?request=<sessionId> (CloubApi.WEB_URL, port 8083) and the H5
// pages at /?id=<page id> (H5Act, AdvertisingAct, port 8088; the catalogue's h5Pages); on the HTTP
// port also QQ's unionid lookup /oauth2.0/me (CloubApi.QQ_URL).
// State lives in memory (Store); the catalogue is read from stubs/server/catalog.json at start.
// Start: java -cp <test class path> stubserver.StubServer [httpPort=18080] [wsPort=8083] [h5Port=8088]
// In tests: StubServer s = StubServer.start(httpPort, wsPort, h5Port); ... s.stop();

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONArray;
import org.json.JSONObject;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    /** One API path: gets the request's parameters, returns the envelope. */
    interface Route {
        JSONObject handle(Req q) throws Exception;
    }

    /** The parameters of one request, from the query string, a form body or multipart fields. */
    static final class Req {
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        /** The host the app asked for (the Host header without its port). */
        String host = "";

        String str(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) {
            return p.containsKey(k);
        }

        int num(String k, int def) {
            try {
                return Integer.parseInt(str(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    private static volatile StubServer current;

    final Store store;
    final Map<String, Route> routes = new HashMap<>();
    private final HttpServer http;
    private final HttpServer h5;
    private final Im im;

    private StubServer(Store store, int httpPort, int wsPort, int h5Port) throws IOException {
        this.store = store;
        AccountApi.register(this);
        HomeApi.register(this);
        DailyApi.register(this);
        WalletApi.register(this);
        LampApi.register(this);
        ShopApi.register(this);
        MineApi.register(this);
        ArticleApi.register(this);
        ServiceApi.register(this);
        MediaApi.register(this);
        ActivityApi.register(this);
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", this::serve);
        h5 = HttpServer.create(new InetSocketAddress(h5Port), 0);
        h5.createContext("/", this::page);
        im = new Im(wsPort);
    }

    public static StubServer start(int httpPort, int wsPort, int h5Port) throws IOException {
        StubServer s = new StubServer(new Store(catalogPath()), httpPort, wsPort, h5Port);
        s.http.start();
        s.h5.start();
        s.im.setReuseAddr(true);
        s.im.start();
        try {
            if (!s.im.started.await(10, TimeUnit.SECONDS) || s.im.failure != null) {
                s.http.stop(0);
                s.h5.stop(0);
                throw new IOException("websocket port " + wsPort + ": " + s.im.failure);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        current = s;
        log("listening: http " + httpPort + ", websocket " + wsPort + ", h5 " + h5Port);
        return s;
    }

    public void stop() {
        http.stop(0);
        h5.stop(0);
        try {
            im.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (current == this) current = null;
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080, args.length > 1 ? Integer.parseInt(args[1]) : 8083,
                args.length > 2 ? Integer.parseInt(args[2]) : 8088);
    }

    /** The SMS code last sent to a mobile ("86-138…" or bare) by the running server, or null. */
    public static String lastCode(String mobile) {
        StubServer s = current;
        if (s == null) return null;
        synchronized (s.store) {
            return s.store.codes.get(Store.splitMobile(mobile)[1]);
        }
    }

    /** Credits a registered mobile's wallet (缘分 balance, 青龙币 coin) on the running server, for tests. */
    public static boolean credit(String mobile, double balance, int coin) {
        StubServer s = current;
        if (s == null) return false;
        synchronized (s.store) {
            Store.User u = s.store.byMobile(mobile);
            if (u == null) return false;
            try {
                if (balance > 0) WalletApi.credit(s.store, u, 0, balance, "充值");
                if (coin > 0) WalletApi.credit(s.store, u, 1, coin, "充值");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return true;
        }
    }

    /**
     * Ships a paid goods order (the merchant's side, which the app has no screen for): state 4 with a
     * delivery time and the express number, for tests. False when there is no such order awaiting shipment.
     */
    public static boolean ship(String orderNo, String expressNo) {
        StubServer s = current;
        if (s == null) return false;
        synchronized (s.store) {
            for (JSONObject o : s.store.rows("og").values())
                if (o.optString("orderNo").equals(orderNo) && o.optInt("state") == 2) {
                    try {
                        o.put("state", 4).put("deliveryTime", Store.now()).put("expressNo", expressNo);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    return true;
                }
            return false;
        }
    }

    /**
     * Writes the result of a paid service order (the master's side, which the app has no screen for):
     * the text and the goods the master recommends; the order is then served (state 5) and awaits the rating.
     * False when there is no such order in service.
     */
    public static boolean serve(String orderNo, String result, int... goodsIds) {
        return inService(orderNo, false, (s, o) -> o.put("state", 5).put("streamState", 2).put("serveResult", result)
                .put("resultTime", Store.now()).put("resultGoods", new JSONArray(goodsIds)));
    }

    /** A change of an order by the master's side. */
    private interface Change {
        void apply(StubServer s, JSONObject order) throws Exception;
    }

    /**
     * Makes the change to the paid order of that number that is in service (state 2; with oneToOne, of a
     * one-to-one service) under the store's lock. False when there is no such order.
     */
    private static boolean inService(String orderNo, boolean oneToOne, Change change) {
        StubServer s = current;
        if (s == null) return false;
        synchronized (s.store) {
            for (JSONObject o : s.store.rows("order").values())
                if (o.optString("orderNo").equals(orderNo) && o.optInt("state") == 2
                        && (!oneToOne || o.optString("kind").equals("service"))) {
                    try {
                        change.apply(s, o);
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                    return true;
                }
            return false;
        }
    }

    /**
     * Puts the master of a paid one-to-one service order on air (the master's side, which the app has no
     * screen for): streamState 1, so that the booking's live session opens at any hour. False when there
     * is no such order in service.
     */
    public static boolean onAir(String orderNo) {
        return inService(orderNo, true, (s, o) -> o.put("streamState", 1));
    }

    /**
     * Recommends catalogue goods in the live session of a paid one-to-one service order (the master's side,
     * which the app has no screen for): 推荐商品 lists them, each bought by its osgId. False when there is
     * no such order in service.
     */
    public static boolean recommend(String orderNo, int... goodsIds) {
        return inService(orderNo, true, (s, o) -> {
            for (int g : goodsIds)
                s.store.add("osGoods", new JSONObject().put("osId", o.optInt("osId", o.optInt("id"))).put("goodsId", g));
        });
    }

    /**
     * Ends an open ask (the master's side, which the app has no screen for): the ask is answered
     * (isReply 1) and the master's end-ask message (YZX:EndAsk) goes to the user through the Rong
     * stand-in, which runs in the app's process. False when there is no such open ask.
     */
    public static boolean endAsk(String askId) {
        StubServer s = current;
        if (s == null) return false;
        JSONObject a;
        synchronized (s.store) {
            a = s.store.rows("ask").get(Integer.valueOf(askId));
            if (a == null || a.optInt("isReply") != 0) return false;
            try {
                a.put("isReply", 1);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        RongIMClient.getInstance().sendCommand(String.valueOf(a.optInt("mUserId")), String.valueOf(a.optInt("userId")),
                Conversation.ConversationType.PRIVATE, "YZX:EndAsk");
        return true;
    }

    /** The running server, for tests that push websocket frames. */
    public static StubServer current() {
        return current;
    }

    static void log(String s) {
        System.out.println("[StubServer] " + s);
    }

    private static Path catalogPath() {
        String prop = System.getProperty("stubserver.catalog");
        if (prop != null) return Paths.get(prop);
        Path p = Paths.get("stubs", "server", "catalog.json").toAbsolutePath();
        try {
            // Run from another folder: walk up from where the classes are to the project.
            Path d = Paths.get(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            for (; d != null; d = d.getParent())
                if (!Files.exists(p) && Files.exists(d.resolve("stubs/server/catalog.json")))
                    return d.resolve("stubs/server/catalog.json");
        } catch (Exception ignored) {
        }
        return p;
    }

    // ---- envelope and paging ----

    static JSONObject reply(int code, String desc, Object data) {
        try {
            return new JSONObject().put("code", code).put("desc", desc).put("msg", desc)
                    .put("data", data == null ? JSONObject.NULL : data);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static JSONObject ok(String desc, Object data) {
        return reply(1, desc, data);
    }

    static JSONObject fail(String desc) {
        return reply(0, desc, null);
    }

    static JSONObject notLoggedIn() {
        return reply(2, "请先登录", null);
    }

    /** data {list, firstPage, lastPage} of one page (pageNumber from 1) of the items. */
    static JSONObject page(List<JSONObject> items, Req q) throws Exception {
        int size = Math.max(1, q.num("pageSize", 10)), number = Math.max(1, q.num("pageNumber", 1));
        int from = Math.min(items.size(), (number - 1) * size), to = Math.min(items.size(), from + size);
        return new JSONObject().put("list", new JSONArray(items.subList(from, to)))
                .put("firstPage", number == 1).put("lastPage", to >= items.size())
                .put("pageNumber", number).put("pageSize", size).put("totalRow", items.size());
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/")) {
                Req q = new Req();
                parse(ex, q);
                q.host = ex.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
                String name = path.substring(5).replaceAll("/+$", "");
                Route r = routes.get(name);
                JSONObject out;
                synchronized (store) {
                    try {
                        out = r == null ? fail("接口不存在: " + name) : r.handle(q);
                    } catch (Exception e) {
                        e.printStackTrace();
                        out = fail("服务器错误: " + e);
                    }
                }
                log(ex.getRequestMethod() + " " + name + " -> " + out.optInt("code") + " " + out.optString("desc"));
                send(ex, 200, "application/json;charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/oauth2.0/me")) {
                // QQ's unionid lookup (LoginAct.getQQUnionid, CloubApi.QQ_URL): the same unionid for the same token.
                Map<String, String> q = new HashMap<>();
                form(ex.getRequestURI().getRawQuery(), q);
                String token = q.getOrDefault("access_token", "");
                JSONObject me = new JSONObject(token.isEmpty() ? Map.of("error", "access_token is missing")
                        : Map.of("unionid", "qq-" + UUID.nameUUIDFromBytes(token.getBytes(StandardCharsets.UTF_8))));
                send(ex, 200, "text/plain;charset=utf-8", ("callback( " + me + " );").getBytes(StandardCharsets.UTF_8));
            } else {
                byte[] file = file(path);
                if (file == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                else send(ex, 200, path.endsWith(".png") ? "image/png" : "image/jpeg", file);
            }
        } finally {
            ex.close();
        }
    }

    /** The H5 page of ?id= (the catalogue's h5Pages): its title and content; 404 for an unknown id. */
    private void page(HttpExchange ex) throws IOException {
        try {
            Map<String, String> q = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), q);
            for (JSONObject p : store.items("h5Pages"))
                if (p.optString("id").equals(q.get("id"))) {
                    send(ex, 200, "text/html;charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                            + p.optString("title") + "</title></head><body><h1>" + p.optString("title") + "</h1>"
                            + p.optString("content") + "</body></html>").getBytes(StandardCharsets.UTF_8));
                    return;
                }
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static void parse(HttpExchange ex, Req q) throws IOException {
        form(ex.getRequestURI().getRawQuery(), q.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/")) {
            Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
            if (!b.find()) return;
            String all = new String(body, StandardCharsets.ISO_8859_1);
            Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
            for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
                int h = part.indexOf("\r\n\r\n");
                if (h < 0) continue;
                String head = part.substring(0, h), value = part.substring(h + 4);
                if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
                Matcher n = name.matcher(head);
                if (!n.find()) continue;
                byte[] bytes = value.getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) q.files.put(n.group(1), bytes);
                else q.p.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
            }
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), q.p);
        }
    }

    static void form(String s, Map<String, String> into) {
        if (s == null) return;
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    /** An uploaded file, or a user's QR code (/qr/<userId>.png) drawn on request. */
    private byte[] file(String path) throws IOException {
        synchronized (store) {
            byte[] f = store.files.get(path);
            if (f != null) return f;
            Matcher m = Pattern.compile("/qr/(\\d+)\\.png").matcher(path);
            if (!m.matches() || !store.users.containsKey(Integer.parseInt(m.group(1)))) return null;
        }
        try {
            BitMatrix bits = new QRCodeWriter().encode("{\"userId\":" + path.replaceAll("\\D", "") + "}",
                    BarcodeFormat.QR_CODE, 240, 240);
            BufferedImage img = new BufferedImage(bits.getWidth(), bits.getHeight(), BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < bits.getWidth(); x++)
                for (int y = 0; y < bits.getHeight(); y++) img.setRGB(x, y, bits.get(x, y) ? 0 : 0xFFFFFF);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (Exception e) {
            return null;
        }
    }

    // ---- websocket ----

    /** Sends a frame to every open socket of a session. */
    public void push(String sessionId, JSONObject frame) {
        for (WebSocket c : im.sockets(sessionId)) if (c.isOpen()) c.send(frame.toString());
    }

    /** Sends a frame to every session in a group ("zb:<roomId>" live room, "os:<osId>" service). */
    public void pushGroup(String group, JSONObject frame) {
        List<String> members;
        synchronized (store) {
            members = new ArrayList<>(im.groups.getOrDefault(group, Set.of()));
        }
        for (String s : members) push(s, frame);
    }

    /** Puts a session in a group; a session is in one live room ("zb:") at a time. */
    public void join(String group, String sessionId) {
        synchronized (store) {
            if (group.startsWith("zb:"))
                for (Map.Entry<String, Set<String>> g : im.groups.entrySet())
                    if (g.getKey().startsWith("zb:")) g.getValue().remove(sessionId);
            im.groups.computeIfAbsent(group, k -> new LinkedHashSet<>()).add(sessionId);
        }
    }

    /** Closes a group: its members get 10004 and leave it. */
    public void closeGroup(String group) {
        pushGroup(group, frame(10004, new JSONObject()));
        synchronized (store) {
            im.groups.remove(group);
        }
    }

    /** Drops a session's sockets (logout). */
    void closeSockets(String sessionId) {
        for (WebSocket c : im.sockets(sessionId)) c.close();
    }

    /** A websocket frame {type, data} as the screens parse it. */
    public static JSONObject frame(int type, JSONObject data) {
        try {
            return new JSONObject().put("type", type).put("data", data);
        } catch (org.json.JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String b64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    private final class Im extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;
        final Map<String, Set<WebSocket>> bySession = new HashMap<>();
        final Map<String, Set<String>> groups = new HashMap<>();

        Im(int port) {
            super(new InetSocketAddress(port));
        }

        List<WebSocket> sockets(String sessionId) {
            synchronized (store) {
                return new ArrayList<>(bySession.getOrDefault(sessionId, Set.of()));
            }
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake hs) {
            Map<String, String> q = new HashMap<>();
            String res = hs.getResourceDescriptor();
            form(res.contains("?") ? res.substring(res.indexOf('?') + 1) : "", q);
            String sid = q.getOrDefault("request", "");
            Store.User u;
            synchronized (store) {
                u = res.startsWith("/websocket") ? store.bySession(sid) : null;
                if (u != null) bySession.computeIfAbsent(sid, k -> new HashSet<>()).add(conn);
            }
            if (u == null) {
                conn.send(notLoggedIn().toString());
                conn.close(1008, "not logged in");
                return;
            }
            conn.setAttachment(sid);
            log("socket open for user " + u.id);
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
            String sid = conn.getAttachment();
            if (sid == null) return;
            synchronized (store) {
                Set<WebSocket> set = bySession.get(sid);
                if (set != null) set.remove(conn);
            }
        }

        /** Incoming Send{type, cate (sessionId), msg (Base64), zrId (room or service id)}. */
        @Override
        public void onMessage(WebSocket conn, String text) {
            String sid = conn.getAttachment();
            try {
                JSONObject in = new JSONObject(text);
                int type = in.optInt("type");
                int zrId = in.optInt("zrId");
                Store.User u;
                synchronized (store) {
                    u = store.bySession(sid);
                }
                if (u == null) {
                    conn.send(notLoggedIn().toString());
                    return;
                }
                JSONObject data = new JSONObject().put("userName", u.shownName()).put("userHead", u.head)
                        .put("userId", u.id);
                String group = (type == 100040 ? "os:" : "zb:") + zrId;
                boolean member;
                synchronized (store) {
                    member = groups.getOrDefault(group, Set.of()).contains(sid);
                }
                switch (type) {
                    case 10001:
                        if (!member) {
                            join(group, sid);
                            pushGroup(group, frame(10002, new JSONObject(data.toString()).put("msg", b64("进入直播间"))));
                        }
                        pushGroup(group, frame(10001, data.put("msg", in.optString("msg"))));
                        break;
                    case 10003:
                    case 100040:
                        synchronized (store) {
                            Set<String> g = groups.get(group);
                            if (g != null) g.remove(sid);
                        }
                        if (member) pushGroup(group, frame(10003, data.put("msg", in.optString("msg"))));
                        break;
                    default:
                        log("socket: ignored frame type " + type);
                }
            } catch (Exception e) {
                log("socket: bad frame " + text + ": " + e);
            }
        }

        @Override
        public void onError(WebSocket conn, Exception e) {
            if (conn == null) {
                failure = e;
                started.countDown();
            }
            log("socket error: " + e);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
