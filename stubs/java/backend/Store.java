// 替身：应用的后台（拿不到）。数据是一个 JSON 对象，每张表是其中一个数组：商品目录从 stubs/backend.json 读入，
// 用户、验证码、购物车、地址、订单、退款、收藏、评价、反馈、上传等由请求写入；路由表按 URL 路径回答。
// 字段名和应用用 Gson 映射的值类（value/*.java）一致；成功 code 为 0，失败 code 非 0 并带 msg。
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

final class Store {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String UPLOADS = "http://images.example/upload/";

    /** 一次请求：q 是合在一起的参数，arg 是路径最后一段（/authcode/{mobile}、/myshopcount/{userId}） */
    record Req(JsonObject q, String arg, byte[] file, String fileName) {
        String s(String key) {
            return str(q, key);
        }

        int i(String key, int otherwise) {
            return s(key).isEmpty() ? otherwise : (int) num(s(key));
        }
    }

    private final Map<String, Function<Req, JsonObject>> routes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Random random = new Random();
    private JsonObject db;
    private int rotation;
    /** 测试用：下一个发到这个路径的请求要得到的拒绝（msg；空的是 HTTP 404） */
    private final Map<String, String> refusals = new HashMap<>();
    /** 测试用：经明文 http 回答了的请求路径（应用的请求都走 https） */
    private final List<String> plain = new ArrayList<>();

    Store() {
        load();
        routes();
    }

    private void load() {
        try {
            db = JsonParser.parseString(Files.readString(Path.of("stubs/backend.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String name : new String[]{"users", "authcodes", "userCoupons", "collects", "carts", "addresses", "orders", "refunds",
                "favorites", "feedback", "identifications", "uploads", "visits", "nmpaLogs"}) {
            table(name);
        }
        files.clear();
    }

    synchronized JsonObject answer(String path, JsonObject q, byte[] file, String fileName) {
        String arg = "";
        String refusal = refusals.remove(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        if (refusal != null) {
            return refusal.isEmpty() ? null : fail(refusal);
        }
        Function<Req, JsonObject> route = routes.get(path.length() > 1 && path.endsWith("/") ? path.substring(0, path.length() - 1) : path);
        if (route == null) {
            int slash = path.lastIndexOf('/');
            route = routes.get(path.substring(0, slash + 1) + "*");
            arg = path.substring(slash + 1);
        }
        return route == null ? null : route.apply(new Req(q, arg, file, fileName));
    }

    synchronized void plain(String path) {
        plain.add(path);
    }

    synchronized byte[] file(String path) {
        return path.startsWith("/upload/") ? files.get(path.substring("/upload/".length())) : null;
    }

    /** Backend 的测试入口：store、plain、paid\t单号、shipped\t单号、reset、refuse\t路径\t消息 */
    synchronized String admin(String command) {
        if (command.equals("store")) {
            return GSON.toJson(db);
        }
        if (command.equals("plain")) {
            String paths = String.join(" ", plain);
            plain.clear();
            return paths;
        }
        if (command.equals("reset")) {
            load();
            refusals.clear();
            plain.clear();
            return "";
        }
        if (command.startsWith("refuse\t")) {
            String[] parts = command.split("\t", 3);
            refusals.put(parts[1], parts[2]);
            return "";
        }
        if (command.startsWith("shipped\t")) {
            return shipped(command.substring(command.indexOf('\t') + 1));
        }
        return paid(command.substring(command.indexOf('\t') + 1));
    }

    // ---- 表 ----

    private JsonArray table(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    private List<JsonObject> rows(String name, Predicate<JsonObject> filter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : table(name)) {
            if (filter.test(e.getAsJsonObject())) {
                list.add(e.getAsJsonObject());
            }
        }
        return list;
    }

    private List<JsonObject> rows(String name) {
        return rows(name, o -> true);
    }

    private JsonObject find(String name, Predicate<JsonObject> filter) {
        List<JsonObject> list = rows(name, filter);
        return list.isEmpty() ? null : list.get(0);
    }

    private JsonObject find(String name, String key, String value) {
        return value.isEmpty() ? null : find(name, o -> str(o, key).equals(value));
    }

    private JsonObject insert(String name, JsonObject row) {
        table(name).add(row);
        return row;
    }

    private void delete(String name, JsonObject row) {
        JsonArray t = table(name);
        for (int i = 0; i < t.size(); i++) {
            if (t.get(i) == row) {
                t.remove(i);
                return;
            }
        }
    }

    private String nextId(String name, int first) {
        if (!db.has("ids")) {
            db.add("ids", new JsonObject());
        }
        JsonObject ids = db.getAsJsonObject("ids");
        int id = ids.has(name) ? ids.get(name).getAsInt() + 1 : first;
        ids.addProperty(name, id);
        return String.valueOf(id);
    }

    // ---- 小工具 ----

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String money(double d) {
        return String.format(Locale.ROOT, "%.2f", d);
    }

    static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? ((JsonElement) v).deepCopy() : GSON.toJsonTree(v));
        }
        return o;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) {
                r.add(k, o.get(k).deepCopy());
            }
        }
        return r;
    }

    private static JsonArray array(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }

    static JsonObject ok(Object data) {
        JsonObject o = obj("code", 0, "msg", "成功");
        if (data != null) {
            o.add("data", data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        }
        return o;
    }

    static JsonObject fail(String msg) {
        return obj("code", 1, "msg", msg);
    }

    /** 加入购物车失败时应用读 data.tag */
    private static JsonObject tagged(String msg) {
        JsonObject o = fail(msg);
        o.add("data", obj("tag", msg));
        return o;
    }

    private static JsonObject top(String key, Object value) {
        JsonObject o = ok(null);
        o.add(key, value instanceof JsonElement ? (JsonElement) value : GSON.toJsonTree(value));
        return o;
    }

    /** 分页：page/per_page（从 1 起），或 start/end（end 是条数） */
    private static <T> List<T> page(List<T> list, Req r) {
        int from;
        int count;
        if (r.q().has("page") || r.q().has("per_page")) {
            count = r.i("per_page", 30);
            from = (Math.max(1, r.i("page", 1)) - 1) * count;
        } else {
            from = r.i("start", 0);
            count = r.i("end", list.size());
        }
        from = Math.max(0, Math.min(from, list.size()));
        return new ArrayList<>(list.subList(from, Math.min(list.size(), from + Math.max(0, count))));
    }

    private void on(Function<Req, JsonObject> route, String... paths) {
        for (String p : paths) {
            routes.put(p, route);
        }
    }

    // ---- 目录 ----

    private JsonObject user(String id) {
        return find("users", "userId", id);
    }

    private JsonObject product(String id) {
        return find("products", "cs_id", id);
    }

    private JsonObject mentor(String id) {
        return find("mentors", "id", id);
    }

    private JsonObject brand(String id) {
        return find("brands", "id", id);
    }

    /** 小类的大类；本身是大类（或不在目录里）就是它自己 */
    private String parentOf(String classId) {
        for (JsonObject c : rows("categories")) {
            for (JsonElement sub : c.getAsJsonArray("subClassList")) {
                if (str(sub.getAsJsonObject(), "classId").equals(classId)) {
                    return str(c, "classId");
                }
            }
        }
        return classId;
    }

    private boolean inCategory(JsonObject p, String classId) {
        for (JsonElement c : p.getAsJsonArray("classIds")) {
            if (c.getAsString().equals(classId) || parentOf(c.getAsString()).equals(classId)) {
                return true;
            }
        }
        return false;
    }

    // 按关键字找商品：名称、介绍或品牌名里有它
    private boolean matches(JsonObject p, String key) {
        return str(p, "cs_name").contains(key) || str(p, "cs_introduce").contains(key)
                || str(brand(str(p, "brandId")), "name").split("#")[0].contains(key);
    }

    private static boolean has(JsonObject o, String arrayKey, String value) {
        for (JsonElement e : o.getAsJsonArray(arrayKey)) {
            if (e.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private List<JsonObject> sorted(List<JsonObject> products, String sort) {
        Comparator<JsonObject> order = switch (sort) {
            case "sale" -> Comparator.comparingDouble(p -> -num(str(p, "sold")));
            case "price" -> Comparator.comparingDouble(p -> num(str(p, "cs_price")));
            case "evaluate" -> Comparator.comparingInt(p -> -reviews("0", str(p, "cs_id")).size());
            default -> null;
        };
        if (order != null) {
            products.sort(order);
        }
        return products;
    }

    private static JsonObject consumable(JsonObject p) {
        return pick(p, "c_id", "ci_logo", "cs_favorable", "cs_id", "cs_introduce", "cs_mkprice", "cs_name", "cs_parcelpost",
                "cs_price", "cs_saleprice", "cs_standard", "is_available", "num", "showprice", "sold", "type");
    }

    private JsonArray consumables(List<JsonObject> products) {
        return array(products.stream().map(Store::consumable).collect(Collectors.toList()));
    }

    /** 收藏的种类：0 商品（3 品牌商品也是商品），1 导师，2 品牌 */
    private static int kind(int type) {
        return type == 3 ? 0 : type;
    }

    private JsonObject collectOf(String userId, int kind, String cId) {
        return find("collects", c -> str(c, "userId").equals(userId) && kind(c.get("type").getAsInt()) == kind && str(c, "cId").equals(cId));
    }

    private List<JsonObject> reviews(String type, String cId) {
        List<JsonObject> list = rows("reviews", r -> isMentor(str(r, "type")) == isMentor(type) && str(r, "c_id").equals(cId));
        list.sort(Comparator.comparing((JsonObject r) -> str(r, "ce_createtime")).reversed());
        return list;
    }

    private static boolean isMentor(String type) {
        return "1".equals(type);
    }

    /** 好评率：四星及以上的评价所占的比例 */
    private static String goodRate(List<JsonObject> reviews) {
        long good = reviews.stream().filter(r -> num(str(r, "ce_star")) >= 4).count();
        return reviews.isEmpty() ? "100%" : Math.round(100.0 * good / reviews.size()) + "%";
    }

    private static int likes(JsonObject review) {
        return review.get("like_count").getAsInt() + review.getAsJsonArray("likes").size();
    }

    private static boolean liked(JsonObject review, String userId) {
        return !userId.isEmpty() && has(review, "likes", userId);
    }

    private static JsonObject eva(JsonObject r) {
        return pick(r, "ce_content", "ce_createtime", "ce_image1", "ce_image2", "ce_image3", "ce_star", "userNickname");
    }

    private JsonArray evas(List<JsonObject> reviews) {
        return array(reviews.stream().map(Store::eva).collect(Collectors.toList()));
    }

    /** 用户评测一条（value/UserTestItem） */
    private JsonObject userTest(JsonObject r, String userId) {
        JsonObject p = product(str(r, "c_id"));
        return obj("ce_id", str(r, "ce_id"), "ce_star", str(r, "ce_star"), "user_nickname", str(r, "userNickname"),
                "user_image", str(r, "user_image"), "cs_logo", str(p, "ci_logo"), "cs_name", str(p, "cs_name"),
                "is_liked", liked(r, userId), "like_count", likes(r), "cs_id", str(r, "c_id"), "cs_title", str(r, "cs_title"));
    }

    private List<JsonObject> productReviews() {
        List<JsonObject> list = rows("reviews", r -> !isMentor(str(r, "type")));
        list.sort(Comparator.comparing((JsonObject r) -> str(r, "ce_createtime")).reversed());
        return list;
    }

    private JsonObject mentorView(JsonObject m, String userId) {
        JsonObject v = m.deepCopy();
        v.remove("brandIds");
        List<JsonObject> reviews = reviews("1", str(m, "id"));
        v.addProperty("iscollect", collectOf(userId, 1, str(m, "id")) == null ? 0 : 1);
        v.addProperty("eCount", reviews.size());
        v.addProperty("avg", goodRate(reviews));
        return v;
    }

    private List<JsonObject> mentorsOf(String brandId) {
        return rows("mentors", m -> has(m, "brandIds", brandId));
    }

    private JsonObject brandView(JsonObject b, String userId) {
        JsonObject v = b.deepCopy();
        v.addProperty("iscollect", collectOf(userId, 2, str(b, "id")) == null ? 0 : 1);
        return v;
    }

    private List<JsonObject> videosOf(Predicate<JsonObject> product) {
        return rows("videos", v -> product.test(product(str(v, "cs_id"))));
    }

    /** 购物车、订单里的一项：type 1 是导师（会面），否则是商品 */
    private JsonObject item(int type, String id) {
        return type == 1 ? mentor(id) : product(id);
    }

    private static String itemName(int type, JsonObject it) {
        return str(it, type == 1 ? "name" : "cs_name");
    }

    private static String itemLogo(int type, JsonObject it) {
        return str(it, type == 1 ? "fileUrl" : "ci_logo");
    }

    private static String itemPrice(int type, JsonObject it) {
        return str(it, type == 1 ? "price" : "cs_price");
    }

    /** 库存够不够；导师不限 */
    private static boolean inStock(int type, JsonObject it, int num) {
        return type == 1 || (!"0".equals(str(it, "is_available")) && num <= num(str(it, "num")));
    }

    private List<JsonObject> carts(String userId) {
        return rows("carts", c -> str(c, "userId").equals(userId));
    }

    private List<JsonObject> orders(String userId, int state) {
        List<JsonObject> list = rows("orders", o -> str(o, "userId").equals(userId) && o.get("state").getAsInt() == state
                && !o.has("deleted"));
        list.sort(Comparator.comparing((JsonObject o) -> str(o, "o_createtime")).thenComparing(o -> num(str(o, "o_id"))).reversed());
        return list;
    }

    private JsonObject order(String userId, String no) {
        return find("orders", o -> str(o, "userId").equals(userId) && str(o, "o_no").equals(no) && !o.has("deleted"));
    }

    /** 优惠券：0 可用，1 已用，2 过期，3 使用中（在未付款的订单上） */
    private JsonObject coupon(JsonObject c) {
        JsonObject v = c.deepCopy();
        if (c.get("state").getAsInt() == 0 && str(c, "fail_date").compareTo(LocalDate.now().toString()) < 0) {
            v.addProperty("state", 2);
        }
        return v;
    }

    private JsonObject newUser(String mobile, String passwd, String resource, String accountId, String nickName, String icon) {
        String userId = nextId("users", 10001);
        JsonObject u = insert("users", obj("userId", userId, "account", mobile, "mobile", mobile, "passwd", passwd,
                "nickName", nickName, "userIcon", icon, "sex", "", "birthday", "", "city", "", "identityId", "",
                "identityName", "", "grade", "1", "score", "0", "resource", resource, "accountId", accountId, "token", "",
                "createTime", now()));
        // 新用户领到目录里的每种优惠券
        for (JsonObject c : rows("coupons")) {
            JsonObject mine = c.deepCopy();
            mine.addProperty("id", Integer.parseInt(nextId("userCoupons", 1)));
            mine.addProperty("userId", userId);
            mine.addProperty("state", 0);
            insert("userCoupons", mine);
        }
        return u;
    }

    private static JsonObject profile(JsonObject u) {
        JsonObject v = u.deepCopy();
        v.remove("passwd");
        v.remove("token");
        return v;
    }

    private JsonObject takeAuthCode(String mobile) {
        JsonObject code = find("authcodes", "mobile", mobile);
        if (code != null) {
            delete("authcodes", code);
        }
        return code;
    }

    /** 核对请求带来的验证码：对了就用掉它，返回 null；不对返回要回答的失败 */
    private JsonObject authCodeRefusal(String mobile, String given) {
        JsonObject code = find("authcodes", "mobile", mobile);
        if (code == null) {
            return fail("请先获取验证码");
        }
        if (!str(code, "authcode").equals(given)) {
            return fail("请输入正确的验证码");
        }
        delete("authcodes", code);
        return null;
    }

    /** 支付的替身报告已付款：订单改为已付款，优惠券用掉，库存和销量随之变化 */
    private String paid(String no) {
        JsonObject o = find("orders", "o_no", no);
        if (o == null || o.get("state").getAsInt() != 0) {
            return "no unpaid order " + no;
        }
        o.addProperty("state", 1);
        o.addProperty("o_stauts", "待发货");
        o.addProperty("pay_time", now());
        JsonObject c = find("userCoupons", "id", str(o, "couponId"));
        if (c != null) {
            c.addProperty("state", 1);
        }
        for (JsonElement e : o.getAsJsonArray("pdlist")) {
            JsonObject line = e.getAsJsonObject();
            JsonObject p = line.get("type").getAsInt() == 1 ? null : product(str(line, "cs_id"));
            if (p != null) {
                int n = (int) num(str(line, "num"));
                p.addProperty("num", String.valueOf((int) num(str(p, "num")) - n));
                p.addProperty("sold", p.get("sold").getAsInt() + n);
            }
        }
        return "";
    }

    /** 商家发货：已付款的订单有了物流单号和跟踪链接 */
    private String shipped(String no) {
        JsonObject o = find("orders", "o_no", no);
        if (o == null || o.get("state").getAsInt() != 1) {
            return "no paid order " + no;
        }
        o.addProperty("o_stauts", "已发货");
        o.addProperty("tracking_no", "SF" + str(o, "o_id") + "0000");
        o.addProperty("trackingUrl", "http://www.shop.example/app/logistics.html?no=SF" + str(o, "o_id") + "0000");
        return "";
    }

    /** 已付款订单里买过的商品，同一商品同一规格合成一条，最近买的在前 */
    private List<JsonObject> bought(String userId) {
        Map<String, JsonObject> lines = new LinkedHashMap<>();
        for (JsonObject o : orders(userId, 1)) {
            for (JsonElement e : o.getAsJsonArray("pdlist")) {
                JsonObject line = e.getAsJsonObject();
                JsonObject p = line.get("type").getAsInt() == 1 ? null : product(str(line, "cs_id"));
                if (p == null) {
                    continue;
                }
                JsonObject b = lines.computeIfAbsent(str(line, "cs_id") + "|" + str(line, "cs_common"), k -> {
                    JsonObject c = consumable(p);
                    c.addProperty("cs_common", str(line, "cs_common"));
                    c.addProperty("cs_num", "0");
                    c.addProperty("lastTime", str(o, "pay_time"));
                    return c;
                });
                b.addProperty("cs_num", String.valueOf((int) (num(str(b, "cs_num")) + num(str(line, "num")))));
            }
        }
        List<JsonObject> list = new ArrayList<>(lines.values());
        list.sort(Comparator.comparing((JsonObject b) -> str(b, "lastTime")).reversed());
        return list;
    }

    // ---- 路由 ----

    private void routes() {
        // A. 账号
        on(r -> {
            JsonObject u;
            if (r.s("passwd").isEmpty() && !r.s("token").isEmpty()) {
                // 第三方登录：QQ空间 2、新浪微博 1、微信 4；第一次登录就建一个用户
                String resource = r.s("resource");
                String accountId = r.s("accountId");
                if (accountId.isEmpty()) {
                    return fail("登录信息有误，请重新登录");
                }
                u = find("users", x -> str(x, "resource").equals(resource) && str(x, "accountId").equals(accountId));
                if (u == null) {
                    u = newUser("", "", resource, accountId, r.s("nickName"), r.s("avatarurl"));
                }
                u.addProperty("token", r.s("token"));
            } else {
                if (r.s("mobile").isEmpty()) {
                    return fail("请输入手机号");
                }
                u = find("users", "mobile", r.s("mobile"));
                if (u == null) {
                    return fail("该手机号尚未注册");
                }
                if (!str(u, "passwd").equals(r.s("passwd"))) {
                    return fail("密码错误");
                }
            }
            return ok(profile(u));
        }, "/service/ws/app/login", "/api/login", "/app/ws/mh/login", "/service/ws/mh/login");

        on(r -> {
            if (!r.arg().matches("1\\d{10}")) {
                return fail("请输入11位手机号");
            }
            takeAuthCode(r.arg());
            int code = 100000 + random.nextInt(900000);
            // 验证码只发到手机上（测试从 Backend.store() 里读），不回给应用
            insert("authcodes", obj("mobile", r.arg(), "authcode", code, "time", now()));
            return ok(null);
        }, "/app/ws/mh/authcode/*");

        on(r -> {
            String mobile = r.s("mobile");
            if (!mobile.matches("1\\d{10}")) {
                return fail("请输入11位手机号");
            }
            if (r.s("passwd").isEmpty()) {
                return fail("请输入密码");
            }
            if (find("users", "mobile", mobile) != null) {
                return fail("该手机号已注册，请直接登录");
            }
            JsonObject refusal = authCodeRefusal(mobile, r.s("authcode"));
            if (refusal != null) {
                return refusal;
            }
            newUser(mobile, r.s("passwd"), "3", "", mobile.substring(0, 3) + "****" + mobile.substring(7), "");
            return ok(null);
        }, "/app/ws/mh/register");

        on(r -> {
            JsonObject u = find("users", "mobile", r.s("user_phone"));
            if (u == null) {
                return fail("该手机号尚未注册");
            }
            if (r.s("pass").isEmpty()) {
                return fail("请输入密码");
            }
            JsonObject refusal = authCodeRefusal(r.s("user_phone"), r.s("authcode"));
            if (refusal != null) {
                return refusal;
            }
            u.addProperty("passwd", r.s("pass"));
            return ok(null);
        }, "/app/ws/mh/forgetpass");

        on(r -> {
            JsonObject u = user(r.s("userId"));
            if (u == null) {
                return fail("请先登录");
            }
            if (!str(u, "passwd").equals(r.s("passwd"))) {
                return fail("原密码错误");
            }
            if (r.s("newpasswd").isEmpty() || !r.s("newpasswd").equals(r.s("confirmPasswd"))) {
                return fail("两次输入密码不一致");
            }
            u.addProperty("passwd", r.s("newpasswd"));
            return ok(null);
        }, "/service/ws/mh/updatepwd");

        // B. 版本
        on(r -> ok(db.get("version").deepCopy()), "/meihu/ws/mh/updatevision");

        // C. 购物车件数
        on(r -> ok(obj("count", carts(r.arg()).size())), "/meihu/ws/mhv2/myshopcount/*", "/ws/v2/myshopcount/*",
                "/api/ws/mhv2/myshopcount/*", "/app/ws/v2/myshopcount/*", "/app/ws/mhv2/myshopcount/*");

        // D. 关注：再点一次取消
        on(r -> {
            String userId = r.s("userId");
            if (user(userId) == null) {
                return fail("请先登录");
            }
            int type = r.i("type", 0);
            String cId = r.s("cId");
            JsonObject target = switch (kind(type)) {
                case 1 -> mentor(cId);
                case 2 -> brand(cId);
                default -> product(cId);
            };
            if (target == null) {
                return fail("关注的内容不存在");
            }
            JsonObject c = collectOf(userId, kind(type), cId);
            if (c != null) {
                delete("collects", c);
                return ok(obj("iscollect", "0"));
            }
            insert("collects", obj("userId", userId, "cId", cId, "type", type, "time", now()));
            return ok(obj("iscollect", "1"));
        }, "/app/ws/v2/collectConsumablev2", "/ws/v2/collectConsumablev2", "/api/ws/mhv2/collectConsumablev2");

        on(r -> {
            List<JsonObject> list = new ArrayList<>();
            List<JsonObject> collects = rows("collects", c -> str(c, "userId").equals(r.s("userId")));
            java.util.Collections.reverse(collects);
            for (JsonObject c : collects) {
                int type = c.get("type").getAsInt();
                String cId = str(c, "cId");
                JsonObject item;
                if (kind(type) == 1) {
                    JsonObject m = mentor(cId);
                    item = obj("cs_name", str(m, "name"), "ci_logo", str(m, "fileUrl"), "cs_introduce", str(m, "introduce"),
                            "cs_price", str(m, "price"), "cs_mkprice", str(m, "mkprice"), "cs_standard", str(m, "standard"));
                } else if (type == 2) {
                    JsonObject b = brand(cId);
                    item = obj("cs_name", str(b, "name").split("#")[0], "ci_logo",
                            str(b.getAsJsonArray("brandFileList").get(0).getAsJsonObject(), "fileUrl"),
                            "cs_introduce", str(b, "introduce"), "cs_price", str(b, "price"),
                            "cs_mkprice", (str(b, "name") + "#").split("#", -1)[1], "cs_standard", str(b, "standard"));
                } else {
                    item = consumable(product(cId));
                }
                item.addProperty("c_id", cId);
                item.addProperty("type", type);
                list.add(item);
            }
            return top("list", array(page(list, r)));
        }, "/meihu/ws/mhv2/myCollectConsumablev2");

        // E. 分类和首页
        on(r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : rows("categories")) {
                JsonObject v = c.deepCopy();
                v.addProperty("classCount", String.valueOf(rows("products", p -> inCategory(p, str(c, "classId"))).size()));
                list.add(v);
            }
            return ok(obj("parentList", list));
        }, "/api/ws/mhv2/consumableclassv3", "/service/ws/mhv2/consumableclassv6");

        on(r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : rows("homeTypes")) {
                JsonObject v = c.deepCopy();
                v.addProperty("classCount", String.valueOf(rows("products", p -> inCategory(p, str(c, "classId"))).size()));
                list.add(v);
            }
            return ok(obj("parentList", list));
        }, "/app/ws/mhv2/consumableclassv7");

        on(r -> {
            // 品牌频道：每个品牌最新上架的一件
            Map<String, JsonObject> newest = new LinkedHashMap<>();
            List<JsonObject> products = rows("products");
            products.sort(Comparator.comparing((JsonObject p) -> str(p, "addTime")).reversed());
            products.forEach(p -> newest.putIfAbsent(str(p, "brandId"), p));
            return ok(obj("advList", db.get("adverts"), "productList", consumables(page(new ArrayList<>(newest.values()), r))));
        }, "/app/ws/mhv2/newConsumableIndex");

        on(r -> {
            // type 1 最新上架，2 热销
            List<JsonObject> products = rows("products");
            if (r.s("type").equals("1")) {
                products.sort(Comparator.comparing((JsonObject p) -> str(p, "addTime")).reversed());
            } else if (r.s("type").equals("2")) {
                sorted(products, "sale");
            }
            return ok(obj("consumableList", consumables(page(products, r))));
        }, "/app/ws/mhv2/newOrHotConsumableIndexv2", "/app/ws/v2/newOrHotConsumableIndexv2");

        on(r -> {
            insert("nmpaLogs", obj("userId", r.s("userId"), "time", now()));
            return ok(null);
        }, "/app/ws/mhv2/nmpa_log_record");

        // 首页各栏：基础仪器、拓客、养生、课程资源
        for (String[] section : new String[][]{{"/devices1.php", "devices"}, {"/mkt2.php", "mkt"}, {"/health1.php", "health"},
                {"/profile2.php", "profile"}}) {
            on(r -> ok(obj("devices", consumables(rows("products", p -> has(p, "groups", section[1]))))), section[0]);
        }

        on(r -> {
            List<JsonObject> products = rows("products");
            products.sort(Comparator.comparing((JsonObject p) -> str(p, "addTime")).reversed());
            return ok(obj("new_prods", consumables(products.subList(0, Math.min(6, products.size())))));
        }, "/new_prod1.php");

        on(r -> {
            List<JsonObject> reviews = productReviews();
            return ok(obj("devices", array(reviews.subList(0, Math.min(10, reviews.size())).stream()
                    .map(x -> userTest(x, "")).collect(Collectors.toList()))));
        }, "/comment2.php");

        on(r -> {
            JsonArray list = new JsonArray();
            for (JsonObject v : rows("videos", v -> (r.s("cate_id").isEmpty() || str(v, "cate_id").equals(r.s("cate_id")))
                    && str(v, "title").contains(r.s("keyword")))) {
                list.add(pick(v, "id", "title", "link", "time", "img"));
            }
            return ok(obj("video_list", list));
        }, "/video_listing.php");

        on(r -> {
            // 标题是 "名称&价格&规格&cs_id"
            JsonArray result = new JsonArray();
            JsonObject answer = ok(null);
            if (!r.s("c_id").isEmpty() || r.i("brandid", 0) != 0) {
                JsonObject p = product(r.s("c_id"));
                JsonObject b = brand(r.s("brandid"));
                for (JsonObject v : videosOf(x -> p != null ? x == p : str(x, "brandId").equals(r.s("brandid")))) {
                    JsonObject vp = product(str(v, "cs_id"));
                    result.add(obj("title", str(v, "title") + "&" + str(vp, "cs_price") + "&" + str(vp, "cs_standard") + "&"
                            + str(vp, "cs_id"), "pic_url", str(v, "img"), "video_url", str(v, "link")));
                }
                answer.addProperty("tag", p != null ? str(p, "tag") : "");
                answer.addProperty("describe", p != null ? str(p, "describe") : str(b, "introduce"));
            } else {
                // 热门：销量最高的八件
                for (JsonObject p : sorted(rows("products"), "sale").stream().limit(8).collect(Collectors.toList())) {
                    List<JsonObject> videos = videosOf(x -> x == p);
                    result.add(obj("title", str(p, "cs_name") + "&" + str(p, "cs_price") + "&" + str(p, "cs_standard") + "&"
                            + str(p, "cs_id"), "pic_url", str(p, "ci_logo"), "video_url", videos.isEmpty() ? "" : str(videos.get(0), "link")));
                }
            }
            answer.add("result", result);
            return answer;
        }, "/cs_video_detial.php");

        // F. 商品列表
        on(r -> ok(consumables(page(rows("products", p -> !str(p, "cs_saleprice").isEmpty()), r))), "/app/ws/v2/saleList");

        on(r -> {
            String classId = r.s("classId");
            String key = r.s("search");
            List<JsonObject> products = rows("products", p -> (classId.isEmpty() || inCategory(p, classId)) && matches(p, key));
            return ok(consumables(page(sorted(products, r.s("sort")), r)));
        }, "/app/ws/v2/searchConsumablev3");

        on(r -> ok(consumables(page(rows("products", p -> str(p, "brandId").equals(r.s("brandId"))), r))),
                "/app/ws/v2/getConsumableListByBrandId");

        on(r -> {
            String id = r.s("id");
            return ok(array(rows("tags", t -> str(t, "category_id").equals(id) || str(t, "category_id").equals(parentOf(id)))));
        }, "/cate_3rd/api/listTagByCate");

        on(r -> {
            String tag = r.s("tag");
            List<JsonObject> products = rows("products", p -> (r.s("id").isEmpty() || inCategory(p, r.s("id")))
                    && (tag.isEmpty() || has(p, "tags", tag)) && matches(p, r.s("search")));
            return ok(consumables(page(sorted(products, r.s("sort")), r)));
        }, "/cate_3rd/api/listProductByTag");

        // G. 商品详情
        Function<Req, JsonObject> detail = r -> {
            JsonObject p = product(r.s("c_id"));
            if (p == null) {
                return null;
            }
            List<JsonObject> reviews = reviews("0", str(p, "cs_id"));
            JsonObject d = p.deepCopy();
            d.addProperty("iscollect", collectOf(r.s("userId"), 0, str(p, "cs_id")) == null ? "0" : "1");
            d.addProperty("avg", goodRate(reviews));
            d.addProperty("ecount", String.valueOf(reviews.size()));
            return obj("detail", d, "avg", goodRate(reviews), "elist", evas(page(reviews, r)));
        };
        on(r -> {
            JsonObject data = detail.apply(r);
            if (data == null) {
                return fail("商品不存在");
            }
            JsonObject p = product(r.s("c_id"));
            JsonArray videos = new JsonArray();
            videosOf(x -> x == p).forEach(v -> videos.add(obj("id", str(v, "id"), "fileUrl", str(v, "img"), "toUrl", str(v, "link"))));
            data.add("exampleList", p.get("exampleList").deepCopy());
            data.add("videoList", videos);
            data.add("similarList", consumables(rows("products", x -> x != p
                    && parentOf(x.getAsJsonArray("classIds").get(0).getAsString()).equals(parentOf(p.getAsJsonArray("classIds").get(0).getAsString())))
                    .stream().limit(6).collect(Collectors.toList())));
            return ok(data);
        }, "/app/ws/v2/consumableDetailv2");

        on(r -> {
            JsonObject data = detail.apply(r);
            if (data == null) {
                return fail("商品不存在");
            }
            JsonObject p = product(r.s("c_id"));
            for (String key : new String[]{"productSpecialsList", "skillPracticeList", "notesList"}) {
                data.add(key, p.get(key).deepCopy());
            }
            data.add("mentorsList", array(mentorsOf(str(p, "brandId")).stream().map(m -> mentorView(m, r.s("userId")))
                    .collect(Collectors.toList())));
            return ok(data);
        }, "/api/ws/mhv2/hoDetail");

        on(r -> {
            JsonObject p = product(r.s("cs_id"));
            return p == null ? fail("商品不存在") : ok(p.has("composition") ? p.get("composition").deepCopy() : new JsonArray());
        }, "/api/app/composition/skus_summary");

        on(r -> {
            insert("visits", obj("userId", r.s("userId"), "type", r.s("type"), "itemId", r.s("itemId"), "time", now()));
            return ok(null);
        }, "/ws/v2/addVisits");

        // H. 品牌和导师
        on(r -> ok(obj("brandInfoList", array(page(rows("brands"), r).stream().map(b -> brandView(b, r.s("userId")))
                .collect(Collectors.toList())))), "/app/ws/mhv2/brandInfoList");

        on(r -> {
            JsonObject b = brand(r.s("brandId"));
            if (b == null) {
                return fail("品牌不存在");
            }
            JsonObject v = brandView(b, r.s("userId"));
            v.add("brandConsumableList", consumables(rows("products", p -> str(p, "brandId").equals(str(b, "id")))));
            v.add("brandMentorsList", array(mentorsOf(str(b, "id")).stream().map(m -> mentorView(m, r.s("userId")))
                    .collect(Collectors.toList())));
            return ok(v);
        }, "/app/ws/v2/getBrandInfo");

        on(r -> ok(array(page(mentorsOf(r.s("brandId")), r).stream().map(m -> mentorView(m, r.s("userId")))
                .collect(Collectors.toList()))), "/app/ws/mhv2/getMentorsListByBrandId");

        on(r -> {
            JsonObject m = mentor(r.s("mentorsId"));
            if (m == null) {
                return fail("导师不存在");
            }
            JsonObject v = mentorView(m, r.s("userId"));
            v.add("brandInfoList", array(rows("brands", b -> has(m, "brandIds", str(b, "id")))));
            v.add("elist", evas(page(reviews("1", str(m, "id")), r)));
            return ok(v);
        }, "/ws/v2/getMentorsInfo");

        // I. 评价和用户评测
        on(r -> ok(obj("list", evas(page(reviews(r.s("type"), r.s("c_id")), r)))),
                "/app/ws/apiv2/eEvaluateList", "/service/ws/mhv2/eEvaluateList");

        on(r -> {
            JsonObject u = user(r.s("userId"));
            if (u == null) {
                return fail("请先登录");
            }
            String type = r.s("type");
            String cId = r.s("c_id");
            if ((isMentor(type) ? mentor(cId) : product(cId)) == null) {
                return fail("评价的内容不存在");
            }
            if (r.s("content").trim().isEmpty()) {
                return fail("请输入评价内容");
            }
            JsonObject line = null;
            JsonObject o = null;
            if (!r.s("no").isEmpty()) {
                o = find("orders", x -> str(x, "o_no").equals(r.s("no")) && str(x, "userId").equals(str(u, "userId"))
                        && x.get("state").getAsInt() == 1);
                for (JsonElement e : o == null ? new JsonArray() : o.getAsJsonArray("pdlist")) {
                    if (str(e.getAsJsonObject(), "cs_id").equals(cId)) {
                        line = e.getAsJsonObject();
                    }
                }
                if (line == null) {
                    return fail("订单里没有这件商品");
                }
                if ("1".equals(str(line, "isEvaluate"))) {
                    return fail("这件商品已经评价过了");
                }
            }
            String content = r.s("content");
            insert("reviews", obj("ce_id", nextId("reviews", rows("reviews").size() + 1), "type", isMentor(type) ? "1" : "0",
                    "c_id", cId, "userId", str(u, "userId"), "userNickname", str(u, "nickName"), "user_image", str(u, "userIcon"),
                    "ce_star", r.s("star"), "ce_content", content, "ce_createtime", now(), "ce_image1", r.s("image1"),
                    "ce_image2", r.s("image2"), "ce_image3", r.s("image3"),
                    "cs_title", content.substring(0, Math.min(20, content.length())), "order_no", r.s("no"),
                    "like_count", 0, "likes", new JsonArray()));
            if (line != null) {
                line.addProperty("isEvaluate", "1");
                boolean all = true;
                for (JsonElement e : o.getAsJsonArray("pdlist")) {
                    all &= "1".equals(str(e.getAsJsonObject(), "isEvaluate"));
                }
                o.addProperty("isEvaluate", all ? "1" : "0");
            }
            return ok(null);
        }, "/app/ws/v2/consumableEvaluatev2");

        on(r -> {
            if (r.file() == null || r.file().length == 0) {
                return fail("请选择图片");
            }
            String name = r.fileName() == null ? "" : r.fileName();
            name = nextId("uploads", 1) + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
            files.put(name, r.file());
            insert("uploads", obj("file_name", UPLOADS + name, "name", r.fileName(), "size", r.file().length, "time", now()));
            return ok(obj("file_name", UPLOADS + name));
        }, "/app/ws/v2/consumableImage", "/api/ws/v2/uploadBusinessLicence");

        on(r -> {
            List<JsonObject> latest = rows("reviews");
            latest.sort(Comparator.comparing((JsonObject x) -> str(x, "ce_createtime")).reversed());
            JsonArray notices = new JsonArray();
            for (JsonObject x : latest) {
                String target = isMentor(str(x, "type")) ? str(mentor(str(x, "c_id")), "name") + "老师" : str(product(str(x, "c_id")), "cs_name");
                notices.add(obj("user", str(x, "userNickname"), "content", "评价了" + target, "time", str(x, "ce_createtime")));
            }
            return ok(obj("notices", notices));
        }, "/evaluation/notices.php");

        on(r -> {
            // 按商品所在的大类分组，数评价过的人
            Map<String, java.util.Set<String>> groups = new LinkedHashMap<>();
            rows("categories").forEach(c -> groups.put(str(c, "className"), new java.util.HashSet<>()));
            for (JsonObject x : productReviews()) {
                String name = str(find("categories", "classId", parentOf(product(str(x, "c_id")).getAsJsonArray("classIds").get(0).getAsString())), "className");
                groups.get(name).add(str(x, "userId").isEmpty() ? str(x, "userNickname") : str(x, "userId"));
            }
            JsonArray comment = new JsonArray();
            groups.forEach((name, users) -> {
                if (!users.isEmpty()) {
                    comment.add(obj("resource_name", name, "user_count", String.valueOf(users.size())));
                }
            });
            return ok(obj("comment", comment));
        }, "/evaluation/group.php");

        on(r -> {
            String group = r.s("resource_name");
            List<JsonObject> reviews = productReviews();
            reviews.removeIf(x -> !group.isEmpty() && !str(find("categories", "classId",
                    parentOf(product(str(x, "c_id")).getAsJsonArray("classIds").get(0).getAsString())), "className").equals(group));
            return ok(obj("comments", array(page(reviews, r).stream().map(x -> userTest(x, r.s("user_id"))).collect(Collectors.toList()))));
        }, "/comment3.php");

        on(r -> {
            if (user(r.s("user_id")) == null) {
                return fail("请先登录");
            }
            JsonObject x = find("reviews", "ce_id", r.s("ce_id"));
            if (x == null) {
                return fail("评价不存在");
            }
            JsonArray likes = x.getAsJsonArray("likes");
            boolean now = liked(x, r.s("user_id"));
            if (r.s("is_liked").equals("true") && !now) {
                likes.add(r.s("user_id"));
            } else if (!r.s("is_liked").equals("true") && now) {
                for (int i = 0; i < likes.size(); i++) {
                    if (likes.get(i).getAsString().equals(r.s("user_id"))) {
                        likes.remove(i);
                        break;
                    }
                }
            }
            return ok(null);
        }, "/evaluation/like.php");

        on(r -> {
            // 已付款、还没评价的商品
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject o : orders(r.s("user_id"), 1)) {
                for (JsonElement e : o.getAsJsonArray("pdlist")) {
                    JsonObject line = e.getAsJsonObject();
                    if (line.get("type").getAsInt() != 1 && !"1".equals(str(line, "isEvaluate"))) {
                        list.add(obj("CI_LOGO", str(line, "ci_logo"), "CS_ID", str(line, "cs_id"), "CS_NAME", str(line, "name"),
                                "ORDER_NO", str(o, "o_no")));
                    }
                }
            }
            return top("sku_brought", array(page(list, r)));
        }, "/sku_brought.php");

        on(r -> top("tip", db.get("tip").getAsString()), "/evaluation/tip.php");

        on(r -> {
            String userId = r.s("user_id");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject x : productReviews()) {
                if (str(x, "userId").equals(userId) && !userId.isEmpty()) {
                    JsonObject p = product(str(x, "c_id"));
                    list.add(obj("CE_CONTENT", str(x, "ce_content"), "CE_CREATETIME", str(x, "ce_createtime"), "CE_ID", str(x, "ce_id"),
                            "CE_IMAGE1", str(x, "ce_image1"), "CE_IMAGE2", str(x, "ce_image2"), "CE_IMAGE3", str(x, "ce_image3"),
                            "CE_STAR", str(x, "ce_star"), "CI_LOGO", str(p, "ci_logo"), "CS_ID", str(x, "c_id"), "CS_NAME", str(p, "cs_name"),
                            "USER_ICON", str(x, "user_image"), "USER_IMAGE", str(x, "user_image"), "is_liked", liked(x, userId),
                            "like_count", likes(x)));
                }
            }
            return top("consumable_evaluate", array(page(list, r)));
        }, "/consumable_evaluated.php");

        // J. 购物车
        on(r -> {
            JsonArray list = new JsonArray();
            for (JsonObject c : page(carts(r.s("userId")), r)) {
                int type = c.get("type").getAsInt();
                JsonObject it = item(type, str(c, "cs_id"));
                list.add(obj("ms_id", str(c, "ms_id"), "cs_id", str(c, "cs_id"), "num", str(c, "num"), "price", itemPrice(type, it),
                        "cs_name", itemName(type, it), "ci_logo", itemLogo(type, it), "cs_favorable_time", str(it, "cs_favorable_time"),
                        "cs_common", str(c, "common"), "type", type));
            }
            return ok(list);
        }, "/app/ws/mhv2/myShopListv3");

        on(r -> {
            String userId = r.s("userId");
            if (user(userId) == null) {
                return tagged("请先登录");
            }
            int type = r.i("type", 0);
            JsonObject it = item(type, r.s("cs_id"));
            if (it == null) {
                return tagged("商品不存在");
            }
            int num = r.i("num", 0);
            if (num < 1) {
                return tagged("请选择数量");
            }
            String common = r.s("common");
            JsonObject c = find("carts", x -> str(x, "userId").equals(userId) && str(x, "cs_id").equals(r.s("cs_id"))
                    && x.get("type").getAsInt() == type && str(x, "common").equals(common));
            int total = num + (c == null ? 0 : (int) num(str(c, "num")));
            if (!inStock(type, it, total)) {
                return tagged("库存不足");
            }
            if (c == null) {
                c = insert("carts", obj("ms_id", nextId("carts", 1), "userId", userId, "cs_id", r.s("cs_id"), "type", type,
                        "common", common, "time", now()));
            }
            c.addProperty("num", String.valueOf(total));
            return ok(obj("ms_id", str(c, "ms_id"), "count", carts(userId).size()));
        }, "/ws/v2/addMyshopv3", "/app/ws/v2/addMyshopv3", "/app/ws/mhv2/addMyshopv3");

        on(r -> {
            JsonObject c = find("carts", x -> str(x, "userId").equals(r.s("userId")) && str(x, "ms_id").equals(r.s("ms_id")));
            if (c == null) {
                return fail("购物车里没有这件商品");
            }
            int num = r.i("num", 0);
            if (num < 1) {
                return fail("数量不能少于1");
            }
            if (!inStock(c.get("type").getAsInt(), item(c.get("type").getAsInt(), str(c, "cs_id")), num)) {
                return fail("库存不足");
            }
            c.addProperty("num", String.valueOf(num));
            return ok(null);
        }, "/app/ws/mhv2/updateMyShopv3");

        on(r -> {
            JsonObject c = find("carts", x -> str(x, "userId").equals(r.s("userId")) && str(x, "ms_id").equals(r.s("ms_id")));
            if (c == null) {
                return fail("购物车里没有这件商品");
            }
            delete("carts", c);
            return ok(null);
        }, "/app/ws/mhv2/deleteMyshop");

        // K. 订单、退款、优惠券、值得买、课程
        on(r -> {
            // 结算（OrderDetailActivity）：{userId, reapId, couponId, orderList:[{ms_id, cs_id, num, price, common, type}]}，
            // 下的单是未付款的；付款由支付的替身决定
            String userId = r.s("userId");
            if (user(userId) == null) {
                return fail("请先登录");
            }
            JsonElement list = r.q().get("orderList");
            JsonArray lines = list == null || list.isJsonNull() ? new JsonArray() : list.isJsonArray() ? list.getAsJsonArray()
                    : JsonParser.parseString(list.getAsString().isEmpty() ? "[]" : list.getAsString()).getAsJsonArray();
            if (lines.size() == 0) {
                return fail("请选择商品");
            }
            JsonObject a = r.s("reapId").isEmpty()
                    ? find("addresses", x -> str(x, "userId").equals(userId) && x.get("reapDefault").getAsInt() == 1)
                    : find("addresses", x -> str(x, "userId").equals(userId) && str(x, "reapId").equals(r.s("reapId")));
            if (a == null) {
                return fail("请选择收货地址");
            }
            JsonArray pdlist = new JsonArray();
            double total = 0;
            for (JsonElement e : lines) {
                JsonObject line = e.getAsJsonObject();
                int type = (int) num(str(line, "type"));
                JsonObject it = item(type, str(line, "cs_id"));
                int num = (int) num(str(line, "num"));
                if (it == null || num < 1) {
                    return fail("商品不存在");
                }
                if (!inStock(type, it, num)) {
                    return fail(itemName(type, it) + " 库存不足");
                }
                total += num(itemPrice(type, it)) * num;
                pdlist.add(obj("ci_logo", itemLogo(type, it), "num", String.valueOf(num), "price", itemPrice(type, it),
                        "cs_id", str(line, "cs_id"), "name", itemName(type, it), "type", type, "cs_common", str(line, "common"),
                        "isEvaluate", "0"));
            }
            JsonObject c = null;
            if (r.i("couponId", 0) != 0) {
                c = find("userCoupons", x -> str(x, "userId").equals(userId) && str(x, "id").equals(r.s("couponId")));
                if (c == null || coupon(c).get("state").getAsInt() != 0 || total < num(str(c, "usedStart"))) {
                    return fail("优惠券不可用");
                }
                c.addProperty("state", 3);
            }
            for (JsonElement e : lines) {
                JsonObject cart = find("carts", x -> str(x, "userId").equals(userId) && str(x, "ms_id").equals(str(e.getAsJsonObject(), "ms_id")));
                if (cart != null) {
                    delete("carts", cart);
                }
            }
            String id = nextId("orders", 1);
            JsonObject first = pdlist.get(0).getAsJsonObject();
            JsonObject o = insert("orders", obj("o_id", id,
                    "o_no", "B360" + LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMdd")) + String.format("%05d", Integer.parseInt(id)),
                    "userId", userId, "price", money(total), "o_total", money(Math.max(0, total - (c == null ? 0 : num(str(c, "coupon_sum"))))),
                    "couponId", c == null ? "" : str(c, "id"), "o_createtime", now(), "o_stauts", "待付款", "state", 0, "pay_time", "",
                    "express", "快递", "tracking_no", "", "trackingUrl", "", "reap_user_name", str(a, "reapUserName"),
                    "reap_user_mobile", str(a, "reapUserMobile"), "reap_address", str(a, "reapCity") + str(a, "reapAddress"),
                    "name", str(first, "name"), "ci_logo", str(first, "ci_logo"), "cs_common", str(first, "cs_common"),
                    "num", str(first, "num"), "cs_id", str(first, "cs_id"), "isEvaluate", "0", "pdlist", pdlist));
            return ok(o.deepCopy());
        }, "/shop/ws/v2/createOrder");

        on(r -> ok(array(page(orders(r.s("userId"), r.i("type", 0) == 1 ? 1 : 0), r).stream().map(JsonObject::deepCopy)
                .collect(Collectors.toList()))), "/shop/ws/v2/allorderv3", "/ws/v2/allorderv3");

        on(r -> {
            // 取消未付款的订单
            JsonObject o = order(r.s("userId"), r.s("no"));
            if (o == null) {
                return fail("订单不存在");
            }
            if (o.get("state").getAsInt() != 0) {
                return fail("订单已付款，不能取消");
            }
            JsonObject c = find("userCoupons", "id", str(o, "couponId"));
            if (c != null) {
                c.addProperty("state", 0);
            }
            delete("orders", o);
            return ok(null);
        }, "/shop/ws/v2/deleteOrder", "/ws/v2/deleteOrder");

        on(r -> {
            // 删除已付款的订单（不再列出）
            JsonObject o = order(r.s("userId"), r.s("no"));
            if (o == null) {
                return fail("订单不存在");
            }
            if (o.get("state").getAsInt() != 1) {
                return fail("未付款的订单请先取消");
            }
            o.addProperty("deleted", true);
            return ok(null);
        }, "/shop/ws/v2/deleteOrderv2", "/ws/v2/deleteOrderv2");

        on(r -> {
            // 微信支付的预付单（OrderActions.pay）：只给未付款的订单；付没付由支付的替身决定
            JsonObject o = order(r.s("userId"), r.s("no"));
            if (o == null || o.get("state").getAsInt() != 0) {
                return fail("订单不存在或已付款");
            }
            // The sign field is a fixed string here. WeChat Pay's app payment expects it to be a
            // signature computed over the other fields, so this answer only suits a payment step
            // that never checks it with WeChat.
            return ok(obj("appid", "wx0b360000000000", "partnerid", "1900000109", "prepayid", "wx" + str(o, "o_no"),
                    "package", "Sign=WXPay", "noncestr", Long.toHexString(random.nextLong()),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", "B360"));
        }, "/shop/ws/v2/wxPayOrder");

        on(r -> {
            JsonObject o = order(r.s("userId"), r.s("oNo"));
            if (o == null || o.get("state").getAsInt() != 1) {
                return fail("只有已付款的订单可以退款");
            }
            double amount = num(r.s("r_amount"));
            if (amount <= 0 || amount > num(str(o, "o_total"))) {
                return fail("退款金额不能超过订单金额");
            }
            if (find("refunds", "oNo", r.s("oNo")) != null) {
                return fail("这个订单已经申请过退款");
            }
            insert("refunds", obj("r_id", nextId("refunds", 1), "userId", r.s("userId"), "oNo", r.s("oNo"), "r_type", r.s("r_type"),
                    "r_reason", r.s("r_reason"), "r_amount", money(amount), "r_explain", r.s("r_explain"), "state", "0", "time", now()));
            o.addProperty("o_stauts", "退款中");
            return ok(null);
        }, "/app/ws/mhv2/createRefund");

        on(r -> {
            List<JsonObject> mine = rows("userCoupons", c -> str(c, "userId").equals(r.s("userId")));
            return ok(array(page(mine, r).stream().map(this::coupon).collect(Collectors.toList())));
        }, "/app/ws/apiv2/myCouponList");

        on(r -> {
            String month = LocalDate.now().toString().substring(0, 7);
            double total = orders(r.s("userId"), 1).stream().filter(o -> str(o, "pay_time").startsWith(month))
                    .mapToDouble(o -> num(str(o, "o_total"))).sum();
            return ok(obj("total", money(total), "url", "http://www.shop.example/app/purchase.html?userId=" + r.s("userId"),
                    "list", array(page(bought(r.s("userId")), r))));
        }, "/app/ws/v2/nearBuyV2");

        on(r -> ok(array(page(bought(r.s("userId")), r))), "/app/ws/mhv2/nearBuy");

        on(r -> {
            List<JsonObject> all = rows("worthBuys");
            JsonObject w = r.s("id").isEmpty() ? all.get(rotation++ % all.size()) : find("worthBuys", "id", r.s("id"));
            return w == null ? fail("订单不存在") : ok(w.deepCopy());
        }, "/api/app/random_recent_order_part", "/api/app/random_recent_order");

        on(r -> {
            JsonArray docs = new JsonArray();
            for (JsonObject course : rows("courses")) {
                if (orders(r.s("user_id"), 1).stream().anyMatch(o -> o.getAsJsonArray("pdlist").toString()
                        .contains("\"cs_id\":\"" + str(course, "cs_id") + "\""))) {
                    docs.add(course.deepCopy());
                }
            }
            return ok(docs);
        }, "/paid_docs");

        // L. 收货地址
        on(r -> ok(array(rows("addresses", a -> str(a, "userId").equals(r.arg())).stream().map(JsonObject::deepCopy)
                .collect(Collectors.toList()))), "/shop/ws/v2/addressInfo/*");

        on(r -> {
            // 新增地址（AddAddressActivity）：{userId, userName, mobile, postCode, address, city}
            if (user(r.s("userId")) == null) {
                return fail("请先登录");
            }
            if (r.s("userName").isEmpty() || r.s("mobile").isEmpty() || r.s("address").isEmpty() || r.s("city").isEmpty()) {
                return fail("请完善信息后再提交");
            }
            boolean first = rows("addresses", a -> str(a, "userId").equals(r.s("userId"))).isEmpty();
            JsonObject a = insert("addresses", obj("reapId", nextId("addresses", 1), "userId", r.s("userId"),
                    "reapUserName", r.s("userName"), "reapUserMobile", r.s("mobile"), "reapPostCode", r.s("postCode"),
                    "reapCity", r.s("city"), "reapAddress", r.s("address"), "reapDefault", first ? 1 : 0));
            return ok(a.deepCopy());
        }, "/service/ws/mhv2/addreapaddress");

        Function<Req, JsonObject> address = r -> find("addresses", a -> str(a, "userId").equals(r.s("userId"))
                && str(a, "reapId").equals(r.s("reapId")));
        on(r -> {
            JsonObject a = address.apply(r);
            if (a == null) {
                return fail("地址不存在");
            }
            rows("addresses", x -> str(x, "userId").equals(r.s("userId"))).forEach(x -> x.addProperty("reapDefault", x == a ? 1 : 0));
            return ok(null);
        }, "/shop/ws/v2/setReapAddress");

        on(r -> {
            JsonObject a = address.apply(r);
            if (a == null) {
                return fail("地址不存在");
            }
            delete("addresses", a);
            List<JsonObject> left = rows("addresses", x -> str(x, "userId").equals(r.s("userId")));
            if (a.get("reapDefault").getAsInt() == 1 && !left.isEmpty()) {
                left.get(0).addProperty("reapDefault", 1);
            }
            return ok(null);
        }, "/service/ws/mhv2/deletereapaddress");

        on(r -> {
            JsonObject a = address.apply(r);
            if (a == null) {
                return fail("地址不存在");
            }
            if (r.s("userName").isEmpty() || r.s("mobile").isEmpty() || r.s("address").isEmpty() || r.s("city").isEmpty()) {
                return fail("请完善信息后再提交");
            }
            a.addProperty("reapUserName", r.s("userName"));
            a.addProperty("reapUserMobile", r.s("mobile"));
            a.addProperty("reapPostCode", r.s("postCode"));
            a.addProperty("reapCity", r.s("city"));
            a.addProperty("reapAddress", r.s("address"));
            return ok(null);
        }, "/service/ws/mhv2/updatereapaddress");

        // M. 文章收藏（表单请求）
        Function<Req, JsonObject> favorite = r -> find("favorites", f -> str(f, "user_id").equals(r.s("user_id"))
                && str(f, "url").equals(r.s("url")));
        on(r -> {
            if (user(r.s("user_id")) == null) {
                return fail("请先登录");
            }
            if (r.s("url").isEmpty()) {
                return fail("收藏的页面不存在");
            }
            JsonObject f = favorite.apply(r);
            if (f == null) {
                f = insert("favorites", obj("ff_id", nextId("favorites", 1), "user_id", r.s("user_id"), "url", r.s("url"),
                        "title", r.s("url"), "time", now()));
            }
            return with(ok(null), "ff_id", str(f, "ff_id"));
        }, "/feeds_favorite/add.php");

        on(r -> {
            JsonObject f = favorite.apply(r);
            if (f == null) {
                return fail("没有收藏这个页面");
            }
            delete("favorites", f);
            return ok(null);
        }, "/feeds_favorite/delete.php");

        on(r -> with(ok(null), "ff_id", str(favorite.apply(r), "ff_id")), "/feeds_favorite/get.php");

        on(r -> {
            List<JsonObject> list = rows("favorites", f -> str(f, "user_id").equals(r.s("user_id")));
            java.util.Collections.reverse(list);
            return top("list", array(list.stream().map(JsonObject::deepCopy).collect(Collectors.toList())));
        }, "/feeds_favorite/list.php");

        // N. 意见反馈和美容院认证
        on(r -> {
            if (r.s("content").trim().isEmpty()) {
                return fail("请输入反馈内容");
            }
            insert("feedback", obj("userId", r.s("userId"), "content", r.s("content"), "time", now()));
            return ok(null);
        }, "/app/ws/api/feedback");

        on(r -> {
            JsonObject u = user(r.s("userId"));
            if (u == null) {
                return fail("请先登录");
            }
            if (r.s("i_sname").isEmpty() || r.s("i_uname").isEmpty() || r.s("i_mobile").isEmpty() || r.s("i_businessLicence").isEmpty()) {
                return fail("请完善信息后再提交");
            }
            JsonObject i = pick(r.q(), "userId", "i_sname", "i_telphone", "i_address", "i_identity", "i_uname", "i_mobile",
                    "i_businessLicence");
            i.addProperty("state", "审核中");
            i.addProperty("time", now());
            insert("identifications", i);
            u.addProperty("identityId", r.s("i_identity"));
            u.addProperty("identityName", "审核中");
            return ok(null);
        }, "/api/ws/v2/identification");
    }

    private static JsonObject with(JsonObject o, String key, String value) {
        o.addProperty(key, value);
        return o;
    }
}
