package stubserver;

// Stand-in for the backend's lamps, wishes and prayer altar: lamps lit with a wish for a term paid
// from the wallet ("lampOn" rows), blessings from others, the wish square, hall lamps applied for by
// sign-in or by enough blessings ("bl" rows), temple service details, and the immortals a user
// enshrines ("immortal" rows, iiId = 1000 + row id so it never clashes with a catalogue id) with
// the offerings bought ("offeringOwned" rows) and placed before them.

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.reply;

final class LampApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private LampApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.routes.put("lamp/list", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject l : st.items("lamps")) {
                int n = 0;
                for (JSONObject o : st.rows("lampOn").values()) if (o.optInt("lampId") == l.optInt("id")) n++;
                out.put(new JSONObject(l.toString()).put("number", n));
            }
            return ok("获取成功", out);
        });
        s.routes.put("lamp/payType", q -> ok("获取成功", st.list("lampTerms")));
        s.routes.put("bp/detail", q -> {
            JSONObject b = st.find("templeServices", "id", q.num("id", 0));
            return b == null ? fail("服务不存在") : ok("获取成功", b);
        });
        s.routes.put("lamp/buy", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject lamp = st.find("lamps", "id", q.num("lampId", 0));
            JSONObject term = st.find("lampTerms", "id", q.num("lp", 0));
            if (lamp == null) return fail("灯不存在");
            if (term == null) return fail("请选择供灯期限");
            if (q.str("wish").trim().isEmpty()) return fail("请填写心愿");
            JSONObject bad = WalletApi.pay(st, u, term.optInt("priceType") == 0 ? 2 : 3, term.optDouble("price"),
                    q.str("payPwd"), true, "点灯 " + lamp.optString("name"));
            if (bad != null) return bad;
            String[] m = Store.splitMobile(q.has("mobile") ? q.str("mobile") : u.mAreaCode + "-" + u.mobile);
            LocalDateTime now = LocalDateTime.now().withNano(0);
            st.add("lampOn", new JSONObject().put("userId", u.id).put("lampId", lamp.optInt("id"))
                    .put("wish", q.str("wish").trim()).put("name", q.str("name").isEmpty() ? u.shownName() : q.str("name"))
                    .put("sex", q.has("sex") ? q.num("sex", 0) : u.sex)
                    .put("birthDate", q.has("bd") ? q.str("bd") : u.birthDate)
                    .put("birthHour", q.num("bh", u.birthHour > 0 ? u.birthHour : 1))
                    .put("birthType", q.has("bt") ? q.num("bt", 0) : u.birthType)
                    .put("areaCode", m[0]).put("mobile", m[1]).put("io", q.num("io", 0)).put("isReach", 0)
                    .put("createTime", now.format(TIME)).put("endTime", now.plusDays(term.optInt("day")).format(TIME)));
            return ok("点灯成功", null);
        });
        s.routes.put("lamp/myLampOn", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : st.mine("lampOn", u.id))
                if (o.optInt("isReach") == q.num("ir", 0)) out.add(item(st, u, o));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("lamp/get", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = st.mine("lampOn", u.id, q.num("lampOnId", 0));
            if (o == null) return fail("灯不存在");
            JSONObject lamp = st.find("lamps", "id", o.optInt("lampId"));
            JSONObject bl = hallLamp(st, o.optInt("id"));
            return ok("获取成功", new JSONObject(o.toString()).put("lampImage", lamp.optString("image"))
                    .put("lampName", lamp.optString("name")).put("pastNum", pastNum(o))
                    .put("blessNum", st.setOf(st.cliffords, o.optInt("id")).size())
                    .put("n", blessNeed(st)).put("onState", bl == null ? 0 : 1)
                    .put("buddhistLamp", bl == null ? JSONObject.NULL : bl));
        });
        s.routes.put("lamp/delete", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = st.mine("lampOn", u.id, q.num("lampOnId", 0));
            if (o == null) return fail("灯不存在");
            st.rows("lampOn").remove(o.optInt("id"));
            return ok("删除成功", null);
        });
        s.routes.put("lamp/reach", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = st.mine("lampOn", u.id, q.num("lampOnId", 0));
            if (o == null) return fail("灯不存在");
            o.put("isReach", 1);
            return ok("恭喜您心愿达成", null);
        });
        s.routes.put("lamp/renew", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            boolean square = !q.has("loId");
            JSONObject o = st.mine("lampOn", u.id, square ? q.num("lampOnId", 0) : q.num("loId", 0));
            JSONObject term = st.find("lampTerms", "id", q.num("lp", 0));
            if (o == null) return reply(6, "灯不存在", null);
            if (term == null) return reply(6, "请选择续灯期限", null);
            JSONObject bad = WalletApi.pay(st, u, term.optInt("priceType") == 0 ? 2 : 3, term.optDouble("price"),
                    q.str("payPwd"), q.has("payPwd"), "续灯");
            // The wish square shows the recharge dialog on code 0.
            if (bad != null) return square && bad.optInt("code") == 4 ? reply(0, bad.optString("desc"), null) : bad;
            LocalDateTime end = LocalDateTime.parse(o.optString("endTime"), TIME);
            if (end.isBefore(LocalDateTime.now())) end = LocalDateTime.now().withNano(0);
            o.put("endTime", end.plusDays(term.optInt("day")).format(TIME));
            return ok("续灯成功", null);
        });
        s.routes.put("lamp/pageSquare", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            // The search sends the 许愿id that each row shows: the wish's own id (lampOnId).
            int lampOnId = q.num("id", 0);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : st.rows("lampOn").values())
                if (o.optInt("io") == 0 && (lampOnId == 0 || o.optInt("id") == lampOnId)) out.add(0, item(st, u, o));
            if (q.num("type", 0) == 1) out.sort((a, b) -> b.optInt("blessNum") - a.optInt("blessNum"));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("lamp/clifford", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = st.rows("lampOn").get(q.num("lampOnId", 0));
            if (o == null || (o.optInt("io") != 0 && o.optInt("userId") != u.id)) return fail("心愿不存在");
            if (!st.setOf(st.cliffords, o.optInt("id")).add(u.id)) return fail("您已祝福过该心愿");
            return ok("祝福成功", null);
        });

        // ---- hall lamps ----
        s.routes.put("bl/saveBySign", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            if (DailyApi.appliedThisMonth(st, u)) return fail("您当月已提交过申请");
            JSONObject isSign = s.routes.get("sign/isSign").handle(q).optJSONObject("data");
            if (isSign == null || isSign.optInt("isCanOn") == 0) return fail("您的连续签到次数未达标，暂时无法申请");
            return saveHall(st, u, q, 1, 0);
        });
        s.routes.put("bl/saveByLamp", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = st.mine("lampOn", u.id, q.num("loId", 0));
            if (o == null) return fail("灯不存在");
            if (hallLamp(st, o.optInt("id")) != null) return fail("该心愿已申请过佛堂点灯");
            if (st.setOf(st.cliffords, o.optInt("id")).size() < blessNeed(st)) return fail("祝福数未达到申请条件");
            return saveHall(st, u, q, 0, o.optInt("id"));
        });
        s.routes.put("bl/mySignLamp", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            return ok("获取成功", StubServer.page(st.mine("bl", u.id), q));
        });

        // ---- prayer altar ----
        s.routes.put("immortal/page", q -> {
            int church = q.num("church", 0);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject i : st.items("immortals"))
                if (i.optInt("church") == church)
                    out.add(new JSONObject().put("id", i.optInt("id")).put("name", i.optString("name"))
                            .put("image", i.optString("image")));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("immortal/get", q -> {
            int id = q.num("id", 0);
            if (id > 1000) {
                Store.User u = st.bySession(q.str("sessionId"));
                JSONObject mine = u == null ? null : st.mine("immortal", u.id, id - 1000);
                if (mine != null) id = mine.optInt("immortalId");
            }
            JSONObject i = st.find("immortals", "id", id);
            return i == null ? fail("仙家不存在") : ok("获取成功", i);
        });
        s.routes.put("immortal/save", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject i = st.find("immortals", "id", q.num("immortalId", 0));
            if (i == null) return fail("仙家不存在");
            if (q.str("desire").trim().isEmpty()) return fail("请填写心愿");
            for (JSONObject m : st.mine("immortal", u.id))
                if (m.optInt("state") == 0 && m.optInt("immortalId") == i.optInt("id")) return fail("该仙家已在您的供台上");
            // The screen sends no pay password: the charge needs one set, but none is compared.
            JSONObject bad = WalletApi.pay(st, u, 2, i.optDouble("price"), "", false, "请仙 " + i.optString("name"));
            if (bad != null) return bad;
            st.add("immortal", new JSONObject().put("userId", u.id).put("immortalId", i.optInt("id"))
                    .put("desire", q.str("desire").trim()).put("state", 0).put("createTime", Store.now()));
            return ok("请仙成功", null);
        });
        s.routes.put("immortal/listMy", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONArray out = new JSONArray();
            for (JSONObject m : st.mine("immortal", u.id)) if (m.optInt("state") == 0) out.put(myImmortal(st, m));
            return ok("获取成功", out);
        });
        s.routes.put("immortal/pageMy", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : st.mine("immortal", u.id))
                if (m.optInt("state") == q.num("state", 0)) out.add(myImmortal(st, m));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("immortal/send", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject m = st.mine("immortal", u.id, q.num("iiId", 0) - 1000);
            if (m == null || m.optInt("state") != 0) return fail("仙家不在供台上");
            m.put("state", 1).put("num", days(m.optString("createTime")));
            return ok("已恭送仙家", null);
        });
        // Offerings: vase 1, dish 2, censer 3, cup 4. A paid one is bought into the user's stock
        // ("offeringOwned" rows) and each placing on an immortal takes one from it.
        s.routes.put("immortal/offering", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : st.items("offerings"))
                if (o.optInt("type") == q.num("type", 0)) {
                    JSONObject own = u == null ? null : owned(st, u, o.optInt("id"));
                    out.add(new JSONObject(o.toString()).put("myNum", own == null ? 0 : own.optInt("num")));
                }
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("immortal/buy", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject o = st.find("offerings", "id", q.num("id", 0));
            if (o == null) return fail("供品不存在");
            JSONObject bad = WalletApi.pay(st, u, 2, o.optDouble("price"), q.str("payPwd"), true, "供品 " + o.optString("name"));
            if (bad != null) return bad;
            JSONObject own = owned(st, u, o.optInt("id"));
            int n = Math.max(1, o.optInt("num"));
            if (own == null) st.add("offeringOwned", new JSONObject().put("userId", u.id).put("offeringId", o.optInt("id")).put("num", n));
            else own.put("num", own.optInt("num") + n);
            return ok("购买成功", null);
        });
        s.routes.put("immortal/replace", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject m = st.mine("immortal", u.id, q.num("iiId", 0) - 1000);
            if (m == null || m.optInt("state") != 0) return fail("仙家不在供台上");
            JSONObject o = st.find("offerings", "id", q.num("id", 0));
            if (o == null) return fail("供品不存在");
            if (o.optDouble("price") > 0) {
                JSONObject own = owned(st, u, o.optInt("id"));
                if (own == null || own.optInt("num") < 1) return fail("请先购买该供品");
                own.put("num", own.optInt("num") - 1);
            }
            JSONObject uses = m.optJSONObject("uses");
            if (uses == null) m.put("uses", uses = new JSONObject());
            uses.put(String.valueOf(o.optInt("type")), o.optInt("id"));
            return ok("供奉成功", null);
        });
        s.routes.put("immortal/cliffordLog", q -> {
            JSONArray out = new JSONArray();
            List<JSONObject> all = new ArrayList<>(st.rows("immortal").values());
            for (int k = all.size() - 1; k >= 0 && out.length() < 20; k--) {
                JSONObject m = all.get(k);
                Store.User who = st.users.get(m.optInt("userId"));
                JSONObject i = st.find("immortals", "id", m.optInt("immortalId"));
                if (who != null && i != null)
                    out.put(new JSONObject().put("content", who.shownName() + " 请" + i.optString("name") + "祈福"));
            }
            return ok("获取成功", out);
        });
    }

    /** A lamp-on as the lists show it. */
    private static JSONObject item(Store st, Store.User u, JSONObject o) throws Exception {
        JSONObject lamp = st.find("lamps", "id", o.optInt("lampId"));
        int id = o.optInt("id");
        boolean lit = LocalDateTime.parse(o.optString("endTime"), TIME).isAfter(LocalDateTime.now());
        return new JSONObject().put("lampOnId", id).put("lampId", lamp.optInt("id")).put("image", lamp.optString("image"))
                .put("lampImage", lamp.optString("image")).put("lName", lamp.optString("name"))
                .put("createTime", o.optString("createTime")).put("pastNum", pastNum(o))
                .put("pName", o.optString("name")).put("sex", o.optInt("sex")).put("wish", o.optString("wish"))
                .put("blessNum", st.setOf(st.cliffords, id).size()).put("state", lit ? 1 : 2)
                .put("hadClifford", u != null && st.setOf(st.cliffords, id).contains(u.id));
    }

    private static int pastNum(JSONObject o) {
        return days(o.optString("createTime"));
    }

    /** Days since a time, counting the first day. */
    private static int days(String time) {
        return (int) ChronoUnit.DAYS.between(LocalDate.parse(time.substring(0, 10)), LocalDate.now()) + 1;
    }

    private static int blessNeed(Store st) {
        JSONObject r = st.catalog.optJSONObject("sign");
        return r == null ? 10 : r.optInt("blessNeed", 10);
    }

    private static JSONObject hallLamp(Store st, int lampOnId) {
        for (JSONObject b : st.rows("bl").values()) if (lampOnId > 0 && b.optInt("lampOnId") == lampOnId) return b;
        return null;
    }

    private static JSONObject saveHall(Store st, Store.User u, StubServer.Req q, int bySign, int lampOnId)
            throws Exception {
        if (q.str("name").trim().isEmpty()) return fail("请填写供灯人姓名");
        if (q.str("wish").trim().isEmpty()) return fail("请填写心愿");
        JSONObject hall = st.find("templeServices", "id", 1);
        String[] m = Store.splitMobile(q.str("mobile"));
        st.add("bl", new JSONObject().put("userId", u.id).put("bySign", bySign).put("lampOnId", lampOnId)
                .put("blImage", hall == null ? "" : hall.optString("image")).put("name", q.str("name").trim())
                .put("wish", q.str("wish").trim()).put("sex", q.num("sex", 0)).put("birthDate", q.str("bd"))
                .put("birthHour", q.num("bh", 1)).put("birthType", q.num("bt", 0)).put("areaCode", m[0])
                .put("mobile", m[1]).put("createTime", Store.now()).put("state", 1).put("serveImg", "")
                .put("serveResult", "").put("lightTime", ""));
        return ok("申请成功，请等待佛堂点灯", null);
    }

    private static JSONObject myImmortal(Store st, JSONObject m) throws Exception {
        JSONObject i = st.find("immortals", "id", m.optInt("immortalId"));
        return new JSONObject().put("iiId", 1000 + m.optInt("id")).put("immortalId", i.optInt("id"))
                .put("name", i.optString("name")).put("image", i.optString("image")).put("church", i.optInt("church"))
                .put("brief", i.optString("brief")).put("desire", m.optString("desire"))
                .put("createTime", m.optString("createTime")).put("state", m.optInt("state"))
                .put("num", m.optInt("state") == 0 ? days(m.optString("createTime")) : m.optInt("num"))
                .put("offeringUses", uses(st, m));
    }

    /** The offerings standing before a user's immortal, one per type. */
    private static JSONArray uses(Store st, JSONObject m) throws Exception {
        JSONArray out = new JSONArray();
        JSONObject uses = m.optJSONObject("uses");
        for (String type : uses == null ? new java.util.TreeSet<String>() : new java.util.TreeSet<>(uses.keySet())) {
            JSONObject o = st.find("offerings", "id", uses.optInt(type));
            if (o != null)
                out.put(new JSONObject().put("id", o.optInt("id")).put("name", o.optString("name"))
                        .put("image", o.optString("image")).put("offeringType", o.optInt("type")));
        }
        return out;
    }

    private static JSONObject owned(Store st, Store.User u, int offeringId) {
        for (JSONObject r : st.mine("offeringOwned", u.id)) if (r.optInt("offeringId") == offeringId) return r;
        return null;
    }
}
