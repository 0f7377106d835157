package stubserver;

// Stand-in for the backend's articles (命理资讯: labels, detail with comments and rewarders, likes,
// comments, rewards) and the almanac (万年历: lunar date, year gan-zhi and zodiac, the day's do/avoid
// lists), computed from the catalogue and from what the requests stored.

import com.cn.ralronor.yzx.widget.calendar.ChinaDate;
import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;

final class ArticleApi {

    private static final String STEMS = "甲乙丙丁戊己庚辛壬癸", BRANCHES = "子丑寅卯辰巳午未申酉戌亥",
            ZODIAC = "鼠牛虎兔龙蛇马羊猴鸡狗猪";
    private static final String[] MONTHS = {"正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月",
            "十月", "冬月", "腊月"};

    private ArticleApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.routes.put("ifm/label", q -> ok("获取成功", st.list("ifmLabels")));
        s.routes.put("ifm/zan", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int id = q.num("ifmId", 0);
            if (st.find("articles", "id", id) == null) return fail("资讯不存在");
            Set<Integer> zans = st.setOf(st.ifmZans, id);
            if (zans.remove(u.id)) return ok("取消点赞成功", null);
            zans.add(u.id);
            return ok("点赞成功", null);
        });
        s.routes.put("ifm/get", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            JSONObject a = st.find("articles", "id", q.num("ifmId", 0));
            if (a == null) return fail("资讯不存在");
            int id = a.optInt("id");
            if (q.num("pageNumber", 1) == 1) st.add("ifmRead", new JSONObject().put("ifmId", id));
            int reads = 0;
            for (JSONObject r : st.rows("ifmRead").values()) if (r.optInt("ifmId") == id) reads++;
            List<JSONObject> comments = new ArrayList<>(st.listOf(st.ifmComments, id));
            java.util.Collections.reverse(comments);
            JSONArray goods = new JSONArray(), heads = new JSONArray();
            JSONArray gids = a.optJSONArray("goods");
            for (int i = 0; gids != null && i < gids.length(); i++) {
                JSONObject g = st.find("goods", "id", gids.optInt(i));
                if (g != null) goods.put(new JSONObject().put("id", g.optInt("id")).put("image", g.optString("image"))
                        .put("name", g.optString("name")));
            }
            Set<Integer> givers = new java.util.LinkedHashSet<>();
            for (JSONObject r : st.rows("ifmReward").values()) if (r.optInt("ifmId") == id) givers.add(r.optInt("userId"));
            for (int uid : givers) heads.put(new JSONObject().put("head", st.users.get(uid).head));
            Set<Integer> zans = st.setOf(st.ifmZans, id);
            return ok("获取成功", new JSONObject(a.toString()).put("remark", a.optString("title"))
                    .put("commentNum", comments.size()).put("zanNum", zans.size()).put("readNum", reads)
                    .put("isZan", u != null && zans.contains(u.id))
                    .put("isCollected", u != null && st.setOf(st.ifmCollects, u.id).contains(id))
                    .put("goodsList", goods).put("comments", StubServer.page(comments, q))
                    .put("giveCount", givers.size()).put("userHead", heads));
        });
        s.routes.put("ifm/comment", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int id = q.num("ifmId", 0);
            if (st.find("articles", "id", id) == null) return fail("资讯不存在");
            if (q.str("content").trim().isEmpty()) return fail("评论内容不能为空");
            st.listOf(st.ifmComments, id).add(new JSONObject().put("userId", u.id).put("userHead", u.head)
                    .put("userName", u.shownName()).put("content", q.str("content").trim())
                    .put("createTime", Store.now()).put("reply", "").put("replyTime", ""));
            return ok("评论成功", null);
        });
        s.routes.put("ifm/reward", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int id = q.num("ifmId", 0);
            JSONObject a = st.find("articles", "id", id);
            if (a == null) return fail("资讯不存在");
            double price;
            try {
                price = Double.parseDouble(q.str("price"));
            } catch (NumberFormatException e) {
                price = 0;
            }
            if (price <= 0) return fail("请输入打赏金额");
            int payType = q.num("payType", -1);
            if (payType == 0 || payType == 1)
                return ok("下单成功", WalletApi.online(payType, WalletApi.newOrder(st, u, "ifmReward", price, "" + id)));
            JSONObject bad = WalletApi.pay(st, u, payType, price, q.str("payPwd"), true, "打赏资讯 " + a.optString("title"));
            if (bad != null) return bad;
            st.add("ifmReward", new JSONObject().put("ifmId", id).put("userId", u.id).put("price", price)
                    .put("payType", payType).put("createTime", Store.now()));
            return ok("打赏成功", null);
        });
        s.routes.put("wnl/get", q -> {
            LocalDate d;
            try {
                d = LocalDate.parse(q.str("date").trim(), DateTimeFormatter.ofPattern("y-M-d"));
            } catch (Exception e) {
                return fail("日期格式错误");
            }
            String[] lunar = ChinaDate.getChinaDate(d.getYear(), d.getMonthValue(), d.getDayOfMonth());
            if (lunar[0].isEmpty()) return fail("日期超出范围");
            int month = java.util.Arrays.asList(MONTHS).indexOf(lunar[0].replace("闰", "")) + 1;
            int year = month > d.getMonthValue() ? d.getYear() - 1 : d.getYear();
            // The day's branch (1970-01-01 was a 辛巳 day) against the month's (正月 is 寅) gives the
            // day's officer (建除十二神), whose do/avoid lists the catalogue holds.
            int day = (int) Math.floorMod(17 + d.toEpochDay(), 60L);
            int officer = Math.floorMod(day % 12 - (month + 1), 12);
            JSONObject o = st.list("almanac").optJSONObject(officer);
            return ok("获取成功", new JSONObject().put("lunarmonth", lunar[0]).put("lunarday", lunar[1])
                    .put("ganzhi", "" + STEMS.charAt(Math.floorMod(year - 4, 10)) + BRANCHES.charAt(Math.floorMod(year - 4, 12)))
                    .put("shengxiao", "" + ZODIAC.charAt(Math.floorMod(year - 4, 12)))
                    .put("yi", o.optJSONArray("yi")).put("ji", o.optJSONArray("ji")));
        });
    }
}
