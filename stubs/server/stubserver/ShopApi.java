/*
 * Registers JSON request handlers into the server's route map, keyed by request path; most of them
 * first resolve the caller from "sessionId" through the store and answer notLoggedIn when no
 * session matches. The handlers read the catalogue and change the store's in-memory sets and row
 * tables in place, then answer with ok or fail. Every order path (single goods, cart lines or
 * new-year prizes) ends in createOrder, which copies the chosen address, stores one "og" row plus
 * one "ogGoods" row per line linked by "ogId", and rounds the total to cents. goodsItem counts
 * sales from "ogGoods" lines marked paid, so a listing's sellCount rises only after payWay
 * succeeds. orderStep moves an order to its next state only from the one state each action allows,
 * or, for cancel, also from state 1 or 3.
 */
package stubserver;

// Stand-in for the backend's shop and the user's follows and collections: goods from the catalogue,
// the cart ("cart" rows), addresses ("address" rows), goods orders ("og" rows with their goods lines
// "ogGoods") paid online (left unpaid) or from the wallet, cancels, refunds and receipt; follows of
// masters and collections of goods and articles; and the user's questions ("ask" rows).

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;

final class ShopApi {

    private ShopApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;

        // ---- follows and collections ----
        s.routes.put("master/addFans", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int m = q.num("mUid", 0);
            if (st.find("masters", "userId", m) == null) return fail("大师不存在");
            Set<Integer> mine = st.setOf(st.follows, u.id);
            if (mine.remove(m)) return ok("取消关注成功", null);
            mine.add(m);
            return ok("关注成功", null);
        });
        s.routes.put("fans/pageMaster", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            Set<Integer> mine = st.setOf(st.follows, u.id);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : st.items("masters")) {
                if (!mine.contains(m.optInt("userId"))) continue;
                JSONArray names = new JSONArray();
                JSONArray ids = m.optJSONArray("services");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject sv = st.find("services", "id", ids.optInt(i));
                    if (sv != null) names.put(new JSONObject().put("id", sv.optInt("id")).put("name", sv.optString("name")));
                }
                out.add(new JSONObject().put("userId", m.optInt("userId")).put("head", m.optString("head"))
                        .put("name", m.optString("name")).put("title", m.optString("title"))
                        .put("level", m.optInt("level")).put("onLine", m.optInt("onLine")).put("serviceList", names)
                        .put("isCare", 1));
            }
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("ifm/collect", q -> toggle(st, q, st.ifmCollects, "articles", q.num("ifmId", 0)));
        s.routes.put("goods/collect", q -> toggle(st, q, st.goodsCollects, "goods", q.num("id", 0)));
        s.routes.put("collect/pageIfm", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            Set<Integer> mine = st.setOf(st.ifmCollects, u.id);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : st.items("articles"))
                if (mine.contains(a.optInt("id"))) {
                    JSONObject o = new JSONObject(a.toString());
                    o.remove("content");
                    out.add(o.put("zanNum", st.setOf(st.ifmZans, a.optInt("id")).size())
                            .put("commentNum", st.ifmComments.getOrDefault(a.optInt("id"), List.of()).size())
                            .put("isZan", st.setOf(st.ifmZans, a.optInt("id")).contains(u.id)));
                }
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("collect/pageGoods", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            Set<Integer> mine = st.setOf(st.goodsCollects, u.id);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : st.items("goods")) if (mine.contains(g.optInt("id"))) out.add(goodsItem(st, g));
            return ok("获取成功", StubServer.page(out, q));
        });

        // ---- goods ----
        s.routes.put("goods/ads", q -> ok("获取成功", st.list("goodsAds")));
        s.routes.put("goods/label", q -> ok("获取成功", st.list("goodsLabels")));
        s.routes.put("goods/list", q -> {
            JSONArray out = new JSONArray();
            int label = q.num("labelId", -1);
            for (JSONObject gr : st.items("goodsGroups")) {
                JSONArray goods = new JSONArray();
                JSONArray ids = gr.optJSONArray("goods");
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject g = st.find("goods", "id", ids.optInt(i));
                    if (g != null && (label <= 0 || g.optInt("labelId") == label))
                        goods.put(goodsItem(st, g).put("recImage", g.optString("recImage")));
                }
                if (goods.length() > 0) out.put(new JSONObject().put("id", gr.optInt("id")).put("name", gr.optString("name")).put("goods", goods));
            }
            return ok("获取成功", out);
        });
        s.routes.put("goods/page", q -> {
            int label = q.num("labelId", -1);
            String k = (q.has("keyword") ? q.str("keyword") : q.str("keywork")).trim();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject g : st.items("goods"))
                if ((label <= 0 || g.optInt("labelId") == label) && (k.isEmpty() || g.optString("name").contains(k)
                        || g.optString("remark").contains(k)))
                    out.add(goodsItem(st, g));
            int ob = q.num("ob", 3);
            out.sort((a, b) -> {
                switch (ob) {
                    case 2:
                        return a.optInt("sellCount") - b.optInt("sellCount");
                    case 4:
                        return Double.compare(a.optDouble("price"), b.optDouble("price"));
                    case 5:
                        return Double.compare(b.optDouble("price"), a.optDouble("price"));
                    default:
                        return b.optInt("sellCount") - a.optInt("sellCount");
                }
            });
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("goods/get", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            JSONObject g = st.find("goods", "id", q.num("id", 0));
            if (g == null) return fail("商品不存在或已下架");
            JSONObject item = goodsItem(st, g);
            return ok("获取成功", new JSONObject(g.toString()).put("price", item.optDouble("price"))
                    .put("sellCount", item.optInt("sellCount"))
                    .put("collected", u != null && st.setOf(st.goodsCollects, u.id).contains(g.optInt("id"))));
        });

        // ---- cart ----
        s.routes.put("card/add", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject g = st.find("goods", "id", q.num("goodsId", 0));
            if (g == null) return fail("商品不存在或已下架");
            JSONObject sku = sku(g, q.num("goodsSkuId", 0));
            if (sku == null) return fail("请选择商品规格");
            int num = q.num("num", 1);
            if (num < 1) return fail("数量错误");
            for (JSONObject c : st.mine("cart", u.id))
                if (c.optInt("goodsId") == g.optInt("id") && c.optInt("goodsSkuId") == sku.optInt("id")) {
                    c.put("num", c.optInt("num") + num);
                    return ok("已加入购物车", null);
                }
            st.add("cart", new JSONObject().put("userId", u.id).put("goodsId", g.optInt("id"))
                    .put("goodsSkuId", sku.optInt("id")).put("num", num));
            return ok("已加入购物车", null);
        });
        s.routes.put("card/list", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONArray out = new JSONArray();
            for (JSONObject c : st.mine("cart", u.id)) {
                JSONObject line = line(st, c.optInt("goodsId"), c.optInt("goodsSkuId"), c.optInt("num"));
                if (line != null) out.put(line.put("id", c.optInt("id")).put("remark", line.optString("goodsBrief")));
            }
            return ok("获取成功", out);
        });
        s.routes.put("card/update", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject c = st.mine("cart", u.id, q.num("id", 0));
            if (c == null) return fail("购物车中没有该商品");
            if (q.num("num", 0) < 1) return fail("数量错误");
            c.put("num", q.num("num", 1));
            return ok("修改成功", null);
        });
        s.routes.put("card/delete", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int n = 0;
            for (int id : ids(q.str("ids")))
                if (st.mine("cart", u.id, id) != null) {
                    st.rows("cart").remove(id);
                    n++;
                }
            return n == 0 ? fail("请选择商品") : ok("删除成功", null);
        });
        s.routes.put("card/addCollect", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            for (int id : ids(q.str("ids")))
                if (st.find("goods", "id", id) != null) st.setOf(st.goodsCollects, u.id).add(id);
            return ok("已移入收藏", null);
        });

        // ---- addresses ----
        s.routes.put("address/page", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> out = st.mine("address", u.id);
            out.sort((a, b) -> b.optInt("isChoice") - a.optInt("isChoice"));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("address/getChoice", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            for (JSONObject a : st.mine("address", u.id)) if (a.optInt("isChoice") == 1) return ok("获取成功", a);
            return ok("暂无默认地址", null);
        });
        s.routes.put("address/add", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject a = new JSONObject().put("userId", u.id);
            String bad = address(q, a);
            if (bad != null) return fail(bad);
            boolean first = st.mine("address", u.id).isEmpty();
            st.add("address", a.put("isChoice", first ? 1 : 0));
            if (q.num("isChoice", 0) == 1) choose(st, u, a);
            return ok("添加成功", null);
        });
        s.routes.put("address/edit", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject a = st.mine("address", u.id, q.num("id", 0));
            if (a == null) return fail("地址不存在");
            if (q.has("name")) {
                String bad = address(q, a);
                if (bad != null) return fail(bad);
            }
            if (q.num("isChoice", 0) == 1) choose(st, u, a);
            else a.put("isChoice", 0);
            return ok("修改成功", null);
        });
        s.routes.put("address/delete", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            if (st.mine("address", u.id, q.num("id", 0)) == null) return fail("地址不存在");
            st.rows("address").remove(q.num("id", 0));
            return ok("删除成功", null);
        });

        // ---- goods orders ----
        s.routes.put("og/create", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            return createOne(st, u, q, q.num("goodsId", 0));
        });
        // Goods a master recommends: in a service result (by that order), in a chat, or in a live service.
        s.routes.put("og/createByMaster", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = st.mine("order", u.id, q.num("orderId", 0));
            if (o == null || !MediaApi.contains(o.optJSONArray("resultGoods"), q.num("goodsId", 0))) return fail("该商品不是大师推荐的商品");
            return createOne(st, u, q, q.num("goodsId", 0));
        });
        s.routes.put("og/createByAsk", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            if (st.find("masters", "userId", q.num("mUserId", 0)) == null) return fail("大师不存在");
            return createOne(st, u, q, q.num("goodsId", 0));
        });
        s.routes.put("og/createByServiceLive", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject r = st.rows("osGoods").get(q.num("osgId", 0));
            if (r == null) return fail("该商品不是大师推荐的商品");
            return createOne(st, u, q, r.optInt("goodsId"));
        });
        s.routes.put("og/createCard", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> lines = new ArrayList<>();
            List<Integer> cartIds = new ArrayList<>();
            for (int id : ids(q.str("ids"))) {
                JSONObject c = st.mine("cart", u.id, id);
                JSONObject line = c == null ? null : line(st, c.optInt("goodsId"), c.optInt("goodsSkuId"), c.optInt("num"));
                if (line == null) return fail("购物车中的商品已失效");
                lines.add(line);
                cartIds.add(id);
            }
            if (lines.isEmpty()) return fail("请选择商品");
            JSONObject out = createOrder(st, u, q, lines);
            if (out.optInt("code") == 1) for (int id : cartIds) st.rows("cart").remove(id);
            return out;
        });
        s.routes.put("og/payWay", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject og = null;
            for (JSONObject o : st.mine("og", u.id)) if (o.optString("orderNo").equals(q.str("orderNo"))) og = o;
            if (og == null) return fail("订单不存在");
            JSONObject out = WalletApi.payOrder(st, u, og, q, "购买商品 " + og.optString("orderNo"), 2);
            og.put("count", og.optDouble("price"));
            if (out != null) return out;
            JSONArray list = og.optJSONArray("list");
            for (int i = 0; i < list.length(); i++) list.optJSONObject(i).put("paid", 1);
            return ok("支付成功", null);
        });
        s.routes.put("og/page", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int state = q.num("state", -1);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : st.mine("og", u.id))
                if (state < 0 || o.optInt("state") == state) out.add(new JSONObject(o.toString()));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("og/detail", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = st.mine("og", u.id, q.num("orderId", 0));
            if (o == null) return fail("订单不存在");
            return ok("获取成功", new JSONObject().put("address", o.opt("address")).put("order", o)
                    .put("list", o.optJSONArray("list")));
        });
        s.routes.put("og/cancel", q -> orderStep(st, q, 0, 8, "订单已取消"));
        s.routes.put("og/refund", q -> {
            JSONObject out = orderStep(st, q, 2, 6, "退款申请已提交");
            if (out.optInt("code") == 1) {
                JSONObject o = st.rows("og").get(q.num("orderId", 0));
                JSONArray list = o.optJSONArray("list");
                for (int i = 0; i < list.length(); i++)
                    list.optJSONObject(i).put("state", 1).put("requestTime", Store.now()).put("requestReson", "整单退款");
            }
            return out;
        });
        s.routes.put("og/sure", q -> orderStep(st, q, 4, 5, "已确认收货"));
        s.routes.put("og/logistics", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = st.mine("og", u.id, q.num("orderId", 0));
            if (o == null) return fail("订单不存在");
            JSONArray out = new JSONArray();
            if (!o.optString("deliveryTime").isEmpty())
                out.put(new JSONObject().put("context", "商品已发货").put("time", o.optString("deliveryTime")));
            return ok("获取成功", out);
        });
        s.routes.put("og/refundGoods", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject line = st.rows("ogGoods").get(q.num("orderGoodsId", 0));
            JSONObject o = line == null ? null : st.mine("og", u.id, line.optInt("ogId"));
            if (o == null) return fail("订单商品不存在");
            if (o.optInt("state") != 2 && o.optInt("state") != 4 && o.optInt("state") != 5) return fail("该订单不能申请退款");
            if (line.optInt("state") == 1 || line.optInt("state") == 2 || line.optInt("state") == 3) return fail("已申请过退款");
            if (q.str("requestReson").trim().isEmpty()) return fail("请填写退款原因");
            line.put("state", 1).put("requestTime", Store.now()).put("requestReson", q.str("requestReson").trim());
            return ok("退款申请已提交", null);
        });
        s.routes.put("og/myRefunds", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : st.mine("og", u.id)) {
                JSONArray list = o.optJSONArray("list");
                for (int i = 0; i < list.length(); i++)
                    if (list.optJSONObject(i).optInt("state") > 0)
                        out.add(new JSONObject(list.optJSONObject(i).toString()).put("orderNo", o.optString("orderNo")));
            }
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("og/detailRefund", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject line = st.rows("ogGoods").get(q.num("orderGoodsId", 0));
            if (line == null || st.mine("og", u.id, line.optInt("ogId")) == null || line.optInt("state") == 0)
                return fail("退款记录不存在");
            return ok("获取成功", new JSONObject().put("requestTime", line.optString("requestTime"))
                    .put("requestReson", line.optString("requestReson")).put("state", line.optInt("state"))
                    .put("refuseTime", line.optString("refuseTime")).put("refuseReson", line.optString("refuseReson")));
        });

        // ---- new-year prizes: each prize of the catalogue ("newYearAwards") once to each user, received
        // with a chosen sku as a free goods order awaiting shipment; "newYearReceived" rows say who has which ----
        s.routes.put("newYear/get", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONArray out = new JSONArray();
            List<Integer> got = received(st, u);
            for (JSONObject a : st.items("newYearAwards")) {
                JSONObject g = st.find("goods", "id", a.optInt("goodsId"));
                if (g != null && !got.contains(a.optInt("id")))
                    out.put(new JSONObject().put("id", a.optInt("id")).put("goodsId", g.optInt("id")).put("goods", goodsItem(st, g)));
            }
            return ok("获取成功", out);
        });
        s.routes.put("newYear/receive", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> lines = new ArrayList<>();
            List<Integer> awards = new ArrayList<>(), got = received(st, u);
            for (int i = 1; q.has("awardId" + i); i++) {
                JSONObject a = st.find("newYearAwards", "id", q.num("awardId" + i, 0));
                if (a == null || awards.contains(a.optInt("id"))) return fail("奖品不存在");
                if (got.contains(a.optInt("id"))) return fail("奖品已领取");
                JSONObject line = line(st, a.optInt("goodsId"), q.num("skuId" + i, 0), 1);
                if (line == null) return fail("第" + i + "商品先选择规格");
                lines.add(line.put("price", 0));
                awards.add(a.optInt("id"));
            }
            if (lines.isEmpty()) return fail("没有可领取的奖品");
            JSONObject out = createOrder(st, u, q, lines);
            if (out.optInt("code") != 1) return out;
            st.mine("og", u.id).get(0).put("state", 2);
            for (int id : awards) st.add("newYearReceived", new JSONObject().put("userId", u.id).put("awardId", id));
            return ok("领取成功", null);
        });

        // ---- questions to masters ----
        s.routes.put("ask/notReadNum", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int n = 0;
            for (JSONObject a : st.mine("ask", u.id)) if (a.optInt("isReply") != 0 && a.optInt("read") == 0) n++;
            return ok("获取成功", n);
        });
        s.routes.put("ask/detail", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject a = st.mine("ask", u.id, q.num("orderAskId", 0));
            if (a == null) return fail("问事记录不存在");
            if (a.optInt("isReply") != 0) a.put("read", 1);
            return ok("获取成功", a);
        });
    }

    // ---- helpers ----

    static JSONObject toggle(Store st, StubServer.Req q, java.util.Map<Integer, Set<Integer>> m, String key, int id)
            throws Exception {
        Store.User u = st.bySession(q.str("sessionId"));
        if (u == null) return notLoggedIn();
        if (st.find(key, "id", id) == null) return fail("内容不存在");
        Set<Integer> mine = st.setOf(m, u.id);
        if (mine.remove(id)) return ok("取消收藏成功", null);
        mine.add(id);
        return ok("收藏成功", null);
    }

    /** The new-year prizes the user has received. */
    private static List<Integer> received(Store st, Store.User u) {
        List<Integer> out = new ArrayList<>();
        for (JSONObject r : st.mine("newYearReceived", u.id)) out.add(r.optInt("awardId"));
        return out;
    }

    /** "1,2,3," as ids. */
    private static List<Integer> ids(String s) {
        List<Integer> out = new ArrayList<>();
        for (String p : s.split(","))
            if (p.trim().matches("\\d+")) out.add(Integer.parseInt(p.trim()));
        return out;
    }

    private static JSONObject sku(JSONObject g, int skuId) {
        JSONArray skus = g.optJSONArray("skus");
        for (int i = 0; skus != null && i < skus.length(); i++)
            if (skus.optJSONObject(i).optInt("id") == skuId || (skuId == 0 && skus.length() == 1)) return skus.optJSONObject(i);
        return null;
    }

    /** GoodsItem: the cheapest SKU's price and the catalogue sales plus what paid orders sold. */
    static JSONObject goodsItem(Store st, JSONObject g) throws Exception {
        double price = Double.MAX_VALUE;
        JSONArray skus = g.optJSONArray("skus");
        for (int i = 0; skus != null && i < skus.length(); i++) price = Math.min(price, skus.optJSONObject(i).optDouble("price"));
        int sold = g.optInt("sellCount");
        for (JSONObject l : st.rows("ogGoods").values())
            if (l.optInt("goodsId") == g.optInt("id") && l.optInt("paid") == 1) sold += l.optInt("num");
        return new JSONObject().put("id", g.optInt("id")).put("image", g.optString("image")).put("name", g.optString("name"))
                .put("remark", g.optString("remark")).put("price", price == Double.MAX_VALUE ? 0 : price).put("sellCount", sold);
    }

    /** An order line {goodsId, goodsSkuId, image, name, goodsBrief, price, num, attributeNames}, or null. */
    private static JSONObject line(Store st, int goodsId, int skuId, int num) throws Exception {
        JSONObject g = st.find("goods", "id", goodsId);
        JSONObject sku = g == null ? null : sku(g, skuId);
        if (sku == null) return null;
        StringBuilder names = new StringBuilder();
        JSONArray attrs = g.optJSONArray("attrs");
        for (String pv : sku.optString("properties").split(",")) {
            String[] kv = pv.split(":");
            for (int i = 0; kv.length == 2 && attrs != null && i < attrs.length(); i++) {
                JSONArray vals = attrs.optJSONObject(i).optJSONArray("values");
                for (int j = 0; vals != null && j < vals.length(); j++)
                    if (attrs.optJSONObject(i).optString("id").equals(kv[0]) && vals.optJSONObject(j).optString("id").equals(kv[1]))
                        names.append(names.length() > 0 ? " " : "").append(vals.optJSONObject(j).optString("content"));
            }
        }
        return new JSONObject().put("goodsId", goodsId).put("goodsSkuId", sku.optInt("id"))
                .put("image", sku.optString("image", g.optString("image"))).put("name", g.optString("name"))
                .put("goodsBrief", g.optString("remark")).put("price", sku.optDouble("price")).put("num", num)
                .put("attributeNames", names.toString()).put("state", 0);
    }

    /** A goods order of one line: the goods with the request's sku and num. */
    private static JSONObject createOne(Store st, Store.User u, StubServer.Req q, int goodsId) throws Exception {
        JSONObject line = line(st, goodsId, q.num("goodsSkuId", 0), Math.max(1, q.num("num", 1)));
        if (line == null) return fail("商品不存在或已下架");
        List<JSONObject> lines = new ArrayList<>();
        lines.add(line);
        return createOrder(st, u, q, lines);
    }

    private static JSONObject createOrder(Store st, Store.User u, StubServer.Req q, List<JSONObject> lines) throws Exception {
        JSONObject addr = st.mine("address", u.id, q.num("addressId", 0));
        if (addr == null) return fail("请选择收货地址");
        double count = 0;
        JSONObject og = st.add("og", new JSONObject().put("userId", u.id).put("orderNo", st.orderNo()).put("state", 0)
                .put("address", new JSONObject(addr.toString())).put("createTime", Store.now()).put("timeEnd", "")
                .put("deliveryTime", "").put("expressNo", ""));
        JSONArray list = new JSONArray();
        for (JSONObject l : lines) {
            count += l.optDouble("price") * l.optInt("num");
            list.put(st.add("ogGoods", l.put("ogId", og.optInt("id"))));
        }
        count = Math.round(count * 100) / 100.0;
        og.put("list", list).put("count", count).put("price", count);
        return ok("下单成功", og.optString("orderNo"));
    }

    /** Moves one of the user's orders from a state to the next. */
    private static JSONObject orderStep(Store st, StubServer.Req q, int from, int to, String desc) throws Exception {
        Store.User u = st.bySession(q.str("sessionId"));
        if (u == null) return notLoggedIn();
        JSONObject o = st.mine("og", u.id, q.num("orderId", 0));
        if (o == null) return fail("订单不存在");
        int state = o.optInt("state");
        if (state != from && !(from == 0 && (state == 1 || state == 3))) return fail("订单状态不允许此操作");
        o.put("state", to);
        return ok(desc, null);
    }

    /** Reads an address form into a row; null when fine, else the reason. */
    private static String address(StubServer.Req q, JSONObject a) throws Exception {
        String[] m = Store.splitMobile(q.str("mobile"));
        if (q.str("name").trim().isEmpty()) return "请填写收货人";
        if (m[1].isEmpty()) return "请填写手机号码";
        if (q.str("address").trim().isEmpty()) return "请填写详细地址";
        a.put("name", q.str("name").trim()).put("areaCode", m[0]).put("mobile", m[1]).put("code", q.str("code"))
                .put("sheng", q.str("sheng")).put("shi", q.str("shi")).put("qu", q.str("qu"))
                .put("address", q.str("address").trim());
        return null;
    }

    private static void choose(Store st, Store.User u, JSONObject a) throws Exception {
        for (JSONObject o : st.mine("address", u.id)) o.put("isChoice", 0);
        a.put("isChoice", 1);
    }
}
