package stubserver;

// Stand-in for the app's backend data store (the real server and its database can't be had):
// the catalogue a server holds, loaded from catalog.json, and the accounts, sessions, codes and
// bindings that the requests create and change, all kept in memory while the server runs.

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

final class Store {

    /** One registered account. Passwords are kept as the app sends them (clear text). */
    static final class User {
        int id;
        String mobile = "", mAreaCode = "86", password = "", payPwd = "";
        String head = "", name = "", nick = "", phone = "", areaCode = "", address = "";
        int sex, birthType, birthHour;
        String birthDate = "";
        String ryToken;
        /** Wallet: 缘分 (balance) and 青龙币 (coin). */
        double balance;
        int coin;

        boolean complete() {
            return !name.isEmpty() && !birthDate.isEmpty() && birthHour > 0;
        }

        /** The name shown to others: nick, else real name, else the masked mobile. */
        String shownName() {
            if (!nick.isEmpty()) return nick;
            if (!name.isEmpty()) return name;
            return mobile.length() > 7 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
        }

        JSONObject toJson() throws Exception {
            return new JSONObject().put("userId", id).put("head", head).put("name", name)
                    .put("nick", nick).put("mobile", mobile).put("mAreaCode", mAreaCode)
                    .put("phone", phone).put("areaCode", areaCode).put("address", address)
                    .put("sex", sex).put("birthDate", birthDate).put("birthType", birthType)
                    .put("birthHour", birthHour).put("qrCode", "/qr/" + id + ".png");
        }
    }

    final JSONObject catalog;
    final Map<Integer, User> users = new LinkedHashMap<>();
    final Map<String, Integer> sessions = new HashMap<>();
    /** Pending SMS codes by bare mobile number. */
    final Map<String, String> codes = new HashMap<>();
    /** Third-party logins: "authorize:ids" to user id. */
    final Map<String, Integer> bindings = new HashMap<>();
    /** Masters each user follows. */
    final Map<Integer, Set<Integer>> follows = new HashMap<>();
    /** Users who liked each article, and each article's comments. */
    final Map<Integer, Set<Integer>> ifmZans = new HashMap<>();
    final Map<Integer, List<JSONObject>> ifmComments = new HashMap<>();
    /** Uploaded files by the root-relative path they are served at. */
    final Map<String, byte[]> files = new HashMap<>();
    /** Days each user signed in on, and practice records {msgType, message, createTime, score}. */
    final Map<Integer, java.util.TreeSet<java.time.LocalDate>> signs = new HashMap<>();
    final Map<Integer, List<JSONObject>> practice = new HashMap<>();
    /** Notices each user has read; surnames, goods, videos, articles, activities each user collected. */
    final Map<Integer, Set<Integer>> noticeReads = new HashMap<>();
    final Map<Integer, Set<Integer>> surnameCollects = new HashMap<>();
    final Map<Integer, Set<Integer>> goodsCollects = new HashMap<>();
    final Map<Integer, Set<Integer>> videoCollects = new HashMap<>();
    final Map<Integer, Set<Integer>> ifmCollects = new HashMap<>();
    final Map<Integer, Set<Integer>> actCollects = new HashMap<>();
    /** Account statement rows per user {type 0 out / 1 in, payType 0 缘分 / 1 青龙币, money, message, createTime}. */
    final Map<Integer, List<JSONObject>> records = new HashMap<>();
    /** Each user's coupons (given at the first look), each with state 0 unused / 1 used. */
    final Map<Integer, List<JSONObject>> coupons = new HashMap<>();
    /** Rows that requests create, by kind ("lampOn", "bl", "order", "cart", "address", "ask", "immortal", "og"). */
    final Map<String, Map<Integer, JSONObject>> rows = new HashMap<>();
    /** Users who blessed each lamp-on. */
    final Map<Integer, Set<Integer>> cliffords = new HashMap<>();
    private final Map<String, Integer> nextIds = new HashMap<>();
    private final Random random = new Random();
    private int nextUserId = 100001;

    Store(Path catalogFile) throws IOException {
        try {
            catalog = new JSONObject(new String(Files.readAllBytes(catalogFile), StandardCharsets.UTF_8));
        } catch (org.json.JSONException e) {
            throw new IOException("bad catalogue " + catalogFile + ": " + e.getMessage(), e);
        }
    }

    // ---- catalogue ----

    JSONArray list(String key) {
        JSONArray a = catalog.optJSONArray(key);
        return a == null ? new JSONArray() : a;
    }

    List<JSONObject> items(String key) {
        JSONArray a = list(key);
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) out.add(a.optJSONObject(i));
        return out;
    }

    JSONObject find(String key, String idField, int id) {
        for (JSONObject o : items(key)) if (o.optInt(idField) == id) return o;
        return null;
    }

    // ---- accounts ----

    /** "86-13800138000" gives {"86", "13800138000"}; a bare number gets area code 86. */
    static String[] splitMobile(String m) {
        m = m == null ? "" : m.trim();
        int i = m.indexOf('-');
        return i < 0 ? new String[]{"86", m} : new String[]{m.substring(0, i).replace("+", ""), m.substring(i + 1)};
    }

    User byMobile(String mobile) {
        String bare = splitMobile(mobile)[1];
        for (User u : users.values()) if (u.mobile.equals(bare)) return u;
        return null;
    }

    User create(String mobile, String password) {
        String[] m = splitMobile(mobile);
        User u = new User();
        u.id = nextUserId++;
        u.mAreaCode = m[0];
        u.mobile = m[1];
        u.password = password;
        u.ryToken = UUID.randomUUID().toString().replace("-", "");
        users.put(u.id, u);
        return u;
    }

    User bySession(String sessionId) {
        Integer id = sessionId == null ? null : sessions.get(sessionId);
        return id == null ? null : users.get(id);
    }

    String newSession(User u) {
        String s = UUID.randomUUID().toString().replace("-", "");
        sessions.put(s, u.id);
        return s;
    }

    String newCode(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(splitMobile(mobile)[1], code);
        return code;
    }

    /** Null when the code matches the one last sent to the mobile, else the reason. */
    String checkCode(String mobile, String code) {
        if (code == null || code.isEmpty()) return "请输入验证码";
        String sent = codes.get(splitMobile(mobile)[1]);
        if (sent == null) return "请先获取验证码";
        return sent.equals(code) ? null : "验证码错误";
    }

    void useCode(String mobile) {
        codes.remove(splitMobile(mobile)[1]);
    }

    Set<Integer> setOf(Map<Integer, Set<Integer>> m, int key) {
        return m.computeIfAbsent(key, k -> new HashSet<>());
    }

    <T> List<T> listOf(Map<Integer, List<T>> m, int key) {
        return m.computeIfAbsent(key, k -> new ArrayList<>());
    }

    // ---- rows the requests create ----

    /** The rows of a kind, oldest first. */
    Map<Integer, JSONObject> rows(String kind) {
        return rows.computeIfAbsent(kind, k -> new LinkedHashMap<>());
    }

    /** Stores a new row of a kind under the next id of that kind (put as "id") and returns it. */
    JSONObject add(String kind, JSONObject row) throws Exception {
        int id = nextIds.merge(kind, 1, Integer::sum);
        rows(kind).put(id, row.put("id", id));
        return row;
    }

    /** The rows of a kind whose "userId" is the user's, newest first. */
    List<JSONObject> mine(String kind, int userId) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows(kind).values()) if (r.optInt("userId") == userId) out.add(0, r);
        return out;
    }

    /** A row of a kind that belongs to the user, or null. */
    JSONObject mine(String kind, int userId, int id) {
        JSONObject r = rows(kind).get(id);
        return r != null && r.optInt("userId") == userId ? r : null;
    }

    static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** A new order number: time and a counter. */
    String orderNo() {
        return java.time.LocalDateTime.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%04d", nextIds.merge("orderNo", 1, Integer::sum));
    }
}
