package stubserver;

// Stand-in for the backend's activities (events): the list, the detail with who signed up,
// collecting, signing up ("actJoin" rows), my activities, and the check-in of a scanned event QR,
// which pays the activity's prize while its pool lasts ("actSign" rows). An activity is open
// (state 1) until its endTime; a check-in counts between its startTime and endTime.

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;

final class ActivityApi {

    private ActivityApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.routes.put("activity/page", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : st.items("activities")) out.add(item(st, a));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("activity/detail", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            JSONObject a = st.find("activities", "id", q.num("id", 0));
            if (a == null) return fail("活动不存在");
            JSONArray users = new JSONArray();
            boolean joined = false;
            for (JSONObject j : joins(st, a.optInt("id"))) {
                Store.User ju = st.users.get(j.optInt("userId"));
                users.put(new JSONObject().put("userId", j.optInt("userId")).put("head", ju == null ? "" : ju.head));
                joined |= u != null && j.optInt("userId") == u.id;
            }
            return ok("获取成功", item(st, a).put("remark", a.optString("remark")).put("content", a.optString("content"))
                    .put("createTime", a.optString("createTime")).put("JoinUsers", users).put("isJoin", joined)
                    .put("isCollect", u != null && st.setOf(st.actCollects, u.id).contains(a.optInt("id"))));
        });
        s.routes.put("activity/collect", q -> ShopApi.toggle(st, q, st.actCollects, "activities", q.num("activityId", 0)));
        s.routes.put("activity/join", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject a = st.find("activities", "id", q.num("activityId", 0));
            if (a == null) return fail("活动不存在");
            if (state(a) != 1) return fail("活动已结束");
            for (JSONObject j : joins(st, a.optInt("id"))) if (j.optInt("userId") == u.id) return fail("您已报名");
            String[] phone = Store.splitMobile(q.str("phone"));
            if (q.str("name").trim().isEmpty()) return fail("请输入姓名");
            if (phone[1].isEmpty()) return fail("请输入手机号");
            st.add("actJoin", new JSONObject().put("userId", u.id).put("activityId", a.optInt("id"))
                    .put("name", q.str("name").trim()).put("phone", phone[1]).put("createTime", Store.now()));
            return ok("报名成功", null);
        });
        s.routes.put("activity/myAct", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            // state 1: open (进行中), 2: ended (已结束)
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject j : st.mine("actJoin", u.id)) {
                JSONObject a = st.find("activities", "id", j.optInt("activityId"));
                if (a != null && (state(a) == 1) == (q.num("state", 1) == 1)) out.add(item(st, a));
            }
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("collect/pageAct", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            Set<Integer> mine = st.setOf(st.actCollects, u.id);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : st.items("activities")) if (mine.contains(a.optInt("id"))) out.add(item(st, a));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("gathering/scan", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject a = st.find("activities", "id", q.num("id", 0));
            if (a == null) return fail("无效的签到码");
            JSONObject out = new JSONObject().put("title", a.optString("name")).put("content", a.optString("content"))
                    .put("currency", a.optInt("currency")).put("gain", "");
            String now = Store.now();
            if (now.compareTo(a.optString("startTime")) < 0) return ok("签到未开始", out.put("state", 1));
            if (state(a) != 1) return ok("签到时间已过", out.put("state", 2));
            int prized = 0;
            for (JSONObject r : st.rows("actSign").values())
                if (r.optInt("activityId") == a.optInt("id")) {
                    if (r.optInt("userId") == u.id) return fail("您已签到过了");
                    if (r.optBoolean("gain")) prized++;
                }
            boolean gain = prized < a.optInt("pool");
            st.add("actSign", new JSONObject().put("userId", u.id).put("activityId", a.optInt("id"))
                    .put("gain", gain).put("createTime", now));
            if (!gain) return ok("签到成功", out.put("state", 3));
            WalletApi.credit(st, u, a.optInt("currency") == 0 ? 0 : 1, a.optDouble("gain"), "活动签到奖励：" + a.optString("name"));
            return ok("签到成功", out.put("state", 0).put("gain", a.optString("gain")));
        });
    }

    /** 1 while the activity has not ended, else 2. */
    private static int state(JSONObject a) {
        return Store.now().compareTo(a.optString("endTime")) <= 0 ? 1 : 2;
    }

    private static List<JSONObject> joins(Store st, int activityId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject j : st.rows("actJoin").values()) if (j.optInt("activityId") == activityId) out.add(j);
        return out;
    }

    /** A row of the activity lists. */
    private static JSONObject item(Store st, JSONObject a) throws Exception {
        return new JSONObject().put("id", a.optInt("id")).put("image", a.optString("image")).put("name", a.optString("name"))
                .put("count", joins(st, a.optInt("id")).size()).put("startTime", a.optString("startTime"))
                .put("endTime", a.optString("endTime")).put("state", state(a));
    }
}
