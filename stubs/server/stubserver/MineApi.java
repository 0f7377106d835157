package stubserver;

// Stand-in for the backend's personal-centre extras and meditation part: feedback (suggestion rows),
// the latest app version (catalogue "appVersion"), and meditation (打坐): the grades of the catalogue
// ("dazuoGrades"), each user's sessions ("dazuo" rows), the grade reached from them and the practice
// score, statistics and records with their reflections.

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.TreeSet;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;

final class MineApi {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private MineApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.routes.put("suggestion/save", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            String content = q.str("content").trim();
            if (content.isEmpty()) return fail("请先输入您的意见");
            st.add("suggestion", new JSONObject().put("userId", u.id).put("content", content).put("createTime", Store.now()));
            return ok("提交成功,感谢您的意见", null);
        });
        s.routes.put("appversion/get", q -> {
            JSONObject v = st.catalog.optJSONObject("appVersion");
            return v == null ? fail("暂无版本信息") : ok("获取成功", v);
        });

        // ---- meditation ----
        s.routes.put("dazuo/my", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int g = dazuoGrade(st, u);
            JSONArray grades = st.list("dazuoGrades");
            JSONObject next = grades.optJSONObject(Math.min(g + 1, grades.length() - 1));
            int score = DailyApi.score(st, u);
            return ok("获取成功", new JSONObject().put("myGrade", g).put("myScore", score)
                    .put("dazuoUser", new JSONObject().put("day", days(st, u, next == null ? 0 : next.optInt("minute"))))
                    .put("practiceGrade", new JSONObject().put("grade", DailyApi.grade(st, score)))
                    .put("gradeList", grades));
        });
        s.routes.put("dazuo/save", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject grade = st.find("dazuoGrades", "id", q.num("gradeId", 0));
            if (grade == null) return fail("打坐等级不存在");
            if (grade.optInt("grade") > dazuoGrade(st, u) + 1) return fail("修行等级不足");
            String start = q.str("startTime"), end = q.str("endTime");
            String token = md5("gradeId=" + q.str("gradeId") + "&startTime=" + start)
                    + md5("endTime=" + end + "&minute=" + q.str("minute"));
            if (!token.equals(q.str("token"))) return fail("打坐数据校验失败");
            int minute = q.num("minute", 0);
            LocalDateTime from, to;
            try {
                from = LocalDateTime.parse(start, TIME);
                to = LocalDateTime.parse(end, TIME);
            } catch (Exception e) {
                return fail("打坐时间错误");
            }
            if (minute < 1) return fail("打坐未满一分钟,不记录");
            if (to.isBefore(from)) return fail("打坐时间错误");
            st.add("dazuo", new JSONObject().put("userId", u.id).put("gradeId", grade.optInt("id"))
                    .put("startTime", start).put("endTime", end).put("minute", minute)
                    .put("needMinute", grade.optInt("minute")).put("experience", q.str("experience").trim()));
            DailyApi.addPractice(st, u, 2, "打坐" + minute + "分钟", minute);
            return ok("打坐记录已保存,修行值+" + minute, null);
        });
        s.routes.put("dazuo/statistics", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> mine = st.mine("dazuo", u.id);
            int sum = 0;
            for (JSONObject r : mine) sum += r.optInt("minute");
            return ok("获取成功", new JSONObject().put("count", mine.size()).put("sum", sum));
        });
        s.routes.put("dazuo/pageRecord", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            return ok("获取成功", StubServer.page(st.mine("dazuo", u.id), q));
        });
        s.routes.put("dazuo/updateRecord", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject r = st.mine("dazuo", u.id, q.num("id", 0));
            if (r == null) return fail("打坐记录不存在");
            r.put("experience", q.str("experience").trim());
            return ok("心得修改成功", null);
        });
    }

    /** Days on which the user sat at least the minutes (sessions of one day added up). */
    private static int days(Store st, Store.User u, int minutes) {
        java.util.Map<String, Integer> perDay = new java.util.HashMap<>();
        for (JSONObject r : st.mine("dazuo", u.id)) perDay.merge(r.optString("endTime").substring(0, 10), r.optInt("minute"), Integer::sum);
        TreeSet<LocalDate> out = new TreeSet<>();
        for (java.util.Map.Entry<String, Integer> e : perDay.entrySet()) if (e.getValue() >= minutes) out.add(LocalDate.parse(e.getKey()));
        return out.size();
    }

    /**
     * The grade (index into dazuoGrades) reached: the next one counts once its days were sat at its
     * minutes and the practice score reaches its score.
     */
    static int dazuoGrade(Store st, Store.User u) {
        JSONArray grades = st.list("dazuoGrades");
        int g = 0, score = DailyApi.score(st, u);
        for (int i = 1; i < grades.length(); i++) {
            JSONObject n = grades.optJSONObject(i);
            if (score < n.optInt("score") || days(st, u, n.optInt("minute")) < n.optInt("day")) break;
            g = i;
        }
        return g;
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, d));
    }
}
