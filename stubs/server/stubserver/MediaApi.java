package stubserver;

// Stand-in for the backend's media side: the video school (videos by service, likes, collections,
// purchases, my courses), live rooms (list, access and purchase, viewers, gifts over the socket,
// leaving), gifts, masters' chat asks (check, pay, rate, gift) and the one-to-one live service
// session. Lists are computed from catalog.json and from what the requests stored.

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.reply;

final class MediaApi {

    private MediaApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // Users who liked each video; viewers in each live room; rewards a room got.
        Map<Integer, Set<Integer>> zans = new HashMap<>();
        Map<Integer, Set<Integer>> viewers = new HashMap<>();
        Map<Integer, Integer> rewards = new HashMap<>();
        Set<String> usedCodes = new java.util.HashSet<>();

        // ---- video school ----
        s.routes.put("video/ads", q -> ok("获取成功", st.list("videoAds")));
        s.routes.put("video/service", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject sv : st.items("services")) {
                boolean has = false;
                for (JSONObject v : st.items("videos")) has |= contains(v.optJSONArray("services"), sv.optInt("id"));
                if (has) out.put(new JSONObject().put("id", sv.optInt("id")).put("name", sv.optString("name")));
            }
            return ok("获取成功", out);
        });
        s.routes.put("video/page", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            int serviceId = q.num("serviceId", 0);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject v : st.items("videos"))
                if ((serviceId <= 0 || contains(v.optJSONArray("services"), serviceId))
                        && (!q.has("type") || v.optInt("type") == q.num("type", -1)))
                    out.add(videoItem(st, zans, u, v, "masterList"));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("video/pageByMId", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject v : st.items("videos"))
                if (contains(v.optJSONArray("masters"), q.num("mUid", 0)))
                    out.add(videoItem(st, zans, u, v, "masterList").put("createTime", v.optString("createTime")));
            // ob 0 newest first, 1 most liked first.
            out.sort(q.num("ob", 0) == 1 ? Comparator.comparingInt((JSONObject o) -> -o.optInt("zanNum"))
                    : Comparator.comparing((JSONObject o) -> o.optString("createTime")).reversed());
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("video/search", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            String kw = q.str("keyword").trim();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject v : st.items("videos"))
                if ((kw.isEmpty() || v.optString("name").contains(kw) || v.optString("details").contains(kw))
                        && (!q.has("type") || v.optInt("type") == q.num("type", -1)))
                    out.add(videoItem(st, zans, u, v, "masterList").put("createTime", v.optString("createTime")));
            // ob 0 newest first, 1 most liked first.
            out.sort(q.num("ob", 0) == 1 ? Comparator.comparingInt((JSONObject o) -> -o.optInt("zanNum"))
                    : Comparator.comparing((JSONObject o) -> o.optString("createTime")).reversed());
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("video/get", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            JSONObject v = st.find("videos", "id", q.num("id", 0));
            if (v == null) return fail("视频不存在");
            if (v.optInt("type") == 1 && !bought(st, u, "video", v.optInt("id")))
                return u == null ? notLoggedIn() : reply(3, "请先购买该视频", String.valueOf(v.optDouble("price")));
            JSONObject out = videoItem(st, zans, u, v, "masterList").put("details", v.optString("details"))
                    .put("url", v.optString("url"))
                    .put("collect", u != null && st.setOf(st.videoCollects, u.id).contains(v.optInt("id")));
            JSONArray masters = new JSONArray();
            for (JSONObject m : masters(st, v)) masters.put(master(st, u, m));
            return ok("获取成功", out.put("masterList", masters));
        });
        s.routes.put("video/zan", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int id = q.num("id", 0);
            if (st.find("videos", "id", id) == null) return fail("视频不存在");
            Set<Integer> set = zans.computeIfAbsent(id, k -> new LinkedHashSet<>());
            if (set.remove(u.id)) return ok("取消点赞成功", null);
            set.add(u.id);
            return ok("点赞成功", null);
        });
        s.routes.put("video/collect", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int id = q.num("id", 0);
            if (st.find("videos", "id", id) == null) return fail("视频不存在");
            Set<Integer> mine = st.setOf(st.videoCollects, u.id);
            if (mine.remove(id)) return ok("取消收藏成功", null);
            mine.add(id);
            return ok("收藏成功", null);
        });
        s.routes.put("video/createOrder", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject v = st.find("videos", "id", q.num("id", 0));
            if (v == null) return fail("视频不存在");
            if (v.optInt("type") != 1 || bought(st, u, "video", v.optInt("id"))) return fail("您已拥有该视频");
            return buy(st, u, "video", v, q, "购买视频：" + v.optString("name"));
        });
        s.routes.put("video/myPayVideo", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : st.mine("order", u.id))
                if (o.optString("kind").equals("video") && o.optInt("state") != 0) {
                    JSONObject v = st.find("videos", "id", Integer.parseInt(o.optString("ref")));
                    if (v != null) out.add(videoItem(st, zans, u, v, "masterList"));
                }
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("collect/pageVideos", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> out = new ArrayList<>();
            for (int id : st.setOf(st.videoCollects, u.id)) {
                JSONObject v = st.find("videos", "id", id);
                if (v != null) out.add(videoItem(st, zans, u, v, "masterName"));
            }
            return ok("获取成功", StubServer.page(out, q));
        });

        // ---- live rooms ----
        s.routes.put("zb/room/ads", q -> ok("获取成功", st.list("roomAds")));
        s.routes.put("zb/room/page", q -> {
            int state = q.num("state", -1);
            String kw = q.str("keyword").trim();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : st.items("rooms")) {
                if (state != -1 && r.optInt("state") != state) continue;
                if (q.has("type") && r.optInt("type") != q.num("type", -1)) continue;
                JSONObject m = st.find("masters", "userId", r.optInt("userId"));
                JSONObject sv = st.find("services", "id", r.optInt("serviceId"));
                if (!kw.isEmpty() && !r.optString("title").contains(kw) && (m == null || !m.optString("name").contains(kw)))
                    continue;
                int id = r.optInt("id");
                out.add(new JSONObject().put("id", id).put("userId", r.optInt("userId")).put("image", r.optString("image"))
                        .put("title", r.optString("title")).put("type", r.optInt("type"))
                        .put("serviceName", sv == null ? "" : sv.optString("name"))
                        .put("userName", m == null ? "" : m.optString("name"))
                        .put("olNum", r.optInt("olNum") + viewers.getOrDefault(id, Set.of()).size())
                        .put("state", r.optInt("state")).put("reward", r.optInt("reward") + rewards.getOrDefault(id, 0))
                        .put("createTime", r.optString("createTime")));
            }
            // ob 0 newest first, 1 most watched first.
            out.sort(q.num("ob", 0) == 1 ? Comparator.comparingInt((JSONObject o) -> -o.optInt("olNum"))
                    : Comparator.comparing((JSONObject o) -> o.optString("createTime")).reversed());
            // A plain array, one page of it.
            int size = Math.max(1, q.num("pageSize", 10)), from = (Math.max(1, q.num("pageNumber", 1)) - 1) * size;
            return ok("获取成功", new JSONArray(out.subList(Math.min(from, out.size()), Math.min(from + size, out.size()))));
        });
        s.routes.put("zb/room/get", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject r = st.find("rooms", "id", q.num("id", 0));
            if (r == null) return fail("直播间不存在");
            if (r.optInt("type") == 1 && !bought(st, u, "room", r.optInt("id")))
                return reply(3, "请先购买该直播", String.valueOf(r.optDouble("price")));
            if (r.optInt("state") != 4) viewers.computeIfAbsent(r.optInt("id"), k -> new LinkedHashSet<>()).add(u.id);
            JSONObject m = st.find("masters", "userId", r.optInt("userId"));
            return ok("获取成功", new JSONObject().put("id", r.optInt("id")).put("state", r.optInt("state"))
                    .put("recordUrl", r.optString("recordUrl")).put("rtmp", r.optString("rtmp"))
                    .put("master", m == null ? new JSONObject() : master(st, u, m)));
        });
        s.routes.put("zb/room/payWay", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject r = st.find("rooms", "id", q.num("id", 0));
            if (r == null) return fail("直播间不存在");
            if (r.optInt("type") != 1 || bought(st, u, "room", r.optInt("id"))) return fail("您已购买该直播");
            if (q.has("code") && (!q.has("payType") || q.num("payType", -1) == 3)) {
                // An activation code: each of the room's codes opens it once.
                JSONArray codes = r.optJSONArray("codes");
                String code = q.str("code").trim();
                if (!contains(codes, code) || !usedCodes.add(r.optInt("id") + ":" + code)) return fail("激活码无效");
                WalletApi.newOrder(st, u, "room", 0, String.valueOf(r.optInt("id"))).put("state", 1).put("payType", 3);
                return ok("激活成功", null);
            }
            return buy(st, u, "room", r, q, "购买直播：" + r.optString("title"));
        });
        s.routes.put("zb/room/getUsers", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (int id : viewers.getOrDefault(q.num("id", 0), Set.of())) {
                Store.User v = st.users.get(id);
                if (v != null) out.add(new JSONObject().put("userId", v.id).put("head", v.head));
            }
            int size = Math.max(1, q.num("pageSize", 10)), from = (Math.max(1, q.num("pageNumber", 1)) - 1) * size;
            return ok("获取成功", new JSONArray(out.subList(Math.min(from, out.size()), Math.min(from + size, out.size()))));
        });
        s.routes.put("zb/room/giveGift", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int id = q.num("id", 0);
            if (st.find("rooms", "id", id) == null) return fail("直播间不存在");
            JSONObject g = st.find("gifts", "id", q.num("giftId", 0));
            if (g == null) return fail("礼物不存在");
            int num = Math.max(1, q.num("num", 1));
            JSONObject bad = payGift(st, u, g, num, q, "直播间送礼：" + g.optString("name"));
            if (bad != null) return bad;
            rewards.merge(id, (int) Math.round(g.optDouble("price") * num), Integer::sum);
            s.pushGroup("zb:" + id, StubServer.frame(10007, new JSONObject().put("userName", u.shownName())
                    .put("userHead", u.head).put("gift", g).put("num", num)));
            return ok("赠送成功", null);
        });
        s.routes.put("zb/room/exit", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            Set<Integer> v = viewers.get(q.num("id", 0));
            if (v != null) v.remove(u.id);
            return ok("退出成功", null);
        });
        s.routes.put("gift/list", q -> ok("获取成功", st.list("gifts")));

        // ---- chat asks ----
        s.routes.put("ask/checkChat", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int mUserId = q.num("mUserId", 0);
            // Talking to a master is an ask (userType 2); anyone else chats freely.
            if (st.find("masters", "userId", mUserId) == null)
                return ok("获取成功", new JSONObject().put("userType", 1).put("askId", ""));
            JSONObject open = openAsk(st, u, mUserId);
            return ok("获取成功", new JSONObject().put("userType", 2).put("askId", open == null ? "" : String.valueOf(open.optInt("id"))));
        });
        s.routes.put("ask/createChat", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject m = st.find("masters", "userId", q.num("mUserId", 0));
            if (m == null) return fail("大师不存在");
            JSONObject open = openAsk(st, u, m.optInt("userId"));
            if (open != null) return ok("问事进行中", String.valueOf(open.optInt("id")));
            int payType = q.num("payType", -1), payMent = m.optInt("payMent");
            boolean coin = payType == 3;
            double price = payMent == 2 ? 0 : coin ? (payMent == 1 ? m.optInt("askDiscount2") : m.optInt("askPrice2"))
                    : (payMent == 1 ? m.optDouble("askDiscount") : m.optDouble("askPrice"));
            if (payType == 4 && price > 0) return fail("该大师的问事需要付费");
            JSONObject order = WalletApi.newOrder(st, u, "ask", price, String.valueOf(m.optInt("userId")));
            if (payType == 0 || payType == 1) return ok("下单成功", WalletApi.online(payType, order));
            if (payType != 4) {
                JSONObject bad = WalletApi.pay(st, u, payType, price, q.str("payPwd"), true, "问事：" + m.optString("name"));
                if (bad != null) return bad;
            }
            order.put("state", 1).put("payType", payType);
            JSONObject ask = newAsk(st, u, m, payType, price, coin ? 1 : 0, payMent);
            return ok("支付成功", String.valueOf(ask.optInt("id")));
        });
        s.routes.put("ask/page", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            return ok("获取成功", StubServer.page(st.mine("ask", u.id), q));
        });

        // ---- super asks: an ask with a master of the user's choice, paid by a free-trial card ----
        s.routes.put("superAsk/superAsk", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            String bad = superCard(st, q.str("card"));
            return bad != null ? reply(1, bad, null) : reply(0, "验证成功", null);
        });
        s.routes.put("superAsk/isNoFinished", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            for (JSONObject a : st.mine("ask", u.id))
                if (!a.optString("card").isEmpty() && a.optInt("isReply") == 0)
                    return reply(0, "有未结束的问事", new JSONObject().put("userId", a.optInt("mUserId")).put("name", a.optString("masterNick")));
            return ok("没有未结束的问事", null);
        });
        s.routes.put("superAsk/getAskMaster", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : st.items("masters"))
                out.add(new JSONObject().put("id", m.optInt("userId")).put("head", m.optString("head"))
                        .put("name", m.optString("name")).put("title", m.optString("title")).put("onLine", m.optInt("onLine")));
            return reply(0, "获取成功", StubServer.page(out, q));
        });
        s.routes.put("superAsk/createAsk", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            String bad = superCard(st, q.str("card"));
            if (bad != null) return fail(bad);
            JSONObject m = st.find("masters", "userId", q.num("mUserId", 0));
            if (m == null) return fail("大师不存在");
            if (openAsk(st, u, m.optInt("userId")) != null) return fail("您与该大师的问事还未结束");
            newAsk(st, u, m, 4, 0, 0, 2).put("card", q.str("card").trim());
            return reply(0, "问事已开始", null);
        });
        s.routes.put("ask/evaluate", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject a = st.mine("ask", u.id, q.num("orderAskId", 0));
            if (a == null) return fail("问事记录不存在");
            if (a.has("oaEvaluate")) return fail("您已评价过了");
            int star = q.num("star", 0);
            if (star < 1 || star > 5) return fail("请选择评分");
            a.put("oaEvaluate", new JSONObject().put("star", star).put("suggest", q.str("suggest"))
                    .put("createTime", Store.now())).put("isReply", 2);
            return ok("评价成功", null);
        });
        s.routes.put("ask/giveGift", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject a = st.mine("ask", u.id, q.num("orderAskId", 0));
            if (a == null) return fail("问事记录不存在");
            JSONObject g = st.find("gifts", "id", q.num("giftId", 0));
            if (g == null) return fail("礼物不存在");
            int num = Math.max(1, q.num("num", 1));
            JSONObject bad = payGift(st, u, g, num, q, "问事送礼：" + g.optString("name"));
            if (bad != null) return bad;
            a.put("gift", new JSONObject().put("image", g.optString("image")).put("name", g.optString("name"))
                    .put("num", num + (a.optJSONObject("gift") != null && a.optJSONObject("gift").optString("name")
                            .equals(g.optString("name")) ? a.optJSONObject("gift").optInt("num") : 0)));
            return ok("赠送成功", null);
        });

        // ---- one-to-one live service (a paid booking: an "order" row of kind "service") ----
        s.routes.put("os/startZb", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = booking(st, u, q.num("osId", 0));
            if (o == null) return fail("服务订单不存在");
            JSONObject m = st.find("masters", "userId", o.optInt("mUserId"));
            if (m == null) return fail("大师不存在");
            s.join("os:" + o.optInt("osId", o.optInt("id")), q.str("sessionId"));
            return ok("进入直播", new JSONObject().put("master", master(st, u, m))
                    .put("rtmp", "rtmp://live.example/push/os" + o.optInt("id") + "u" + u.id)
                    .put("mPlay", "rtmp://live.example/app/os" + o.optInt("id") + "m" + m.optInt("userId")));
        });
        s.routes.put("os/giveGift", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = booking(st, u, q.num("osId", 0));
            if (o == null) return fail("服务订单不存在");
            JSONObject g = st.find("gifts", "id", q.num("giftId", 0));
            if (g == null) return fail("礼物不存在");
            int num = Math.max(1, q.num("num", 1));
            JSONObject bad = payGift(st, u, g, num, q, "服务送礼：" + g.optString("name"));
            if (bad != null) return bad;
            o.put("gift", new JSONObject().put("image", g.optString("image")).put("name", g.optString("name")).put("num", num));
            return ok("赠送成功", null);
        });
        s.routes.put("os/recommendList", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = booking(st, u, q.num("osId", 0));
            if (o == null) return fail("服务订单不存在");
            JSONArray out = new JSONArray();
            for (JSONObject r : st.rows("osGoods").values())
                if (r.optInt("osId") == o.optInt("osId", o.optInt("id"))) {
                    JSONObject g = st.find("goods", "id", r.optInt("goodsId"));
                    if (g != null) out.put(ShopApi.goodsItem(st, g).put("osgId", r.optInt("id")));
                }
            return ok("获取成功", out);
        });
    }

    // ---- helpers ----

    static boolean contains(JSONArray a, Object v) {
        for (int i = 0; a != null && i < a.length(); i++) if (String.valueOf(a.opt(i)).equals(String.valueOf(v))) return true;
        return false;
    }

    /** Whether the user has a paid order of the kind for the item. */
    private static boolean bought(Store st, Store.User u, String kind, int id) {
        if (u == null) return false;
        for (JSONObject o : st.mine("order", u.id))
            if (o.optString("kind").equals(kind) && o.optString("ref").equals(String.valueOf(id)) && o.optInt("state") != 0)
                return true;
        return false;
    }

    /** Buys a video or room: online payloads leave the order unpaid, a wallet payment pays it. */
    private static JSONObject buy(Store st, Store.User u, String kind, JSONObject item, StubServer.Req q, String what)
            throws Exception {
        JSONObject order = WalletApi.newOrder(st, u, kind, item.optDouble("price"), String.valueOf(item.optInt("id")));
        JSONObject out = WalletApi.payOrder(st, u, order, q, what, 1);
        if (out != null) {
            if (out.optInt("code") == 1) return out;
            st.rows("order").remove(order.optInt("id"));
            return out;
        }
        return ok("购买成功", null);
    }

    /** Charges num gifts in the currency chosen (priceType 0 缘分 / 1 青龙币). */
    private static JSONObject payGift(Store st, Store.User u, JSONObject g, int num, StubServer.Req q, String what)
            throws Exception {
        int priceType = q.num("priceType", g.optInt("priceType"));
        double each = priceType == 1 ? g.optDouble("askPrice2", g.optDouble("price")) : g.optDouble("price");
        return WalletApi.pay(st, u, priceType == 1 ? 3 : 2, each * num, q.str("payPwd"), true, what);
    }

    /** The user's paid booking (service order) by its osId (its order id), or null. */
    private static JSONObject booking(Store st, Store.User u, int osId) {
        for (JSONObject o : st.mine("order", u.id))
            if (o.optString("kind").equals("service") && o.optInt("osId", o.optInt("id")) == osId
                    && o.optInt("state") != 0 && o.optInt("state") != 8) return o;
        return null;
    }

    /** A new open ask of the user with the master, as paid. */
    private static JSONObject newAsk(Store st, Store.User u, JSONObject m, int payType, double price, int priceType,
                                     int payMent) throws Exception {
        return st.add("ask", new JSONObject().put("userId", u.id).put("mUserId", m.optInt("userId"))
                .put("isReply", 0).put("message", "").put("createTime", Store.now()).put("userHead", u.head)
                .put("userName", u.shownName()).put("masterNick", m.optString("name")).put("masterHead", m.optString("head"))
                .put("payType", payType).put("realAskPrice", price).put("priceType", priceType)
                .put("payMent", payMent).put("userAskPrice", price).put("askGoodsList", new JSONArray()));
    }

    /** Null when the code is an unused free-trial card (ticket_type 4), else why not. */
    private static String superCard(Store st, String code) {
        JSONObject c = null;
        for (JSONObject k : st.items("cards")) if (k.optString("card").equalsIgnoreCase(code.trim())) c = k;
        if (c == null || c.optInt("ticket_type") != 4) return "无效的问事卡";
        for (JSONObject a : st.rows("ask").values()) if (a.optString("card").equalsIgnoreCase(code.trim())) return "该问事卡已使用";
        return null;
    }

    /** The user's open ask with the master (neither ended by the master nor rated), or null. */
    private static JSONObject openAsk(Store st, Store.User u, int mUserId) {
        for (JSONObject a : st.mine("ask", u.id))
            if (a.optInt("mUserId") == mUserId && a.optInt("isReply") == 0) return a;
        return null;
    }

    private static List<JSONObject> masters(Store st, JSONObject v) {
        List<JSONObject> out = new ArrayList<>();
        JSONArray ids = v.optJSONArray("masters");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject m = st.find("masters", "userId", ids.optInt(i));
            if (m != null) out.add(m);
        }
        return out;
    }

    /** A master as the live and video screens read it, with the follow state. */
    static JSONObject master(Store st, Store.User u, JSONObject m) throws Exception {
        JSONArray names = new JSONArray();
        JSONArray ids = m.optJSONArray("services");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject sv = st.find("services", "id", ids.optInt(i));
            if (sv != null) names.put(new JSONObject().put("id", sv.optInt("id")).put("name", sv.optString("name")));
        }
        boolean fans = u != null && st.setOf(st.follows, u.id).contains(m.optInt("userId"));
        return new JSONObject().put("userId", m.optInt("userId")).put("head", m.optString("head"))
                .put("name", m.optString("name")).put("title", m.optString("title"))
                .put("introduce", m.optString("introduce")).put("onLine", m.optInt("onLine"))
                .put("level", m.optInt("level")).put("serviceList", names).put("fans", fans).put("isCare", fans ? 1 : 0);
    }

    /** VideoItem: likes counted from the catalogue base plus who liked it since; masters under mastersKey. */
    private static JSONObject videoItem(Store st, Map<Integer, Set<Integer>> zans, Store.User u, JSONObject v,
                                        String mastersKey) throws Exception {
        int id = v.optInt("id");
        Set<Integer> z = zans.getOrDefault(id, Set.of());
        JSONArray services = new JSONArray();
        JSONArray ids = v.optJSONArray("services");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject sv = st.find("services", "id", ids.optInt(i));
            if (sv != null) services.put(new JSONObject().put("name", sv.optString("name")));
        }
        JSONArray masters = new JSONArray();
        for (JSONObject m : masters(st, v)) masters.put(new JSONObject().put("userId", m.optInt("userId")).put("name", m.optString("name")));
        boolean paid = v.optInt("type") == 1;
        return new JSONObject().put("id", id).put("image", v.optString("image")).put("name", v.optString("name"))
                .put("zanNum", v.optInt("zanNum") + z.size()).put("zan", u != null && z.contains(u.id))
                .put("type", v.optInt("type")).put("price", v.optDouble("price"))
                .put("needBuy", paid && !bought(st, u, "video", id) ? 1 : 0)
                .put("serviceList", services).put(mastersKey, masters);
    }
}
