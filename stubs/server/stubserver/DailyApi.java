package stubserver;

// Stand-in for the backend's daily and personal-centre parts: the daily tab's ads in turn, sign-in (days
// stored per user, rewards and the free hall-lamp right computed from them), practice scores and ranking,
// notices with read marks, the help centre, surnames and their collection, and the unread count of
// answered questions.

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;

final class DailyApi {

    private DailyApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        // The ad slot shows the catalogue's daily ads in turn, the next one at each fetch (each start of the app).
        // An address of the catalogue names the host as {host}: the one the app asked, where the H5 pages are too.
        int[] turn = {0};
        s.routes.put("ad/getAd", q -> {
            JSONArray ads = st.list("dailyAds");
            return ads.length() == 0 ? fail("暂无广告") : ok("获取成功",
                    new JSONObject(ads.optJSONObject(turn[0]++ % ads.length()).toString().replace("{host}", q.host)));
        });

        // ---- sign-in ----
        s.routes.put("sign/isSign", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            TreeSet<LocalDate> days = signs(st, u);
            LocalDate today = LocalDate.now();
            boolean canOn = longestRunThisMonth(days) >= signRule(st).optInt("lampDays", 7) || appliedThisMonth(st, u);
            return ok("获取成功", new JSONObject().put("isSign", days.contains(today))
                    .put("signMonth", signMonth(days)).put("signAll", days.size()).put("isCanOn", canOn ? 1 : 0)
                    .put("isApply", canOn && !appliedThisMonth(st, u)));
        });
        s.routes.put("sign/signIn", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            TreeSet<LocalDate> days = signs(st, u);
            if (!days.add(LocalDate.now())) return fail("今日已签到");
            JSONObject rule = signRule(st);
            int coin = rule.optInt("coin");
            if (coin > 0) WalletApi.credit(st, u, 1, coin, "每日签到");
            addPractice(st, u, 1, "每日签到", rule.optInt("score"));
            return ok(coin > 0 ? "签到成功，获得" + coin + "青龙币" : "签到成功", null);
        });
        s.routes.put("sign/signDate", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int year = q.num("year", LocalDate.now().getYear()), month = q.num("month", LocalDate.now().getMonthValue());
            JSONArray out = new JSONArray();
            for (LocalDate d : signs(st, u))
                if (d.getYear() == year && d.getMonthValue() == month) out.put(d.getDayOfMonth());
            return ok("获取成功", out);
        });
        s.routes.put("sign/page", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                TreeSet<LocalDate> days = signs(st, u);
                if (days.isEmpty()) continue;
                out.add(new JSONObject().put("userId", u.id).put("head", u.head).put("name", u.shownName())
                        .put("sex", u.sex).put("signAll", days.size()).put("signMonth", signMonth(days))
                        .put("grade", grade(st, score(st, u)) + 1));
            }
            out.sort((a, b) -> b.optInt("signAll") != a.optInt("signAll") ? b.optInt("signAll") - a.optInt("signAll")
                    : b.optInt("signMonth") - a.optInt("signMonth"));
            return ok("获取成功", StubServer.page(out, q));
        });

        // ---- practice (身心灵) ----
        s.routes.put("practice/my", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int score = score(st, u), ranking = 1;
            for (Store.User o : st.users.values()) if (score(st, o) > score) ranking++;
            return ok("获取成功", new JSONObject().put("score", score).put("grade", grade(st, score)).put("ranking", ranking));
        });
        s.routes.put("practice/pageRanking", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (Store.User u : st.users.values()) {
                int score = score(st, u);
                out.add(new JSONObject().put("userId", u.id).put("head", u.head).put("nick", u.shownName())
                        .put("practiceGrade", grade(st, score)).put("practiceScore", score));
            }
            out.sort((a, b) -> b.optInt("practiceScore") - a.optInt("practiceScore"));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("practice/pageRecord", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> out = new ArrayList<>(st.listOf(st.practice, u.id));
            java.util.Collections.reverse(out);
            return ok("获取成功", StubServer.page(out, q));
        });

        // ---- notices ----
        s.routes.put("notice/page", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int type = q.num("contentType", -1);
            Set<Integer> read = st.setOf(st.noticeReads, u.id);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : st.items("notices")) {
                if (type >= 0 && n.optInt("contentType") != type) continue;
                int r = read.contains(n.optInt("id")) ? 1 : 0;
                out.add(new JSONObject(n.toString()).put("fz", r).put("read", r));
            }
            out.sort((a, b) -> b.optString("createTime").compareTo(a.optString("createTime")));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("notice/detail", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject n = st.find("notices", "id", q.num("id", 0));
            if (n == null) return fail("消息不存在");
            st.setOf(st.noticeReads, u.id).add(n.optInt("id"));
            return ok("获取成功", new JSONObject(n.toString()).put("fz", 1).put("read", 1));
        });
        s.routes.put("notice/notRead", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            Set<Integer> read = st.setOf(st.noticeReads, u.id);
            int n = 0;
            for (JSONObject o : st.items("notices")) if (!read.contains(o.optInt("id"))) n++;
            return ok("获取成功", n);
        });

        // ---- help centre ----
        s.routes.put("helpcenter/page", q -> {
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject h : st.items("helps"))
                out.add(new JSONObject().put("id", h.optInt("id")).put("title", h.optString("title")));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("helpcenter/detail", q -> {
            JSONObject h = st.find("helps", "id", q.num("id", 0));
            return h == null ? fail("问题不存在") : ok("获取成功", h);
        });

        // ---- surnames ----
        s.routes.put("surname/my", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject best = null;
            for (JSONObject n : st.items("surnames"))
                if (!u.name.isEmpty() && u.name.startsWith(n.optString("name"))
                        && (best == null || n.optString("name").length() > best.optString("name").length()))
                    best = n;
            return ok(best == null ? "未识别出姓氏" : "获取成功", best == null ? null : surname(st, u, best));
        });
        s.routes.put("surname/detail", q -> {
            JSONObject n = st.find("surnames", "id", q.num("id", 0));
            return n == null ? fail("姓氏不存在") : ok("获取成功", surname(st, st.bySession(q.str("sessionId")), n));
        });
        s.routes.put("surname/isCollect", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            return ok("获取成功", st.setOf(st.surnameCollects, u.id).contains(q.num("id", 0)));
        });
        s.routes.put("surname/collect", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int id = q.num("id", 0);
            if (st.find("surnames", "id", id) == null) return fail("姓氏不存在");
            Set<Integer> mine = st.setOf(st.surnameCollects, u.id);
            if (mine.remove(id)) return ok("取消收藏成功", null);
            mine.add(id);
            return ok("收藏成功", null);
        });
        s.routes.put("surname/list", q -> {
            String k = q.str("keyword").trim().toLowerCase();
            JSONArray out = new JSONArray();
            for (JSONObject n : st.items("surnames"))
                if (k.isEmpty() || n.optString("name").contains(k) || n.optString("pinyin").toLowerCase().startsWith(k))
                    out.put(brief(n));
            return ok("获取成功", out);
        });
        s.routes.put("collect/pageSurname", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            Set<Integer> mine = st.setOf(st.surnameCollects, u.id);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject n : st.items("surnames")) if (mine.contains(n.optInt("id"))) out.add(brief(n));
            return ok("获取成功", StubServer.page(out, q));
        });
    }

    private static JSONObject brief(JSONObject n) throws Exception {
        return new JSONObject().put("id", n.optInt("id")).put("name", n.optString("name")).put("pinyin", n.optString("pinyin"));
    }

    private static JSONObject surname(Store st, Store.User u, JSONObject n) throws Exception {
        return new JSONObject(n.toString())
                .put("isCollect", u != null && st.setOf(st.surnameCollects, u.id).contains(n.optInt("id")));
    }

    // ---- sign-in and practice arithmetic ----

    static TreeSet<LocalDate> signs(Store st, Store.User u) {
        return st.signs.computeIfAbsent(u.id, k -> new TreeSet<>());
    }

    private static JSONObject signRule(Store st) {
        JSONObject r = st.catalog.optJSONObject("sign");
        return r == null ? new JSONObject() : r;
    }

    private static int signMonth(TreeSet<LocalDate> days) {
        LocalDate first = LocalDate.now().withDayOfMonth(1);
        return days.tailSet(first).size();
    }

    /** The longest run of consecutive sign-in days in the current month. */
    private static int longestRunThisMonth(TreeSet<LocalDate> days) {
        int best = 0, run = 0;
        LocalDate prev = null;
        for (LocalDate d : days.tailSet(LocalDate.now().withDayOfMonth(1))) {
            run = prev != null && prev.plusDays(1).equals(d) ? run + 1 : 1;
            best = Math.max(best, run);
            prev = d;
        }
        return best;
    }

    /** Whether the user applied for the free hall lamp (bl/saveBySign) this month. */
    static boolean appliedThisMonth(Store st, Store.User u) {
        String month = LocalDate.now().toString().substring(0, 7);
        for (JSONObject b : st.mine("bl", u.id))
            if (b.optInt("bySign") == 1 && b.optString("createTime").startsWith(month)) return true;
        return false;
    }

    static void addPractice(Store st, Store.User u, int msgType, String message, int score) throws Exception {
        st.listOf(st.practice, u.id).add(new JSONObject().put("msgType", msgType).put("message", message)
                .put("createTime", Store.now()).put("score", score));
    }

    static int score(Store st, Store.User u) {
        int n = 0;
        for (JSONObject r : st.listOf(st.practice, u.id)) n += r.optInt("score");
        return n;
    }

    /** The grade (index into the app's grade names) reached with a score. */
    static int grade(Store st, int score) {
        JSONArray min = st.catalog.optJSONArray("practiceGrades");
        int g = 0;
        for (int i = 0; min != null && i < min.length(); i++) if (score >= min.optInt(i)) g = i;
        return g;
    }
}
