// Stand-in for the SDK's account/pay server (a game's own server, plain): runs in memory on
// 127.0.0.1 with com.sun.net.httpserver and answers the requests com.lanvadex.core.RequestManager
// makes, computed from what it is sent, plus one request that marks an order paid (the payer's side,
// for runs and tests; a QR-pay order's QR code encodes that request for the order). Requests are POSTs, form-encoded or JSON (by Content-Type); answers are JSON,
// logs answer "200". Each request is one handler method registered in start(); handlers run one at a
// time on the server's dispatcher thread.
package com.lanvadex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.imageio.ImageIO;

public class SdkServer {

    /** Daily play time of a minor, in seconds; "allow_time" is what is left of it (0 for adults: no limit). */
    public static final int MINOR_SECONDS = 3600;
    public static final String NOTICE = "欢迎来到游戏，祝您游戏愉快！";

    /** Private half of the config file's rsa_public_key (PKCS#8, Base64). */
    private static final String PRIVATE_KEY =
            "MIIEvQIBADANBgkqhkiG9w0BAQEFAASCBKcwggSjAgEAAoIBAQCcMRltSJQcmZOW8yumtWv5fLuEAxUPZs99z4FQ1HCCSKNT3RYd"
            + "N3EFud9QaH4wOoKg+P3v/scql5jre/6RGl+jiX75xOh7VhOLhttVJz2jkyFqvgmPKMxLUuOsIfWxjKwPECT7ILT3h6jcPjmkVQum"
            + "QDBVuO2YyFZcEpxOhVRxfv46KlMIuIlIJ2e0zcC4GAFBdGRU89LgIl4UXHgH9p2eytLkBwFR6ka8F1pubvd5yJ65uMEq4rd0xQHU"
            + "TM6CF4DXlJhtMEvx2w3wM/dVb0m9kqhnoM/CmMvIBd6gPwkYvMvRZhDJLn10QXarIddAPkaIu6Ywh4p7Fjt/pgdlYYTxAgMBAAEC"
            + "ggEAFKQNcOp8PkpSXYqtrFaB2iLQcgnpPNOQnJbxRzIH20PHp8PKEhrbSg8t8oWYlX2J+UVmY5KnFdsaV5ZXhiv20xkOyWmq8m+l"
            + "3hS4hAiPRgBh1GYgQ8W3t8WQtlT3j9rf+w6eYHyKRcLs/wwPGIcvpq0JZi6t4XiqJvlDpEHM7sGNPkjZhbL+sA5DZpWo/dWiRjF2"
            + "LcRHRMWTWceA9KJSdDT1i0LoS7WmmqGCcojSy+R36hN8DddkrtLq2iqBEghG6f9DJ5pewTERgwW/S0iSXJZxh37oyfPRXS/P7fPe"
            + "LL7rTKtbhvD/hco7K7BjPec4YFtHMitv7F2Q+HzJCUG/lQKBgQDaj28OTGDG99jpUm5Uyzo8sEdMX8V8XApYKYUaJsO49f9/e12r"
            + "4IA/osfg06tiMc56gAFQEaZB6Q9Ww1u3kEEmTr6g83j3ZE5FRsvEur4GQOSv0pImnE4yqePy8Bk9PnaR4qH6behmn+2RXzLzs43Y"
            + "5k4G1/EZLPl/HT8zSf0jLQKBgQC28pulfpY/1T2cDumApWHkSeN1m4fqFCFcKpa61IRvfPBt5O1rn5JSWMqqbT46GADEsrA0Flku"
            + "myD/cjz/IlUw/Te+AK4enS1J47JG7MffJySDMwU85wwrFeUsmTGnJvgFKvrLaL6QWer6fDF8jSBUOgAXYp5venNVL6oB2uqTVQKB"
            + "gGvFZoGqb94swKzslLMDM0hRtBaY8wyLZh5q+tMWYlSGGOKHtnzWSucWIXFfbpcQ8Du/euY8jbrabVHfKw6s9zMoiR9cbz2uHFpU"
            + "uo3bd3Al954rOx4G3RhmZZyZgBiPAHCXTD/sijhwi/iu9LTuyPc3OSpuuNgtMSnZBh0IUuZRAoGAIH+0eo+kLS66RRC5FitK2nzt"
            + "tSSt3j05N+Aw6nt6EzwEkeEK9AVivtIbHm9NkJBXApojhv05VngkQnyOrVvx+kPhNRV12OZe9zNFpifF0bRoXg4gLhN1K+o1zdhg"
            + "46qegHyEFMJEp+vxPBH30IJZbdznyz+vmWoNNuLCtpWm+gkCgYEA2dcYo2zdGGS2KIdVx6hR8MWDfujIuGv3Pg0cojBPIxPgp1s5"
            + "kBRLKovK46PcIeG8EzeLJ3iJwS1BFpI5GRL9xxZyjOTDtePJsF0bD9ki8YjpfjxrgKPGW97Wl3HI8EusPjHanNUssv5lcpoEQoGD"
            + "QoBtCNlnTbHQHnULCH2kQyk=";

    /** Accounts by account name. */
    static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** Orders by order number. */
    static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The last SMS code sent to each phone number (the SMS itself is printed). */
    static final Map<String, String> codes = new ConcurrentHashMap<>();
    /** Every ad log received, as sent. */
    public static final List<Map<String, String>> adLogs = Collections.synchronizedList(new ArrayList<>());

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static HttpServer server;
    private static final AtomicInteger nextUid = new AtomicInteger(10001);
    private static final AtomicInteger nextOrder = new AtomicInteger(1);
    /** The app ids the server's pay answers carry. */
    static final String ALIPAY_APP_ID = "2021000000000000";
    static final String WECHAT_APP_ID = "wx0000000000000000";

    public static class Account {
        String uid;
        String account;
        String password;
        String token = "";
        String phone = "";
        boolean auth;
        boolean adult;
        int played;
    }

    static class Order {
        String order;
        String uid;
        String money;
        boolean paid;
        boolean reported;
    }

    interface Handler {
        String answer(Map<String, String> p) throws Exception;
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) unless it runs; returns its address. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            route("/user/login", SdkServer::login);
            route("/user/quick_register", SdkServer::quickRegister);
            route("/user/token_login", SdkServer::tokenLogin);
            route("/user/reset_password", SdkServer::resetPassword);
            route("/user/send_code", SdkServer::sendCode);
            route("/user/bind_phone", SdkServer::bindPhone);
            route("/user/real_name", SdkServer::realName);
            route("/user/update_pwd", SdkServer::updatePwd);
            route("/user/real_online", SdkServer::realOnline);
            route("/order/create", SdkServer::createOrder);
            route("/order/check", SdkServer::checkOrder);
            route("/order/paid", SdkServer::paidOrder);
            route("/log/ad", SdkServer::adLog);
            route("/stat/login_info", p -> "200");
            route("/stat/login_power", p -> "200");
            route("/stat/online", p -> "200");
            route("/notice", SdkServer::notice);
            route("/kefu/info", SdkServer::kefuInfo);
            route("/kefu", p -> "<html><body><p>客服热线 400-000-0000</p></body></html>");
            server.start();
        }
        return address();
    }

    /** Stops the server and forgets everything it holds. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        accounts.clear();
        orders.clear();
        codes.clear();
        adLogs.clear();
        nextUid.set(10001);
        nextOrder.set(1);
    }

    public static synchronized String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The payer's side: sends the mark-paid request for an order; returns the answer. */
    public static String pay(String order) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(address() + "/order/paid").openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("order=" + URLEncoder.encode(order, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return read(in);
        }
    }

    // ---- requests ----

    static String login(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("username", ""));
        if (a == null || !a.password.equals(decrypt(p.getOrDefault("password", "")))) {
            return fail("账号或密码错误");
        }
        a.token = UUID.randomUUID().toString().replace("-", "");
        return loginAnswer(a);
    }

    /** Creates an account with a new name and password and logs it in; the password is in the answer. */
    static String quickRegister(Map<String, String> p) {
        String name;
        do {
            name = "zs" + (100000 + RANDOM.nextInt(900000));
        } while (accounts.containsKey(name));
        Account a = addAccount(name, randomText("abcdefghijkmnpqrstuvwxyz23456789", 8));
        a.token = UUID.randomUUID().toString().replace("-", "");
        Map<String, Object> info = loginInfo(a);
        info.put("password", a.password);
        return json("status", true, "flag", 1, "url", "", "info", info);
    }

    /** Logs in again with the uid and token of an earlier login (the token stays). */
    static String tokenLogin(Map<String, String> p) {
        Account a = byToken(p);
        return a == null ? fail("登录已失效，请重新登录") : loginAnswer(a);
    }

    static String resetPassword(Map<String, String> p) {
        Account a = accounts.get(p.getOrDefault("username", ""));
        if (a == null) {
            return fail("账号不存在");
        }
        String password = decrypt(p.getOrDefault("password", ""));
        if (password == null || password.length() < 6 || password.length() > 16) {
            return fail("密码必须为6到16位");
        }
        a.password = password;
        return json("status", true, "flag", 1, "info", "密码已重置");
    }

    /** "Sends" a 6-digit code: prints it as the SMS and keeps it for bind_phone. */
    static String sendCode(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}")) {
            return fail("手机号码格式不正确");
        }
        String code = randomText("0123456789", 6);
        codes.put(phone, code);
        System.out.println("SdkServer sms " + phone + " " + code);
        return json("status", true, "flag", 1, "info", "验证码已发送");
    }

    static String bindPhone(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return fail("登录已失效，请重新登录");
        }
        String phone = p.getOrDefault("phone", "");
        if (!phone.matches("1\\d{10}") || !p.getOrDefault("code", "").equals(codes.get(phone))) {
            return fail("验证码错误");
        }
        codes.remove(phone);
        a.phone = phone;
        return json("status", true, "flag", 1, "info", "绑定成功");
    }

    static String realName(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return fail("登录已失效，请重新登录");
        }
        if (p.getOrDefault("name", "").trim().isEmpty()) {
            return fail("请填写真实姓名");
        }
        LocalDate birth = birthDate(p.getOrDefault("idcard", ""));
        if (birth == null) {
            return fail("身份证号码格式不正确");
        }
        a.auth = true;
        a.adult = Period.between(birth, LocalDate.now()).getYears() >= 18;
        return json("status", true, "flag", 1, "info", json2("is_adult", a.adult ? 1 : 0, "allow_time", allowTime(a)));
    }

    /** Changes the password of the logged-in account (both sent encrypted); the login token ends with it. */
    static String updatePwd(Map<String, String> p) {
        Account a = byToken(p);
        if (a == null) {
            return fail("登录已失效，请重新登录");
        }
        if (!a.password.equals(decrypt(p.getOrDefault("oldpwd", "")))) {
            return fail("原密码错误");
        }
        String password = decrypt(p.getOrDefault("newpwd", ""));
        if (password == null || password.isEmpty()) {
            return fail("新密码无效");
        }
        a.password = password;
        a.token = "";
        return json("status", true, "flag", 1, "info", "密码修改成功");
    }

    /** Adds the reported seconds to a minor's play time; status false when not verified or out of time. */
    static String realOnline(Map<String, String> p) {
        Account a = byUid(p.getOrDefault("uid", ""));
        if (a == null || !a.auth) {
            return fail("请先完成实名认证");
        }
        if (!a.adult) {
            a.played += Integer.parseInt(p.getOrDefault("time", "0"));
            if (allowTime(a) == 0) {
                return fail("未成年人今日游戏时间已用完");
            }
        }
        return json("status", true, "flag", 1, "info", "");
    }

    /**
     * Creates an unpaid order for a signed-in account. payType 22 is WeChat, else Alipay; with a
     * tradetype (QR_CODE, NATIVE) it is a QR-pay order: the answer carries code_url (the mark-paid
     * request for the order, what the payer scans) and qrcode (a PNG of it as a data URL). Otherwise
     * it is an app-pay order with what the payment SDK takes: Alipay's order string, or WeChat's
     * PayReq fields.
     */
    static String createOrder(Map<String, String> p) throws Exception {
        Account a = byToken(p);
        if (a == null) {
            return fail("登录已失效，请重新登录");
        }
        String money = p.getOrDefault("money", "");
        if (!money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0) {
            return fail("支付金额不正确");
        }
        Order o = new Order();
        o.order = "ZS" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + a.uid
                + String.format("%04d", nextOrder.getAndIncrement());
        o.uid = a.uid;
        o.money = money;
        orders.put(o.order, o);
        Map<String, Object> info = json2("order", o.order, "money", money);
        if (!p.getOrDefault("tradetype", "").isEmpty()) {
            String codeUrl = address() + "/order/paid?order=" + o.order;
            info.put("code_url", codeUrl);
            info.put("qrcode", "data:image/png;base64," + Base64.getEncoder().encodeToString(qrPng(codeUrl)));
        } else if ("22".equals(p.get("payType"))) {
            Map<String, Object> req = json2("appid", WECHAT_APP_ID, "partnerid", "1600000000",
                    "prepayid", "wx" + o.order, "package", "Sign=WXPay",
                    "noncestr", UUID.randomUUID().toString().replace("-", ""),
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            req.put("sign", md5(GSON.toJson(req)));
            info.putAll(req);
        } else {
            String biz = GSON.toJson(json2("out_trade_no", o.order, "total_amount", money,
                    "subject", p.getOrDefault("goodName", ""), "product_code", "QUICK_MSECURITY_PAY"));
            String order = "app_id=" + ALIPAY_APP_ID + "&biz_content=" + URLEncoder.encode(biz, "UTF-8")
                    + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&version=1.0";
            info.put("orderInfo", order + "&sign=" + md5(order));
        }
        return json("status", true, "flag", 1, "info", info);
    }

    /** An order unknown here answers is_del (the client drops it); report=1 records the client's report. */
    static String checkOrder(Map<String, String> p) {
        Order o = orders.get(p.getOrDefault("order", ""));
        if (o == null) {
            return json("status", true, "ispay", 0, "is_report", false, "is_del", true, "report_state", false);
        }
        if (o.paid && "1".equals(p.get("report"))) {
            o.reported = true;
        }
        return json("status", true, "ispay", o.paid ? 1 : 0, "is_report", o.paid, "is_del", false,
                "report_state", o.reported);
    }

    static String paidOrder(Map<String, String> p) {
        Order o = orders.get(p.getOrDefault("order", ""));
        if (o == null) {
            return fail("订单不存在");
        }
        o.paid = true;
        return json("status", true, "flag", 1, "info", "支付成功");
    }

    static String adLog(Map<String, String> p) {
        adLogs.add(p);
        return p.containsKey("type") && p.containsKey("flag") ? "200" : "400";
    }

    static String notice(Map<String, String> p) {
        if ("3".equals(p.get("type"))) {
            return json("state", true, "data", json2("content", NOTICE));
        }
        return json("state", false, "data", json2());
    }

    static String kefuInfo(Map<String, String> p) {
        List<Object> data = new ArrayList<>();
        data.add(json2("number", "400-000-0000", "contact_way", "客服电话"));
        data.add(json2("number", "10000", "contact_way", "客服QQ"));
        return json("status", true, "info", json2("count", data.size(), "data", data));
    }

    // ---- helpers for the requests ----

    /** A new account; uid numbers count up from 10001. */
    public static Account addAccount(String account, String password) {
        Account a = new Account();
        a.uid = String.valueOf(nextUid.getAndIncrement());
        a.account = account;
        a.password = password;
        accounts.put(account, a);
        return a;
    }

    /** The code last sent to a phone number (what the user reads from the SMS), or null. */
    public static String sentCode(String phone) {
        return codes.get(phone);
    }

    static String randomText(String chars, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return text.toString();
    }

    static String loginAnswer(Account a) {
        return json("status", true, "flag", 1, "url", "", "info", loginInfo(a));
    }

    static Map<String, Object> loginInfo(Account a) {
        return json2("uid", a.uid, "account", a.account, "token", a.token, "is_auth", a.auth ? 1 : 0,
                "is_adult", a.adult ? 1 : 0, "allow_time", allowTime(a));
    }

    static int allowTime(Account a) {
        return a.auth && !a.adult ? Math.max(0, MINOR_SECONDS - a.played) : 0;
    }

    static Account byUid(String uid) {
        for (Account a : accounts.values()) {
            if (a.uid.equals(uid)) {
                return a;
            }
        }
        return null;
    }

    static Account byToken(Map<String, String> p) {
        Account a = byUid(p.getOrDefault("uid", ""));
        return a != null && !a.token.isEmpty() && a.token.equals(p.get("token")) ? a : null;
    }

    /** The birth date of an 18-character id number (17 digits and a digit or X), or null. */
    static LocalDate birthDate(String idCard) {
        if (!idCard.matches("\\d{17}[\\dXx]")) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A QR code of the text as a PNG: 4 pixels a module, 4 modules of quiet zone. */
    static byte[] qrPng(String text) throws WriterException, IOException {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 0, 0);
        int scale = 4;
        int quiet = 4;
        int size = (matrix.getWidth() + 2 * quiet) * scale;
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_BYTE_BINARY);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                int mx = x / scale - quiet;
                int my = y / scale - quiet;
                boolean dark = mx >= 0 && my >= 0 && mx < matrix.getWidth() && my < matrix.getHeight() && matrix.get(mx, my);
                image.setRGB(x, y, dark ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    static String decrypt(String base64) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    static String fail(String info) {
        return json("status", false, "flag", 0, "info", info);
    }

    static String json(Object... keyValues) {
        return GSON.toJson(json2(keyValues));
    }

    static Map<String, Object> json2(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    // ---- transport ----

    private static void route(String path, Handler handler) {
        server.createContext(path, exchange -> {
            int code = 200;
            String answer;
            try {
                answer = handler.answer(params(exchange));
            } catch (Exception e) {
                code = 500;
                answer = String.valueOf(e);
            }
            byte[] out = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", (answer.startsWith("{") ? "application/json"
                    : answer.startsWith("<") ? "text/html" : "text/plain") + "; charset=utf-8");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
    }

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new LinkedHashMap<>();
        String body = read(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.contains("json")) {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                params.put(e.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
            return params;
        }
        String query = exchange.getRequestURI().getRawQuery();
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(part.substring(0, eq), "UTF-8"), URLDecoder.decode(part.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
