package stubserver;

// Stand-in for the backend's masters and services: master pages, their services and schedules,
// bookings ("service" orders), temple service orders ("bp"), the company-culture page, and the
// feng-shui / rename / lucky-day forms ("fengshui", "rename", "jiri" orders). Every order is an
// "order" row (WalletApi.newOrder) holding the submitted form, so coupons and wallet payments work
// on it as on any other order; the lists and details are computed from those rows.

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.reply;

final class ServiceApi {

    /** The three form services by the path word; the service record tabs 0, 1, 2 follow this order. */
    private static final String[] ASKS = {"fengshui", "rename", "jiri"};
    private static final String[] ASK_NAMES = {"风水服务", "改名命名", "择吉日"};

    private ServiceApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.routes.put("culture/get", q -> ok("获取成功", st.catalog.optJSONObject("culture")));

        // ---- masters ----
        s.routes.put("master/get", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            JSONObject m = st.find("masters", "userId", q.num("mUid", 0));
            if (m == null) return fail("大师不存在");
            JSONObject out = masterItem(st, u, m).put("introduce", m.optString("introduce"))
                    .put("askPrice", m.optDouble("askPrice", 0)).put("askPrice2", m.optInt("askPrice2"))
                    .put("askDiscount", m.optDouble("askDiscount", 0)).put("askDiscount2", m.optInt("askDiscount2"))
                    .put("payMent", m.optInt("payMent")).put("priceType", m.optInt("priceType"))
                    .put("askRules", m.optString("askRules"))
                    .put("videoList", s.routes.get("video/pageByMId").handle(q).optJSONObject("data").optJSONArray("list"))
                    .put("evaluateList", ratings(st, m.optInt("userId")));
            return ok("获取成功", out.put("fans", out.optInt("isCare") == 1));
        });
        s.routes.put("master/serviceList", q -> {
            JSONObject m = st.find("masters", "userId", q.num("mUid", 0));
            if (m == null) return fail("大师不存在");
            JSONArray out = new JSONArray();
            JSONArray ids = m.optJSONArray("services");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject sv = st.find("services", "id", ids.optInt(i));
                if (sv != null) out.put(price(sv, new JSONObject().put("id", sv.optInt("id")).put("name", sv.optString("name"))));
            }
            return ok("获取成功", out);
        });

        // ---- services and bookings ----
        s.routes.put("service/detail", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            JSONObject sv = st.find("services", "id", q.num("id", 0));
            if (sv == null) return fail("服务不存在");
            JSONArray masters = new JSONArray();
            for (JSONObject m : mastersOf(st, sv.optInt("id"))) masters.put(masterItem(st, u, m));
            JSONObject out = price(sv, new JSONObject().put("id", sv.optInt("id")).put("name", sv.optString("name"))
                    .put("detailImage", sv.optString("image")).put("details", sv.optString("intro"))
                    .put("effect", sv.optString("effect")).put("careful", sv.optString("careful"))
                    .put("allText", sv.optString("allText")).put("video", sv.optString("video")));
            return ok("获取成功", out.put("list", masters));
        });
        s.routes.put("service/pageMaster", q -> {
            JSONObject sv = st.find("services", "id", q.num("id", 0));
            if (sv == null) return fail("服务不存在");
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : mastersOf(st, sv.optInt("id")))
                out.add(price(sv, masterItem(st, null, m).put("id", sv.optInt("id")).put("serviceName", sv.optString("name"))));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("service/getTrip", q -> {
            int umId = q.num("umId", 0);
            if (st.find("masters", "userId", umId) == null) return fail("大师不存在");
            String day = day(q.str("day"));
            if (day == null) return fail("日期错误");
            JSONArray out = new JSONArray();
            for (JSONObject t : st.items("trips")) {
                // 1 booked by someone, 2 free, 3 not bookable (online: the evening, call the service desk; or begun).
                int locked = t.optInt("online", 1) == 0 || begun(day, t) ? 3 : booked(st, umId, day, t.optInt("tripId")) ? 1 : 2;
                out.put(new JSONObject(t.toString()).put("islocked", locked));
            }
            return ok("获取成功", out);
        });
        s.routes.put("service/createOrder", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int mUid = q.num("mUid", 0), tripId = q.num("tripId", 0);
            JSONObject m = st.find("masters", "userId", mUid);
            JSONObject sv = st.find("services", "id", q.num("serviceId", 0));
            JSONObject trip = st.find("trips", "tripId", tripId);
            String day = day(q.str("day"));
            if (m == null) return fail("请先选择预约对象");
            if (sv == null || !mastersOf(st, sv.optInt("id")).contains(m)) return fail("该大师不提供此服务");
            if (trip == null || day == null || trip.optInt("online", 1) == 0) return fail("请先选择档期");
            if (begun(day, trip)) return fail("该时间段已开始，请选择其他时间段");
            if (q.str("name").trim().isEmpty()) return fail("预约人不能为空");
            if (booked(st, mUid, day, tripId)) return fail("该时间段已经被预约了");
            String[] mobile = Store.splitMobile(q.str("mobile"));
            JSONObject o = WalletApi.newOrder(st, u, "service", price(sv, new JSONObject()).optDouble("price"), sv.optString("name"));
            o.put("type", 4).put("osId", o.optInt("id")).put("serviceState", 0).put("streamState", 0).put("mUserId", mUid)
                    .put("osMasterName", m.optString("name")).put("osImage", m.optString("head"))
                    .put("osName", sv.optString("name")).put("serviceId", sv.optInt("id"))
                    .put("day", day).put("tripId", tripId)
                    .put("osStartTime", day + " " + trip.optString("startTime"))
                    .put("osEndTime", day + " " + trip.optString("endTime"))
                    .put("name", q.str("name").trim()).put("sex", q.num("sex", 0))
                    .put("birthType", q.num("birthType", 0)).put("birthDate", q.str("birthDate"))
                    .put("birthHour", Math.max(1, Math.min(12, q.num("birthHour", 1))))
                    .put("areaCode", mobile[0]).put("mobile", mobile[1]).put("email", q.str("email"));
            return ok("预约成功", o.optString("orderNo"));
        });
        s.routes.put("service/payWay", q -> payKind(st, q, "service", "预约服务", 2, "支付成功"));

        // ---- temple services ----
        s.routes.put("bp/createOrder", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject bp = st.find("templeServices", "id", q.num("id", 0));
            if (bp == null) return fail("服务不存在");
            JSONObject p = null;
            JSONArray prices = bp.optJSONArray("prices");
            for (int i = 0; prices != null && i < prices.length(); i++)
                if (prices.optJSONObject(i).optInt("id") == q.num("priceId", 0)) p = prices.optJSONObject(i);
            if (p == null) return fail("请先选择有效日期");
            if (q.str("wish").trim().isEmpty()) return fail("请先输入我的心愿");
            JSONObject temple = st.catalog.optJSONObject("buddhist");
            String[] mobile = Store.splitMobile(q.str("mobile"));
            JSONObject o = WalletApi.newOrder(st, u, "bp", p.optDouble("price"), bp.optString("name"));
            o.put("type", 1).put("serviceState", 0).put("streamState", 0).put("bpId", bp.optInt("id"))
                    .put("bpName", bp.optString("name")).put("blName", bp.optString("name"))
                    .put("blImage", bp.optString("image")).put("blWish", q.str("wish").trim())
                    .put("time", p.optString("time")).put("buddhistName", temple.optString("name"))
                    .put("buddhistAddress", temple.optString("address"))
                    .put("name", q.str("name").trim()).put("sex", q.num("sex", 0))
                    .put("birthType", q.num("bt", 0)).put("birthDate", q.str("bd"))
                    .put("birthHour", Math.max(1, Math.min(12, q.num("bh", 1))))
                    .put("areaCode", mobile[0]).put("mobile", mobile[1]);
            return ok("下单成功", o.optString("orderNo"));
        });
        s.routes.put("bp/payWay", q -> payKind(st, q, "bp", "佛堂服务", 2, "支付成功"));

        // ---- service orders ----
        s.routes.put("os/page", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int state = q.num("state", -1);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : st.mine("order", u.id)) {
                if (!o.optString("kind").equals("service") && !o.optString("kind").equals("bp")) continue;
                if (state >= 0 && o.optInt("state") != state) continue;
                out.add(new JSONObject(o.toString()).put("count", o.optDouble("price")));
            }
            return ok("获取成功", StubServer.page(out, q));
        });

        s.routes.put("os/cancel", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = serviceOrder(st, u, q.num("orderId", 0));
            if (o == null) return fail("订单不存在");
            int state = o.optInt("state");
            if (state == 0 || state == 1 || state == 3) {
                o.put("state", 8);
                return ok("取消成功", null);
            }
            if (state != 2) return fail("该订单不能取消");
            String now = Store.now(), start = o.optString("osStartTime");
            if (!start.isEmpty() && now.compareTo(start) >= 0 && now.compareTo(o.optString("osEndTime")) <= 0)
                return StubServer.reply(3, "服务已开始", null);
            // A wallet-paid booking is refunded; within 48 hours of its start 20% of the fee is kept.
            double back = o.optDouble("price");
            try {
                long h = java.time.Duration.between(java.time.LocalDateTime.parse(start.replace(' ', 'T')),
                        java.time.LocalDateTime.now()).abs().toHours();
                if (h < 48) back = Math.round(back * 80) / 100.0;
            } catch (java.time.format.DateTimeParseException ignored) {
                // no start time (temple services): the whole fee
            }
            if (back > 0 && o.optInt("payType") != 4)
                WalletApi.credit(st, u, o.optInt("payType") == 3 ? 1 : 0, back, "取消订单退款 " + o.optString("orderNo"));
            o.put("state", 8);
            return ok("取消成功", null);
        });
        s.routes.put("os/result", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = serviceOrder(st, u, q.num("orderId", 0));
            if (o == null) return fail("订单不存在");
            if (o.optString("serveResult").isEmpty()) return fail("结果尚未编辑，请耐心等待");
            JSONArray goods = new JSONArray();
            JSONArray ids = o.optJSONArray("resultGoods");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject g = st.find("goods", "id", ids.optInt(i));
                if (g != null) goods.put(ShopApi.goodsItem(st, g));
            }
            JSONArray gifts = new JSONArray();
            if (o.optJSONObject("gift") != null) gifts.put(o.optJSONObject("gift"));
            boolean temple = o.optString("kind").equals("bp");
            return ok("获取成功", new JSONObject().put("type", temple ? 0 : o.optInt("type"))
                    .put("serveResult", o.optString("serveResult")).put("resultTime", o.optString("resultTime"))
                    .put("serveImg", o.optString("blImage")).put("detailImg", o.optString("osImage"))
                    .put("serveName", o.optString("blName")).put("buddhistName", o.optString("buddhistName"))
                    .put("buddhistAddress", o.optString("buddhistAddress")).put("voiceLength", 0).put("resultVoice", "")
                    .put("resultImg1", "").put("resultImg2", "").put("resultImg3", "")
                    .put("goodsList", goods).put("gifts", gifts)
                    .put("evaluate", o.optJSONObject("evaluate") == null ? new JSONObject() : o.optJSONObject("evaluate")));
        });
        s.routes.put("service/evaluate", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = null;
            for (JSONObject r : st.mine("order", u.id))
                if (r.optString("kind").equals("service") && r.optInt("osId") == q.num("orderServiceId", 0)) o = r;
            if (o == null) return fail("订单不存在");
            if (o.optInt("state") != 5) return fail("服务尚未完成");
            if (o.optInt("serviceState") == 5) return fail("您已评价过了");
            int star = q.num("star", 0);
            if (star < 1 || star > 5) return fail("请选择评分");
            o.put("evaluate", new JSONObject().put("star", star).put("suggest", q.str("suggest"))
                    .put("createTime", Store.now())).put("serviceState", 5);
            return ok("评价成功", null);
        });

        // ---- feng-shui, rename and lucky-day forms ----
        for (int i = 0; i < ASKS.length; i++) {
            final String ask = ASKS[i], askName = ASK_NAMES[i];
            s.routes.put("wantask/" + ask + "/detail", q -> ok("获取成功", st.catalog.optJSONObject("wantask").optJSONObject(ask)));
            s.routes.put("wantask/" + ask + "/pageOrder", q -> {
                Store.User u = st.bySession(q.str("sessionId"));
                if (u == null) return notLoggedIn();
                List<JSONObject> out = new ArrayList<>();
                // Drafts not yet paid are no service record.
                for (JSONObject o : st.mine("order", u.id))
                    if (o.optString("kind").equals(ask) && o.optInt("state") != 0)
                        out.add(new JSONObject().put("id", o.optInt("id")).put("name", recordName(askName, o))
                                .put("createTime", o.optString("createTime")).put("state", o.optInt("state")));
                return ok("获取成功", StubServer.page(out, q));
            });
            s.routes.put("wantask/" + ask + "/detailOrder", q -> {
                Store.User u = st.bySession(q.str("sessionId"));
                if (u == null) return notLoggedIn();
                JSONObject o = st.mine("order", u.id, q.num("id", 0));
                if (o == null || !o.optString("kind").equals(ask)) return fail("非法操作");
                return ok("获取成功", new JSONObject(o.toString()).put("name", recordName(askName, o)));
            });
        }
        s.routes.put("wantask/fengshui/example", q -> ok("获取成功", st.list("fengshuiExamples")));
        s.routes.put("wantask/fengshui/createOrder", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int genre = q.num("genre", -1);
            if (genre != 0 && genre != 1) return fail("请选择风水服务方式");
            if (q.str("address").trim().isEmpty()) return fail("详细地址不能为空");
            if (genre == 0 && q.files.isEmpty()) return fail("图观风水必须选择至少一张图片");
            if (genre == 0 && new JSONArray(q.str("member").isEmpty() ? "[]" : q.str("member")).length() == 0)
                return fail("请填写成员资料");
            if (genre == 1 && (q.str("contactName").trim().isEmpty() || q.str("contactMobile").isEmpty()))
                return fail("请填写联系人");
            int payType = q.num("payType", -1);
            // An on-site visit is booked first and priced by the master later: it goes through free (4).
            if (payType == 4 && genre != 1) return fail("支付方式错误");
            double price = st.catalog.optJSONObject("wantask").optJSONObject("fengshui").optDouble("price");
            JSONObject o = WalletApi.newOrder(st, u, "fengshui", genre == 1 ? 0 : price, q.num("item", 0) == 1 ? "公司" : "住宅");
            form(o, q, "genre", "item", "address", "remark", "member", "contactName");
            if (genre == 1) {
                String[] m = Store.splitMobile(q.str("contactMobile"));
                o.put("areaCode", m[0]).put("contactMobile", m[1]);
            }
            StringBuilder imgs = new StringBuilder();
            for (Map.Entry<String, byte[]> f : new java.util.TreeMap<>(q.files).entrySet()) {
                String path = "/upload/fengshui/" + o.optInt("id") + "_" + f.getKey() + ".jpg";
                st.files.put(path, f.getValue());
                imgs.append(imgs.length() == 0 ? "" : ",").append(path);
            }
            o.put("imgs", imgs.toString()).put("result", "").put("goodsList", new JSONArray());
            return create(st, u, o, q, "风水服务");
        });
        s.routes.put("wyww/rename", q -> draft(st, q, "rename", q.num("genre", 0) == 1 ? "公司" : "个人",
                "genre", "item", "remark", "oldName", "sex", "birthday", "origin", "fatherName", "fatherZodiac",
                "motherName", "motherZodiac", "likeName", "avoidName", "genealogyName", "otherName", "businessHead",
                "operation", "legalName", "member"));
        s.routes.put("wyww/jiri", q -> draft(st, q, "jiri", JIRI_ITEMS[Math.max(0, Math.min(7, q.num("item", 0)))],
                "item", "month", "day", "remark", "owner", "husband", "wife", "member", "address", "birthday"));
        s.routes.put("wantask/rename/createOrder", q -> payOrForm(st, q, "rename", "wyww/rename", s));
        s.routes.put("wantask/jiri/createOrder", q -> payOrForm(st, q, "jiri", "wyww/jiri", s));
    }

    private static final String[] JIRI_ITEMS = {"动土", "领证", "搬家", "开业", "开市", "结婚", "安神", "安床"};

    // ---- helpers ----

    /** MasterItem as the lists read it, with the follow state of the user (null: not following). */
    private static JSONObject masterItem(Store st, Store.User u, JSONObject m) throws Exception {
        int uid = m.optInt("userId");
        JSONArray names = new JSONArray();
        JSONArray ids = m.optJSONArray("services");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject sv = st.find("services", "id", ids.optInt(i));
            if (sv != null) names.put(new JSONObject().put("id", sv.optInt("id")).put("name", sv.optString("name")));
        }
        return new JSONObject().put("userId", uid).put("head", m.optString("head")).put("name", m.optString("name"))
                .put("title", m.optString("title")).put("onLine", m.optInt("onLine")).put("level", m.optInt("level"))
                .put("serviceList", names)
                .put("isCare", u != null && st.setOf(st.follows, u.id).contains(uid) ? 1 : 0);
    }

    /** The ratings users gave the master, newest first: of his bookings (type 1) and of his asks (type 0). */
    private static JSONArray ratings(Store st, int mUid) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String kind : new String[]{"order", "ask"})
            for (JSONObject r : st.rows(kind).values()) {
                JSONObject e = r.optJSONObject(kind.equals("ask") ? "oaEvaluate" : "evaluate");
                Store.User by = st.users.get(r.optInt("userId"));
                if (e != null && by != null && r.optInt("mUserId") == mUid)
                    out.add(new JSONObject(e.toString()).put("type", kind.equals("ask") ? 0 : 1)
                            .put("head", by.head).put("nick", by.shownName()));
            }
        out.sort(java.util.Comparator.comparing((JSONObject e) -> e.optString("createTime")).reversed());
        return new JSONArray(out);
    }

    private static List<JSONObject> mastersOf(Store st, int serviceId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject m : st.items("masters")) {
            JSONArray ids = m.optJSONArray("services");
            for (int i = 0; ids != null && i < ids.length(); i++) if (ids.optInt(i) == serviceId) out.add(m);
        }
        return out;
    }

    /** Puts a service's price, discount and type (0 full price, 1 discounted) on an item. */
    private static JSONObject price(JSONObject sv, JSONObject into) throws Exception {
        double price = sv.optDouble("price", 0), discount = sv.optDouble("discount", 0);
        boolean cut = discount > 0 && discount < price;
        return into.put("price", cut ? discount : price).put("discount", discount).put("type", cut ? 1 : 0)
                .put("fullPrice", price);
    }

    /** "yyyy-MM-dd" (zero-padded or not, a trailing "-" allowed) as a padded date, or null. */
    private static String day(String s) {
        String[] p = s.replaceAll("-+$", "").split("-");
        try {
            return LocalDate.of(Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()), Integer.parseInt(p[2].trim())).toString();
        } catch (Exception e) {
            return null;
        }
    }

    /** A form-service record's name (服务项目), the same in its list and its detail. */
    private static String recordName(String askName, JSONObject o) {
        return askName + " " + o.optString("ref");
    }

    /** Whether the slot of the day (yyyy-MM-dd) has begun. */
    private static boolean begun(String day, JSONObject trip) {
        return LocalDateTime.parse(day + "T" + trip.optString("startTime")).isBefore(LocalDateTime.now());
    }

    /** The user's booking or temple service order by its id, or null. */
    private static JSONObject serviceOrder(Store st, Store.User u, int id) {
        JSONObject o = st.mine("order", u.id, id);
        return o != null && (o.optString("kind").equals("service") || o.optString("kind").equals("bp")) ? o : null;
    }

    /** Whether a paid or pending booking holds the master's slot on the day (cancelled ones free it). */
    private static boolean booked(Store st, int mUid, String day, int tripId) {
        for (JSONObject o : st.rows("order").values())
            if (o.optString("kind").equals("service") && o.optInt("mUserId") == mUid && o.optString("day").equals(day)
                    && o.optInt("tripId") == tripId && o.optInt("state") != 8) return true;
        return false;
    }

    private static void form(JSONObject o, StubServer.Req q, String... keys) throws Exception {
        for (String k : keys) if (q.has(k)) o.put(k, q.str(k));
    }

    /** Pays an order of a kind by orderNo (cashier or confirm screen): code 1 when paid, else the envelope. */
    private static JSONObject payKind(Store st, StubServer.Req q, String kind, String what, int paidState, String desc)
            throws Exception {
        Store.User u = st.bySession(q.str("sessionId"));
        if (u == null) return notLoggedIn();
        JSONObject o = WalletApi.order(st, u, q.str("orderNo"));
        if (o == null || !o.optString("kind").equals(kind)) return fail("订单不存在");
        JSONObject out = WalletApi.payOrder(st, u, o, q, what + " " + o.optString("ref"), paidState);
        return out != null ? out : ok(desc, null);
    }

    /** A new form order paid at once by its payType (fengshui): 4 is free, state 1 awaits the master. */
    private static JSONObject create(Store st, Store.User u, JSONObject o, StubServer.Req q, String what) throws Exception {
        JSONObject out = o.optDouble("price") == 0 && q.num("payType", -1) == 4 ? null
                : WalletApi.payOrder(st, u, o, q, what, 1);
        if (out != null) {
            // A refused wallet payment leaves no order behind; an online one stays unpaid.
            if (out.optInt("code") != 1) st.rows("order").remove(o.optInt("id"));
            return out;
        }
        o.put("state", 1);
        return ok("提交成功", null);
    }

    /** A draft (unpaid) rename or lucky-day order from the form: success is code 0 with the order number. */
    private static JSONObject draft(Store st, StubServer.Req q, String kind, String ref, String... keys) throws Exception {
        Store.User u = st.bySession(q.str("sessionId"));
        if (u == null) return notLoggedIn();
        if (kind.equals("jiri") && (q.num("month", 0) < 1 || q.num("month", 0) > 12)) return reply(6, "请选择月份", null);
        double price = st.catalog.optJSONObject("wantask").optJSONObject(kind).optDouble("price");
        JSONObject o = WalletApi.newOrder(st, u, kind, price, ref);
        form(o, q, keys);
        o.put("result", "").put("goodsList", new JSONArray());
        return reply(0, "提交成功", o.optString("orderNo"));
    }

    /** wantask/{rename|jiri}/createOrder: pays a draft by orderNo, or takes the whole form and pays it at once. */
    private static JSONObject payOrForm(Store st, StubServer.Req q, String kind, String draftRoute, StubServer s)
            throws Exception {
        Store.User u = st.bySession(q.str("sessionId"));
        if (u == null) return notLoggedIn();
        String name = kind.equals("rename") ? "改名命名" : "择吉日";
        if (!q.has("orderNo")) {
            JSONObject d = s.routes.get(draftRoute).handle(q);
            if (d.optInt("code") != 0) return d;
            q.p.put("orderNo", d.optString("data"));
        }
        JSONObject o = WalletApi.order(st, u, q.str("orderNo"));
        if (o == null || !o.optString("kind").equals(kind)) return fail("订单不存在");
        JSONObject out = WalletApi.payOrder(st, u, o, q, name + " " + o.optString("ref"), 1);
        return out != null ? out : ok("支付成功", null);
    }
}
