package stubserver;

// Stand-in for the backend's wallet and coupons: the 缘分 balance and 青龙币 coins, recharges (an
// online payment creates an unpaid order, since no payment service answers here), bank cards and
// withdrawals (taken from the balance, given back when cancelled), wallet payments
// that really charge (code 4 too little, 5 no pay password), the statement, and the user's coupons
// and coupon cards priced against an order.

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.reply;

final class WalletApi {

    private WalletApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.routes.put("user/amount", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            return ok("获取成功", new JSONObject().put("yiCoin", u.coin).put("balance", u.balance));
        });
        s.routes.put("recharge/list", q -> {
            int type = q.num("type", 0);
            JSONArray out = new JSONArray();
            for (JSONObject p : st.items("recharges"))
                if (p.optInt("type") == type)
                    out.put(new JSONObject().put("id", p.optInt("id")).put("amount", p.optInt("amount"))
                            .put("price", p.optDouble("price")));
            return ok("获取成功", out);
        });
        s.routes.put("recharge/payWay", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject p = st.find("recharges", "id", q.num("id", 0));
            if (p == null) return fail("充值套餐不存在");
            int payType = q.num("payType", -1);
            if (payType != 0 && payType != 1) return fail("请选择支付宝或微信支付");
            JSONObject order = newOrder(st, u, "recharge", p.optDouble("price"), p.optString("type") + ":" + p.optInt("amount"));
            return ok("下单成功", online(payType, order));
        });
        s.routes.put("account/record/page", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int payType = q.num("payType", -1), type = q.num("type", -1);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject r : st.listOf(st.records, u.id))
                if ((payType < 0 || r.optInt("payType") == payType) && (type < 0 || r.optInt("type") == type))
                    out.add(0, r);
            return ok("获取成功", StubServer.page(out, q));
        });

        // ---- bank cards ("bankCard" rows) and withdrawals ("extract" rows) ----
        s.routes.put("bankCard/getBank", q -> ok("获取成功", st.list("banks")));
        s.routes.put("bankCard/page", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject c : st.mine("bankCard", u.id))
                out.add(new JSONObject(c.toString()).put("bank", st.find("banks", "id", c.optInt("bankId"))));
            out.sort((a, b) -> b.optInt("isChoice") - a.optInt("isChoice"));
            return ok("获取成功", StubServer.page(out, q));
        });
        s.routes.put("bankCard/add", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject c = new JSONObject().put("userId", u.id);
            String bad = bankCard(st, q, c);
            if (bad != null) return fail(bad);
            boolean first = st.mine("bankCard", u.id).isEmpty();
            st.add("bankCard", c.put("isChoice", 0));
            if (first || q.num("isChoice", 0) == 1) chooseCard(st, u, c);
            return ok("添加成功", null);
        });
        s.routes.put("bankCard/edit", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject c = st.mine("bankCard", u.id, q.num("bankCardId", 0));
            if (c == null) return fail("银行卡不存在");
            if (q.has("number")) {
                String bad = bankCard(st, q, c);
                if (bad != null) return fail(bad);
            }
            if (q.num("isChoice", 0) == 1) chooseCard(st, u, c);
            return ok("修改成功", null);
        });
        s.routes.put("bankCard/delete", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            if (st.mine("bankCard", u.id, q.num("bankCardId", 0)) == null) return fail("银行卡不存在");
            st.rows("bankCard").remove(q.num("bankCardId", 0));
            return ok("删除成功", null);
        });
        // A withdrawal takes the money from the balance at once; cancelling a pending one gives it back.
        s.routes.put("account/extract/save", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject c = st.mine("bankCard", u.id, q.num("bankCardId", 0));
            if (c == null) return fail("请先选择提现到的银行卡");
            String bad = st.checkCode(u.mobile, q.str("code"));
            if (bad != null) return fail(bad);
            double money;
            try {
                money = Double.parseDouble(q.str("money").trim());
            } catch (NumberFormatException e) {
                return fail("提现金额错误");
            }
            if (money < 100) return fail("提现金额要>=100才能提现");
            JSONObject refused = pay(st, u, 2, money, q.str("payPwd"), true, "提现");
            if (refused != null) return refused;
            st.useCode(u.mobile);
            JSONObject bank = st.find("banks", "id", c.optInt("bankId"));
            st.add("extract", new JSONObject().put("userId", u.id).put("no", st.orderNo()).put("money", String.valueOf(money))
                    .put("bankNumber", c.optString("number")).put("bankUser", c.optString("name"))
                    .put("bankName", bank == null ? "" : bank.optString("name")).put("bankBranch", c.optString("branch"))
                    .put("state", 0).put("createTime", Store.now()));
            return ok("提现申请已提交", null);
        });
        s.routes.put("account/extract/page", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            return ok("获取成功", StubServer.page(st.mine("extract", u.id), q));
        });
        s.routes.put("account/extract/cancel", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject e = st.mine("extract", u.id, q.num("id", 0));
            if (e == null) return fail("提现记录不存在");
            if (e.optInt("state") != 0) return fail("该提现已处理，不能取消");
            e.put("state", 3);
            credit(st, u, 0, Double.parseDouble(e.optString("money")), "提现取消");
            return ok("已取消提现", null);
        });

        s.routes.put("center/findUserCardCoupon", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            int type = q.num("type", 0);
            JSONArray out = new JSONArray();
            for (JSONObject c : coupons(st, u))
                if (c.optInt("state") == 0 && (c.optInt("service_type") == type || c.optInt("service_type") == 0))
                    out.put(c);
            return ok("获取成功", out);
        });
        s.routes.put("center/checkCard", q -> checkCard(st, q));
        s.routes.put("order/goods/coupon/verifyCard", q -> checkCard(st, q));
        // Coupons priced against an order: success is code 0 here.
        s.routes.put("center/useCoupon", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject order = order(st, u, q.str("orderNo"));
            if (order == null) return reply(6, "订单不存在", null);
            JSONObject c = coupon(st, u, q.str("couponId"));
            if (c == null) return reply(6, "优惠券不可用", null);
            return reply(0, "使用成功", after(c, order.optDouble("price")));
        });
        s.routes.put("order/goods/coupon/countMoney", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            JSONObject c = coupon(st, u, q.str("couponId"));
            if (c == null) return reply(6, "优惠券不可用", null);
            return reply(0, "使用成功", after(c, Double.parseDouble(q.str("count").isEmpty() ? "0" : q.str("count"))));
        });
    }

    /** Reads a bank-card form into a row; null when fine, else the reason. */
    private static String bankCard(Store st, StubServer.Req q, JSONObject c) throws Exception {
        if (q.str("name").trim().isEmpty()) return "请先输入持卡人";
        if (!q.str("number").trim().matches("\\d{12,19}")) return "银行卡号错误";
        if (st.find("banks", "id", q.num("bankId", 0)) == null) return "请先选择银行";
        if (q.str("branch").trim().isEmpty()) return "请先输入支行";
        c.put("name", q.str("name").trim()).put("number", q.str("number").trim()).put("bankId", q.num("bankId", 0))
                .put("branch", q.str("branch").trim());
        return null;
    }

    private static void chooseCard(Store st, Store.User u, JSONObject c) throws Exception {
        for (JSONObject o : st.mine("bankCard", u.id)) o.put("isChoice", 0);
        c.put("isChoice", 1);
    }

    // ---- payments ----

    /**
     * Charges a wallet payment (payType 2 缘分, 3 or 4 青龙币) and writes the statement. Null when paid,
     * else the envelope to answer: 5 no pay password, 6 wrong one (when one is checked), 4 too little.
     */
    static JSONObject pay(Store st, Store.User u, int payType, double amount, String payPwd, boolean checkPwd,
                          String message) throws Exception {
        if (amount <= 0) return null;
        if (u.payPwd.isEmpty()) return reply(5, "您还未设置支付密码", null);
        if (checkPwd && !u.payPwd.equals(payPwd)) return reply(6, "支付密码错误", null);
        if (payType == 2) {
            if (u.balance + 1e-9 < amount) return reply(4, "您的缘分不足", null);
            u.balance = Math.round((u.balance - amount) * 100) / 100.0;
            record(st, u, 0, 0, amount, message);
        } else if (payType == 3 || payType == 4) {
            int coins = (int) Math.ceil(amount - 1e-9);
            if (u.coin < coins) return reply(4, "您的青龙币不足", null);
            u.coin -= coins;
            record(st, u, 0, 1, coins, message);
        } else {
            return fail("支付方式错误");
        }
        return null;
    }

    /** Credits a wallet (payType 0 缘分, 1 青龙币) and writes the statement. */
    static void credit(Store st, Store.User u, int payType, double amount, String message) throws Exception {
        if (payType == 0) u.balance = Math.round((u.balance + amount) * 100) / 100.0;
        else u.coin += (int) amount;
        record(st, u, 1, payType, payType == 0 ? amount : (int) amount, message);
    }

    private static void record(Store st, Store.User u, int type, int payType, double money, String message)
            throws Exception {
        st.listOf(st.records, u.id).add(new JSONObject().put("type", type).put("payType", payType)
                .put("money", payType == 0 ? (Object) money : (Object) (int) money).put("message", message)
                .put("createTime", Store.now()));
    }

    /** A new unpaid payment order {orderNo, userId, kind, price, state 0, ref}. */
    static JSONObject newOrder(Store st, Store.User u, String kind, double price, String ref) throws Exception {
        return st.add("order", new JSONObject().put("orderNo", st.orderNo()).put("userId", u.id).put("kind", kind)
                .put("price", price).put("state", 0).put("ref", ref).put("createTime", Store.now()));
    }

    static JSONObject order(Store st, Store.User u, String orderNo) {
        for (JSONObject o : st.rows("order").values())
            if (o.optString("orderNo").equals(orderNo) && o.optInt("userId") == u.id) return o;
        return null;
    }

    /**
     * The payload an online payment hands to the pay SDK (0 Alipay order string, 1 WeChat request). No
     * payment service answers here, so the order stays unpaid.
     */
    static Object online(int payType, JSONObject order) throws Exception {
        // Both payloads carry the fixed app id "stub". The Alipay string has no sign field, and
        // the WeChat sign is only the hex hash code of the order number. The real Alipay and
        // WeChat Pay SDKs check the app id and a signature made with the merchant's key, so they
        // would not complete a payment from these payloads.
        String no = order.optString("orderNo");
        if (payType == 0)
            return "app_id=stub&method=alipay.trade.app.pay&out_trade_no=" + no + "&total_amount="
                    + String.format("%.2f", order.optDouble("price"));
        return new JSONObject().put("appid", "stub").put("partnerid", "stub").put("prepayid", "wx" + no)
                .put("noncestr", UUID.randomUUID().toString().replace("-", ""))
                .put("timestamp", String.valueOf(System.currentTimeMillis() / 1000)).put("package", "Sign=WXPay")
                .put("sign", Integer.toHexString(no.hashCode()));
    }

    /**
     * Pays an order by payType: 0/1 answer the online payload (order stays unpaid), 2/3/4 charge the
     * wallet and move it to paidState, 4 with price 0 is free. Null means paid.
     */
    static JSONObject payOrder(Store st, Store.User u, JSONObject order, StubServer.Req q, String what, int paidState)
            throws Exception {
        if (order.optInt("state") != 0) return fail("订单已支付");
        int payType = q.num("payType", -1);
        // The undiscounted price stays, so that a coupon applies once however often payment is tried.
        if (!order.has("fullPrice")) order.put("fullPrice", order.optDouble("price"));
        double price = order.optDouble("fullPrice");
        JSONObject c = q.str("couponId").isEmpty() ? null : coupon(st, u, q.str("couponId"));
        if (!q.str("couponId").isEmpty() && c == null) c = card(st, q.str("couponId"));
        if (!q.str("couponId").isEmpty() && c == null) return fail("优惠券不可用");
        if (c != null) price = after(c, price);
        if (payType == 0 || payType == 1) {
            order.put("price", price);
            return ok("下单成功", online(payType, order));
        }
        if (price > 0 || payType != 4) {
            JSONObject bad = pay(st, u, payType, price, q.str("payPwd"), true, what);
            if (bad != null) return bad;
        }
        if (c != null) c.put("state", 1);
        order.put("state", paidState).put("price", price).put("payType", payType).put("timeEnd", Store.now());
        return null;
    }

    // ---- coupons ----

    /** The user's coupons; a new user is given the catalogue's welcome coupons at the first look. */
    static List<JSONObject> coupons(Store st, Store.User u) throws Exception {
        List<JSONObject> mine = st.listOf(st.coupons, u.id);
        if (mine.isEmpty())
            for (JSONObject t : st.items("coupons"))
                mine.add(new JSONObject(t.toString()).put("id", u.id * 100 + t.optInt("id")).put("state", 0));
        return mine;
    }

    private static JSONObject coupon(Store st, Store.User u, String id) throws Exception {
        for (JSONObject c : coupons(st, u)) if (c.optString("id").equals(id) && c.optInt("state") == 0) return c;
        return null;
    }

    private static JSONObject card(Store st, String code) {
        for (JSONObject c : st.items("cards")) if (c.optString("card").equalsIgnoreCase(code.trim())) return c;
        return null;
    }

    /**
     * The price after a coupon, by ticket_type as the app shows it (SelectCouponsAdapter, the pay
     * screens): 1 discount rate (折扣券), 2 amount off (余额券), 3 amount off over a threshold (代金券), 4 free.
     */
    static double after(JSONObject c, double price) {
        double out;
        switch (c.optInt("ticket_type")) {
            case 1:
                out = price * c.optDouble("proportion", 1);
                break;
            case 3:
                out = price >= c.optDouble("full", 0) ? price - c.optDouble("money", 0) : price;
                break;
            case 4:
                out = 0;
                break;
            default:
                out = price - c.optDouble("money", 0);
        }
        return Math.max(0, Math.round(out * 100) / 100.0);
    }

    /** A coupon card typed in: success is code 0 with {card, count (price after), discount}. */
    private static JSONObject checkCard(Store st, StubServer.Req q) throws Exception {
        Store.User u = st.bySession(q.str("sessionId"));
        if (u == null) return notLoggedIn();
        JSONObject c = card(st, q.str("card"));
        if (c == null) return reply(6, "优惠券码无效", null);
        int type = q.num("type", 0);
        if (c.optInt("service_type") != 0 && c.optInt("service_type") != type)
            return reply(6, "该优惠券码不适用于此订单", null);
        double count = Double.parseDouble(q.str("count").isEmpty() ? "0" : q.str("count"));
        JSONObject order = order(st, u, q.str("orderNo"));
        if (order != null) count = order.optDouble("price");
        double after = after(c, count);
        String discount = c.optInt("ticket_type") == 4 ? "免费体验"
                : String.valueOf(Math.round((count - after) * 100) / 100.0);
        return reply(0, "验证成功", new JSONObject().put("card", c.optString("card")).put("count", after)
                .put("discount", discount).put("ticket_type", c.optInt("ticket_type")));
    }
}
