package stubserver;

// Stand-in for the backend's account part: SMS codes, register/login/logout, third-party logins
// bound to a mobile, the profile (user/*) and the pay password. Passwords are compared as sent.

import org.json.JSONObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.notLoggedIn;
import static stubserver.StubServer.ok;

final class AccountApi {

    private AccountApi() {
    }

    static void register(StubServer s) {
        Store st = s.store;
        s.routes.put("account/code", q -> {
            String mobile = q.str("mobile");
            if (Store.splitMobile(mobile)[1].isEmpty()) return fail("手机号码不能为空");
            if ("1".equals(q.str("type")) && st.byMobile(mobile) != null) return fail("该手机号已注册");
            String code = st.newCode(mobile);
            StubServer.log("SMS code for " + mobile + ": " + code);
            return ok("获取验证码成功", null);
        });
        s.routes.put("account/register", q -> {
            String mobile = q.str("mobile"), password = q.str("password");
            String bad = st.checkCode(mobile, q.str("code"));
            if (bad != null) return fail(bad);
            if (st.byMobile(mobile) != null) return fail("该手机号已注册");
            if (password.length() < 6 || password.length() > 16) return fail("密码长度在6~16位之间");
            st.useCode(mobile);
            st.create(mobile, password);
            return ok("注册成功", null);
        });
        s.routes.put("account/login", q -> {
            Store.User u = st.byMobile(q.str("mobile"));
            if (u == null) return fail("该手机号未注册");
            if (!u.password.equals(q.str("password"))) return fail("密码错误");
            return login(st, u, "登录成功");
        });
        s.routes.put("account/logout", q -> {
            String sid = q.str("sessionId");
            if (st.sessions.remove(sid) == null) return notLoggedIn();
            s.closeSockets(sid);
            return ok("退出成功", null);
        });
        s.routes.put("account/find", q -> {
            String mobile = q.str("mobile"), password = q.str("password");
            String bad = st.checkCode(mobile, q.str("code"));
            if (bad != null) return fail(bad);
            Store.User u = st.byMobile(mobile);
            if (u == null) return fail("该手机号未注册");
            if (password.length() < 6 || password.length() > 16) return fail("密码长度在6~16位之间");
            st.useCode(mobile);
            u.password = password;
            return ok("密码修改成功", null);
        });
        s.routes.put("account/authorize", q -> {
            Integer id = st.bindings.get(q.str("authorize") + ":" + q.str("ids"));
            if (q.str("ids").isEmpty()) return fail("授权信息错误");
            if (id == null) return StubServer.reply(3, "请绑定手机号", null);
            return login(st, st.users.get(id), "登录成功");
        });
        s.routes.put("account/authorizeBinding", q -> {
            String mobile = q.str("mobile");
            String bad = st.checkCode(mobile, q.str("code"));
            if (bad != null) return fail(bad);
            if (q.str("ids").isEmpty()) return fail("授权信息错误");
            Store.User u = st.byMobile(mobile);
            // The code stays valid: BindPwdAct sends it again with bdRegister.
            if (u == null) return StubServer.reply(3, "该手机号未注册,请设置密码", null);
            st.useCode(mobile);
            st.bindings.put(q.str("authorize") + ":" + q.str("ids"), u.id);
            return login(st, u, "绑定成功");
        });
        s.routes.put("account/bdRegister", q -> {
            String mobile = q.str("mobile"), password = q.str("password");
            String bad = st.checkCode(mobile, q.str("code"));
            if (bad != null) return fail(bad);
            if (q.str("ids").isEmpty()) return fail("授权信息错误");
            if (st.byMobile(mobile) != null) return fail("该手机号已注册");
            if (password.length() < 6 || password.length() > 16) return fail("密码长度在6~16位之间");
            st.useCode(mobile);
            Store.User u = st.create(mobile, password);
            st.bindings.put(q.str("authorize") + ":" + q.str("ids"), u.id);
            return login(st, u, "注册成功");
        });
        s.routes.put("account/bdLogin", q -> {
            String mobile = q.str("mobile");
            String bad = st.checkCode(mobile, q.str("code"));
            if (bad != null) return fail(bad);
            if (q.str("ids").isEmpty()) return fail("授权信息错误");
            Store.User u = st.byMobile(mobile);
            if (u == null) return fail("该手机号未注册");
            st.useCode(mobile);
            st.bindings.put(q.str("authorize") + ":" + q.str("ids"), u.id);
            return login(st, u, "绑定成功");
        });

        s.routes.put("user/get", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            return u == null ? notLoggedIn() : ok("获取成功", u.toJson());
        });
        s.routes.put("user/update", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            if (q.has("nick")) {
                if (q.str("nick").trim().isEmpty()) return fail("昵称不能为空");
                u.nick = q.str("nick").trim();
            } else if (q.has("name")) {
                if (q.str("name").trim().isEmpty()) return fail("姓名不能为空");
                u.name = q.str("name").trim();
            } else if (q.has("phone")) {
                String[] m = Store.splitMobile(q.str("phone"));
                if (m[1].isEmpty()) return fail("手机号码不能为空");
                u.areaCode = m[0];
                u.phone = m[1];
            } else if (q.has("sex")) {
                int sex = q.num("sex", -1);
                if (sex != 0 && sex != 1) return fail("性别错误");
                u.sex = sex;
            } else if (q.has("birthDate")) {
                String d = date(q.str("birthDate"));
                if (d == null) return fail("出生日期格式错误");
                u.birthDate = d;
                u.birthType = q.num("birthType", 0) == 1 ? 1 : 0;
            } else if (q.has("birthHour")) {
                int h = q.num("birthHour", 0);
                if (h < 1 || h > 12) return fail("出生时辰错误");
                u.birthHour = h;
            } else if (q.has("address")) {
                u.address = q.str("address").trim();
            } else {
                return fail("没有要修改的内容");
            }
            return ok("修改成功", null);
        });
        s.routes.put("user/updateHead", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            byte[] head = q.files.get("head");
            if (head == null || head.length == 0) return fail("请选择头像");
            u.head = "/upload/head/" + u.id + "-" + (st.files.size() + 1) + ".jpg";
            st.files.put(u.head, head);
            return ok("头像修改成功", u.head);
        });
        s.routes.put("user/updatePwd", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            if (!u.password.equals(q.str("oldPwd"))) return fail("原密码错误");
            String p = q.str("newPwd");
            if (p.length() < 6 || p.length() > 16) return fail("密码长度在6~16位之间");
            u.password = p;
            return ok("密码修改成功", null);
        });
        s.routes.put("user/setPayPwd", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            String bad = st.checkCode(u.mobile, q.str("code"));
            if (bad != null) return fail(bad);
            if (!q.str("newPwd").matches("\\d{6}")) return fail("支付密码为6位数字");
            st.useCode(u.mobile);
            u.payPwd = q.str("newPwd");
            return ok("支付密码设置成功", null);
        });
        s.routes.put("user/updatePayPwd", q -> {
            Store.User u = st.bySession(q.str("sessionId"));
            if (u == null) return notLoggedIn();
            if (u.payPwd.isEmpty()) return fail("请先设置支付密码");
            if (!u.payPwd.equals(q.str("oldPwd"))) return fail("原支付密码错误");
            if (!q.str("newPwd").matches("\\d{6}")) return fail("支付密码为6位数字");
            u.payPwd = q.str("newPwd");
            return ok("支付密码修改成功", null);
        });
    }

    /** LoginResult with a new session. */
    private static JSONObject login(Store st, Store.User u, String desc) throws Exception {
        return ok(desc, new JSONObject().put("sessionId", st.newSession(u)).put("payPwd", !u.payPwd.isEmpty())
                .put("complete", u.complete()).put("id", u.id).put("name", u.shownName())
                .put("head", u.head).put("ryToken", u.ryToken));
    }

    /** "1990-1-5" or "1990-01-05" as "1990-01-05"; null when it is no date. */
    private static String date(String s) {
        try {
            return LocalDate.parse(s.trim(), DateTimeFormatter.ofPattern("y-M-d")).toString();
        } catch (Exception e) {
            return null;
        }
    }
}
