/*
 * STAND-IN: the game's SDK server, which cannot be had. It answers every address in
 * com.eldenix.sdk.utils.Constant on loopback (127.0.0.1, the port of Constant.BASE_URL) with the
 * same envelope the real one uses: the SDK POSTs {"params": Encrypt.encode(JSON of the params)}
 * and gets back HTTP 200 with Encrypt.encode(JSON of {"status", "message", "data"}). Every reply is
 * computed from the request and the state kept here in memory (accounts, SMS codes, orders); the
 * switches and lists it hands out come from stubs/standin/server/settings.json.
 *
 * Stand-in rules worth knowing: SMS codes are not sent anywhere, they are printed to System.out
 * (and lastSmsCode returns them); the diamond security code is the account's login password;
 * no payment is ever taken except diamonds, whose balance lives here; a coupon is usable when the
 * order's amount reaches its threshold ("full" in the settings) and is spent only by a paid order.
 */
package standin.server;

import com.eldenix.sdk.utils.Constant;
import com.eldenix.sdk.utils.util.Encrypt;
import com.eldenix.sdk.utils.util.Md5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.DateTimeException;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandInServer {

    private static final Path SETTINGS_FILE = Path.of("stubs/standin/server/settings.json");
    private static final String ALNUM = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnpqrstuvwxyz23456789";
    private static final DateTimeFormatter YMD =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK = "10X98765432";

    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;
    private static JSONObject settings;
    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, String> smsCodes = new HashMap<>();
    private static final Map<String, JSONObject> orders = new LinkedHashMap<>();
    private static long orderSeq;

    /** One account of the stand-in. Phone accounts are named by the phone and have no password. */
    private static class Account {
        final String name;
        final String pwd;
        String token = "";
        String realname;
        String idcard;
        LocalDate birth;
        BigDecimal diamonds;
        final List<JSONObject> coupons = new ArrayList<>();
        final List<JSONObject> trumpets = new ArrayList<>();
        JSONObject role;

        Account(String name, String pwd) throws JSONException {
            this.name = name;
            this.pwd = pwd;
            diamonds = new BigDecimal(settings.optString("diamondBalance", "0"));
            JSONArray list = settings.optJSONArray("coupon");
            for (int i = 0; list != null && i < list.length(); i++) {
                coupons.add(new JSONObject(list.getJSONObject(i).toString()));
            }
        }

        int age() {
            return birth == null ? 0 : Period.between(birth, LocalDate.now()).getYears();
        }
    }

    private interface Api {
        JSONObject handle(JSONObject p) throws Exception;
    }

    private static final Map<String, Api> apis = new HashMap<>();

    static {
        apis.put(path(Constant.INIT_URL), p -> ok("初始化成功", obj("floatView", settings.optJSONObject("floatView"))));
        apis.put(path(Constant.REGISTER_URL), StandInServer::register);
        apis.put(path(Constant.LOGIN_URL), StandInServer::login);
        apis.put(path(Constant.QUICK_LOGIN_URL), StandInServer::quickLogin);
        apis.put(path(Constant.PHONE_LOGIN_URL), StandInServer::phoneLogin);
        apis.put(path(Constant.GET_SMS_CODE_URL), StandInServer::smsCode);
        apis.put(path(Constant.GET_AUTO_ACCOUNT), StandInServer::autoAccount);
        apis.put(path(Constant.REALNAME_AUTH_URL), StandInServer::realName);
        apis.put(path(Constant.NOTICE_URL), StandInServer::notice);
        apis.put(path(Constant.GET_XIAO_HAO_URL), StandInServer::trumpets);
        apis.put(path(Constant.SET_XIAO_HAO_URL), StandInServer::addTrumpet);
        apis.put(path(Constant.DATA_REPORT_ROLE_UPDATE), StandInServer::roleUpdate);
        apis.put(path(Constant.PAY_TYPE_URL), StandInServer::payTypes);
        apis.put(path(Constant.PAY_URL), StandInServer::pay);
    }

    // ---------------------------------------------------------------- public API

    /** Starts the server once per JVM; later calls do nothing. Throws when the port is taken. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        if (settings == null) {
            settings = loadSettings();
        }
        int port = URI.create(Constant.BASE_URL).getPort();
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in server cannot listen on 127.0.0.1:" + port, e);
        }
        server.createContext("/", StandInServer::serve);
        server.start();
        System.out.println("[stand-in server] listening on " + Constant.BASE_URL);
    }

    /** Forgets all accounts, SMS codes and orders and reloads the settings file. */
    public static synchronized void reset() {
        accounts.clear();
        smsCodes.clear();
        orders.clear();
        settings = loadSettings();
    }

    /** The live settings; changes made to it apply to the next request. */
    public static synchronized JSONObject settings() {
        if (settings == null) {
            settings = loadSettings();
        }
        return settings;
    }

    /** The code last sent to this phone and not yet used, or null. */
    public static synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- transport

    private static synchronized void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            Api api = apis.get(path);
            if ("POST".equals(method) && api != null) {
                JSONObject reply = call(api, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                System.out.println("[stand-in server] POST " + path + " -> status " + reply.optInt("status")
                        + " " + reply.optString("message"));
                send(ex, 200, "text/plain; charset=utf-8", Encrypt.encode(reply.toString()));
            } else {
                String[] page = "GET".equals(method) ? page(path, query(ex.getRequestURI().getRawQuery())) : null;
                if (page == null) {
                    page = new String[]{"404", html("404", "<p>页面不存在</p>")};
                }
                System.out.println("[stand-in server] " + method + " " + path + " -> " + page[0]);
                send(ex, Integer.parseInt(page[0]), "text/html; charset=utf-8", page[1]);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e));
        }
    }

    /** Opens the envelope, checks the sign and runs the endpoint. */
    private static JSONObject call(Api api, String body) throws Exception {
        JSONObject p;
        try {
            p = new JSONObject(Encrypt.decode(new JSONObject(body).getString("params")));
        } catch (JSONException | IllegalArgumentException e) {
            return fail("请求参数错误");
        }
        // The SDK signs with Java string joining, so a missing id is signed as "null".
        String sign = Md5Util.md5(p.optString("pid", "null") + p.optString("gameid", "null") + Constant.SGIN_KEY);
        if (!sign.equals(p.optString("sign"))) {
            return fail("签名错误");
        }
        return api.handle(p);
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- accounts and login

    private static JSONObject register(JSONObject p) throws JSONException {
        String name = p.optString("userid");
        String pwd = p.optString("pwd");
        if (name.isEmpty()) {
            return fail("账号不能为空");
        }
        if (accounts.containsKey(name)) {
            return fail("该账号已被注册");
        }
        if (pwd.length() < 6) {
            return fail("密码不能少于6位数");
        }
        Account a = new Account(name, pwd);
        accounts.put(name, a);
        return loggedIn(a, "注册成功");
    }

    private static JSONObject login(JSONObject p) {
        Account a = accounts.get(p.optString("userid"));
        if (a == null) {
            return fail("账号不存在");
        }
        if (a.pwd == null || !a.pwd.equals(p.optString("pwd"))) {
            return fail("密码错误");
        }
        return loggedIn(a, "登录成功");
    }

    private static JSONObject quickLogin(JSONObject p) {
        String token = p.optString("openid");
        for (Account a : accounts.values()) {
            if (!token.isEmpty() && token.equals(a.token)) {
                return loggedIn(a, "登录成功");
            }
        }
        return fail("登录已失效，请重新登录");
    }

    private static JSONObject phoneLogin(JSONObject p) throws JSONException {
        String phone = p.optString("phone").replace(" ", "");
        String code = smsCodes.get(phone);
        if (code == null || !code.equals(p.optString("code"))) {
            return fail("验证码错误");
        }
        smsCodes.remove(phone);
        Account a = accounts.get(phone);
        if (a == null) {
            a = new Account(phone, null);
            accounts.put(phone, a);
        }
        return loggedIn(a, "登录成功");
    }

    /** A new token for each login; adult and age come from the verified ID, if any. */
    private static JSONObject loggedIn(Account a, String message) {
        a.token = Md5Util.md5(a.name + System.nanoTime() + random.nextLong());
        int age = a.age();
        return ok(message, obj("token", a.token, "adult", age >= 18 ? 1 : 0, "age", age));
    }

    private static JSONObject smsCode(JSONObject p) {
        String phone = p.optString("phone").replace(" ", "");
        if (!phone.matches("\\d{11}")) {
            return fail("手机号码格式错误");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        smsCodes.put(phone, code);
        System.out.println("[stand-in server] SMS code for " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private static JSONObject autoAccount(JSONObject p) {
        String name;
        do {
            name = String.format("ys%06d", random.nextInt(1_000_000));
        } while (accounts.containsKey(name));
        StringBuilder pwd = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            pwd.append(ALNUM.charAt(random.nextInt(ALNUM.length())));
        }
        return ok("获取成功", obj("userid", name, "pwd", pwd.toString()));
    }

    private static JSONObject realName(JSONObject p) {
        Account a = accounts.get(p.optString("userid"));
        if (a == null) {
            return fail("账号不存在");
        }
        String realname = p.optString("realname");
        if (realname.isEmpty() || realname.length() > 8) {
            return fail("请填写您正确的姓名");
        }
        String idcard = p.optString("idcard").toUpperCase();
        LocalDate birth = birthOf(idcard);
        if (birth == null) {
            return fail("身份证号码错误");
        }
        a.realname = realname;
        a.idcard = idcard;
        a.birth = birth;
        return ok("实名认证成功", obj("age", a.age()));
    }

    /** The birth date of a valid 18- or 15-character ID number, else null. */
    private static LocalDate birthOf(String id) {
        String date;
        if (id.matches("\\d{17}[0-9X]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            if (ID_CHECK.charAt(sum % 11) != id.charAt(17)) {
                return null;
            }
            date = id.substring(6, 14);
        } else if (id.matches("\\d{15}")) {
            date = "19" + id.substring(6, 12);
        } else {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(date, YMD);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (DateTimeException e) {
            return null;
        }
    }

    // ---------------------------------------------------------------- notice, trumpets, roles

    private static JSONObject notice(JSONObject p) {
        String content = settings.optString("notice");
        return content.isEmpty() ? fail("暂无公告") : ok("获取成功", obj("content", content));
    }

    private static JSONObject trumpets(JSONObject p) {
        Account a = accounts.get(p.optString("userid"));
        return a == null ? fail("账号不存在") : ok("获取成功", new JSONArray(a.trumpets));
    }

    private static JSONObject addTrumpet(JSONObject p) {
        Account a = accounts.get(p.optString("userid"));
        if (a == null) {
            return fail("账号不存在");
        }
        String remark = p.optString("remark");
        if (remark.isEmpty()) {
            return fail("小号名称不能为空");
        }
        JSONObject trumpet = obj("joy_name", a.name + "_" + (a.trumpets.size() + 1), "remark", remark);
        a.trumpets.add(trumpet);
        return ok("添加成功", new JSONArray().put(trumpet));
    }

    private static JSONObject roleUpdate(JSONObject p) throws JSONException {
        Account a = accounts.get(p.optString("userid"));
        if (a == null) {
            return fail("账号不存在");
        }
        JSONObject role = new JSONObject(p.toString());
        for (String common : new String[]{"pid", "puid", "gameid", "sign", "userid"}) {
            role.remove(common);
        }
        a.role = role;
        return ok("上报成功", role);
    }

    // ---------------------------------------------------------------- pay

    private static JSONObject payTypes(JSONObject p) throws JSONException {
        Account a = accounts.get(p.optString("userid"));
        if (a == null) {
            return fail("账号不存在");
        }
        BigDecimal money = money(p);
        if (money == null) {
            return fail("金额错误");
        }
        JSONArray coupons = new JSONArray();
        for (JSONObject c : a.coupons) {
            coupons.put(new JSONObject(c.toString()).put("status", usable(c, money) ? 1 : 0));
        }
        JSONArray paytype = settings.optJSONArray("paytype");
        // An account without coupons gets no "coupon" list at all.
        return ok("获取成功", obj("sale", settings.opt("sale"),
                "paytype", new JSONArray(paytype == null ? "[]" : paytype.toString()),
                "coupon", coupons.length() == 0 ? null : coupons));
    }

    /** The "money" param as a number, or null when it is not one. */
    private static BigDecimal money(JSONObject p) {
        try {
            return new BigDecimal(p.optString("money"));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** A coupon is usable on an order whose amount reaches the coupon's threshold ("full"). */
    private static boolean usable(JSONObject coupon, BigDecimal money) {
        return money.compareTo(new BigDecimal(coupon.optString("full", "0"))) >= 0;
    }

    private static JSONObject pay(JSONObject p) {
        Account a = accounts.get(p.optString("userid"));
        if (a == null) {
            return fail("账号不存在");
        }
        String type = p.optString("paytype");
        String trade = p.optString("paytrade");
        if (!type.equals("alipay") && !type.equals("wechat") && !type.equals("diamond")) {
            return fail("不支持该支付方式");
        }
        BigDecimal money = money(p);
        if (money == null) {
            return fail("金额错误");
        }
        JSONObject coupon = null;
        String couponId = p.optString("couponid");
        if (!couponId.isEmpty()) {
            for (JSONObject c : a.coupons) {
                if (couponId.equals(c.optString("id"))) {
                    coupon = c;
                }
            }
            if (coupon == null) {
                return fail("优惠券不存在或已使用");
            }
            if (!usable(coupon, money)) {
                return fail("该优惠券不可用");
            }
            money = money.subtract(new BigDecimal(coupon.optString("money", "0"))).max(BigDecimal.ZERO);
        }
        if (type.equals("diamond")) {
            if (a.pwd == null || !a.pwd.equals(p.optString("secondcode"))) {
                return fail("安全码错误");
            }
            if (a.diamonds.compareTo(money) < 0) {
                return fail("钻石余额不足");
            }
            a.diamonds = a.diamonds.subtract(money);
            a.coupons.remove(coupon);
        }
        String id = "SI" + System.currentTimeMillis() + (++orderSeq);
        String amount = money.stripTrailingZeros().toPlainString();
        JSONObject order = obj("orderid", id, "userid", a.name, "paytype", type, "paytrade", trade,
                "amount", amount, "money", p.optString("money"), "couponid", couponId,
                "cporderid", p.optString("orderid"), "roleid", p.optString("roleid"),
                "rolename", p.optString("rolename"), "serverid", p.optString("serverid"),
                "goods", p.optString("goods"), "goodsDesc", p.optString("goodsDesc"), "ext", p.optString("ext"),
                "status", type.equals("diamond") ? "已支付" : "待支付");
        orders.put(id, order);
        if (type.equals("diamond")) {
            return ok("支付成功", obj("orderid", id, "balance", a.diamonds.doubleValue()));
        } else if (trade.equals("h5")) {
            return ok("下单成功", Constant.BASE_URL + "/pay/page/" + id);
        } else if (type.equals("alipay")) {
            return ok("下单成功", "out_trade_no=" + id + "&total_amount=" + amount + "&subject=" + p.optString("goods"));
        }
        return ok("下单成功", obj("orderid", id, "amount", money.doubleValue()));
    }

    // ---------------------------------------------------------------- pages

    /** {code, html} for a GET path, or null when there is no such page. */
    private static String[] page(String path, Map<String, String> q) {
        if (path.equals(path(Constant.USER_AGREEMENT) + "/1")) {
            return new String[]{"200", html("隐私政策", "<p>我们仅为提供游戏服务收集账号、设备与支付所需的信息，不会出售或向无关方提供您的个人信息。</p>")};
        } else if (path.equals(path(Constant.USER_AGREEMENT) + "/2")) {
            return new String[]{"200", html("用户协议", "<p>注册或登录即表示您同意遵守本协议及游戏规则，并妥善保管您的账号与密码。</p>")};
        } else if (path.equals(path(Constant.FIND_PWD_URL))) {
            return new String[]{"200", html("找回密码", "<p>请联系客服，提供账号及实名信息以找回密码。</p>")};
        } else if (path.startsWith("/pay/page/")) {
            JSONObject o = orders.get(path.substring("/pay/page/".length()));
            return o == null ? null : new String[]{"200", html("订单 " + o.optString("orderid"),
                    "<p>订单号：" + esc(o.optString("orderid")) + "</p><p>商品：" + esc(o.optString("goods"))
                    + "</p><p>金额：" + esc(o.optString("amount")) + " 元</p><p>支付方式：" + esc(o.optString("paytype"))
                    + "</p><p>状态：" + esc(o.optString("status")) + "</p>")};
        }
        String base = path(Constant.SDK_FLOAT_URL);
        if (!path.equals(base) && !path.startsWith(base + "/")) {
            return null;
        }
        String sign = Md5Util.md5(q.get("userid") + q.get("pid") + q.get("puid") + q.get("time") + Constant.SGIN_KEY);
        if (!q.containsKey("sign") || !sign.equals(q.get("sign"))) {
            return new String[]{"403", html("403", "<p>签名错误</p>")};
        }
        Account a = accounts.get(q.get("userid"));
        String user = esc(q.get("userid"));
        switch (path.substring(base.length())) {
            case "":
                return new String[]{"200", html("账号", "<p>账号：" + user + "</p><p>实名认证："
                        + (a != null && a.birth != null ? "已认证" : "未认证") + "</p>")};
            case "/gift_bag":
                return new String[]{"200", html("礼包", "<p>" + user + "，暂无可领取的礼包</p>")};
            case "/news":
                String notice = settings.optString("notice");
                return new String[]{"200", html("公告", "<p>" + esc(notice.isEmpty() ? "暂无公告" : notice) + "</p>")};
            case "/customer":
                return new String[]{"200", html("客服", "<p>" + user + "，如有问题请在游戏内留言，客服会尽快回复。</p>")};
            case "/welfare":
                StringBuilder list = new StringBuilder("<ul>");
                for (JSONObject c : a == null ? new ArrayList<JSONObject>() : a.coupons) {
                    list.append("<li>").append(esc(c.optString("name"))).append("：").append(esc(c.optString("remark")))
                            .append("，有效期至 ").append(esc(c.optString("endtime"))).append("</li>");
                }
                return new String[]{"200", html("优惠券", list.append("</ul>").toString())};
            case "/get_mp":
                return new String[]{"200", html("公众号", "<p>关注公众号领取福利，账号：" + user + "</p>")};
            default:
                return null;
        }
    }

    private static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>"
                + esc(title) + "</h1>" + body + "</body></html>";
    }

    private static String esc(String s) {
        return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    private static String path(String url) {
        return url.substring(Constant.BASE_URL.length());
    }

    private static JSONObject loadSettings() {
        try {
            return new JSONObject(Files.readString(SETTINGS_FILE, StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("stand-in server: cannot read " + SETTINGS_FILE.toAbsolutePath(), e);
        }
    }

    private static JSONObject ok(String message, Object data) {
        return obj("status", 1, "message", message, "data", data);
    }

    private static JSONObject fail(String message) {
        return obj("status", 0, "message", message);
    }

    /** A JSON object of key, value pairs (a null value leaves its key out). */
    private static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) {
                o.put((String) kv[i], kv[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o;
    }
}
