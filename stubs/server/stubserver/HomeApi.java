package stubserver;

// Stand-in for the backend's home page and daily screens: banners, masters, services, the temple,
// articles, dictionary texts, the daily speech and the daily fortune, computed from the catalogue
// and from what the requests stored (follows, likes, comments, the user's birth data).

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;

final class HomeApi {

    private HomeApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.routes.put("ads/list", q -> ok("获取成功", st.list("ads")));
        s.routes.put("service/list", q -> {
            JSONArray out = new JSONArray();
            for (JSONObject o : st.items("services"))
                out.put(new JSONObject().put("id", o.optInt("id")).put("name", o.optString("name"))
                        .put("image", o.optString("image")).put("intro", o.optString("intro")));
            return ok("获取成功", out);
        });
        s.routes.put("service/getIndexService", q -> {
            JSONObject out = new JSONObject();
            for (JSONObject o : st.items("services"))
                if (!o.optString("index").isEmpty())
                    out.put(o.optString("index"), new JSONObject().put("id", o.optInt("id"))
                            .put("name", o.optString("name")).put("intro", o.optString("intro")));
            return ok("获取成功", out);
        });
        s.routes.put("master/page", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            int serviceId = q.num("serviceId", 0);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject m : st.items("masters")) {
                JSONArray ids = m.optJSONArray("services");
                JSONArray names = new JSONArray();
                boolean offers = serviceId == 0;
                for (int i = 0; ids != null && i < ids.length(); i++) {
                    JSONObject sv = st.find("services", "id", ids.optInt(i));
                    if (sv != null) names.put(new JSONObject().put("id", sv.optInt("id")).put("name", sv.optString("name")));
                    offers |= ids.optInt(i) == serviceId;
                }
                if (!offers) continue;
                int uid = m.optInt("userId");
                out.add(new JSONObject().put("userId", uid).put("head", m.optString("head"))
                        .put("name", m.optString("name")).put("title", m.optString("title"))
                        .put("onLine", m.optInt("onLine")).put("level", m.optInt("level"))
                        .put("serviceList", names)
                        .put("isCare", u != null && st.setOf(st.follows, u.id).contains(uid) ? 1 : 0));
            }
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("buddhist/get", q -> {
            JSONObject b = new JSONObject(st.catalog.optJSONObject("buddhist").toString());
            JSONArray list = new JSONArray();
            for (JSONObject t : st.items("templeServices"))
                list.put(new JSONObject().put("id", t.optInt("id")).put("name", t.optString("name"))
                        .put("image", t.optString("image")));
            return ok("获取成功", b.put("list", list));
        });
        s.routes.put("ifm/page", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            int label = q.num("labelId", 0);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject a : st.items("articles")) {
                if (label != 0 && a.optInt("labelId") != label) continue;
                int id = a.optInt("id");
                Set<Integer> zans = st.setOf(st.ifmZans, id);
                out.add(new JSONObject().put("id", id).put("display", a.optInt("display"))
                        .put("image", a.optString("image")).put("title", a.optString("title"))
                        .put("createTime", a.optString("createTime")).put("labelId", a.optInt("labelId"))
                        .put("zanNum", zans.size())
                        .put("commentNum", st.ifmComments.getOrDefault(id, List.of()).size())
                        .put("isZan", u != null && zans.contains(u.id)));
            }
            out.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("dictonary/get", q -> {
            String html = st.catalog.optJSONObject("dictionary").optString(q.str("name"), null);
            return html == null ? fail("没有该说明: " + q.str("name")) : ok("获取成功", html);
        });
        s.routes.put("speech/get", q -> {
            JSONArray all = st.list("speeches");
            if (all.length() == 0) return fail("暂无内容");
            return ok("获取成功", all.optJSONObject(LocalDate.now().getDayOfYear() % all.length()));
        });
        s.routes.put("user/everyDay", q -> {
            // Code 0 is "no fortune" here: "不存在" for an unknown user, else an incomplete profile.
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return fail("用户不存在");
            if (u.birthDate.isEmpty() || u.birthHour < 1) return fail("请完善出生日期和时辰");
            return ok("获取成功", fortune(st, u, LocalDate.now()));
        });
    }

    /** The day's fortune from the user's birth data and the date: 1..5 stars per aspect and texts. */
    static JSONObject fortune(Store st, Store.User u, LocalDate day) throws Exception {
        long seed = (u.birthDate + "|" + u.birthType + "|" + u.birthHour + "|" + day).hashCode() & 0xffffffffL;
        JSONObject f = st.catalog.optJSONObject("fortune");
        String[] aspects = {"caiyun", "jiankang", "shiye", "ganqing"}; // lamp aspects 1 money, 2 health, 3 work, 4 love
        JSONObject out = new JSONObject();
        int weakest = 0, least = 6;
        for (int i = 0; i < aspects.length; i++) {
            int stars = 1 + (int) ((seed >> (i * 3)) % 5);
            out.put(aspects[i], stars);
            JSONArray texts = f.optJSONObject("texts").optJSONArray(aspects[i]);
            out.put(aspects[i] + "R", texts.optString(stars - 1));
            if (stars < least) {
                least = stars;
                weakest = i + 1;
            }
        }
        String lamp = "";
        for (JSONObject l : st.items("lamps")) if (l.optInt("aspect") == weakest) lamp = l.optString("name");
        return out.put("dengR", lamp).put("shuzi", String.valueOf(1 + seed % 9))
                .put("yanse", pick(f, "colours", seed >> 12)).put("shiwu", pick(f, "foods", seed >> 15))
                .put("fangwei", pick(f, "directions", seed >> 18)).put("didian", pick(f, "places", seed >> 21));
    }

    private static String pick(JSONObject f, String key, long n) {
        JSONArray a = f.optJSONArray(key);
        return a == null || a.length() == 0 ? "" : a.optString((int) (n % a.length()));
    }
}
