/*
 * Wraps each SDK endpoint in a method that packs its arguments into a JSONObject, mostly through
 * params, and hands it to post with a path under OutilString.serverUrl. post runs send on a shared
 * daemon thread pool and posts the outcome back through a main-looper Handler, so callbacks may
 * touch views. send encodes the body as a urlencoded form or as JSON text, makes one POST and
 * treats any status other than 200 as an IOException. Endpoints that act for the logged-in user
 * read uid and token from the static LoginInfomayi fields when called.
 */
package com.lanvadex.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 的网络请求。每个方法向服务器（OutilString.serverUrl，来自配置文件 server_url）发一个 POST 请求，
 * 在后台线程发送，结果回到主线程交给 RequestCallBack。
 * 参数 isForm：true 以表单提交（application/x-www-form-urlencoded），false 以 JSON 提交（application/json）。
 * 服务器返回 JSON 文本；日志类请求成功时返回 "200"。
 */
public class RequestManager {

    /**
     * Shared by every RequestManager; it starts a new thread when all are busy and reuses idle
     * ones. Threads are daemons named zs-request.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "zs-request");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * 10,000 ms, used as both the connect timeout and the read timeout, so connecting and each
     * blocking read may each wait up to 10 s.
     */
    private static final int TIMEOUT = 10 * 1000;

    /**
     * Bound to the main looper, so post delivers every callback on the UI thread whichever pool
     * thread did the request.
     */
    private final Handler mainHandler;

    public RequestManager(Context context) {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * 账号密码登录，密码已用 OutilTool.encryptByPublic 加密。
     * 返回 {status, flag, url, info{uid, account, token, is_auth, is_adult, allow_time}}，失败时 info 为提示文字。
     */
    public void loginRequst(InitBeanmayi initBeanmayi, LoginInfomayi info, RequestCallBack callBack, boolean isForm) {
        // version comes from initBeanmayi; the other fields come from the LoginInfomayi the caller
        // filled, including the already encrypted password.
        post("/user/login", params("username", info.getUserName(), "password", info.getpwWord(),
                "ip", info.getthisIp(), "gameId", info.getgameId(), "platform", info.getplamId(),
                "channel", info.getchannel(), "areaId", info.getareaId(), "version", initBeanmayi.getversion(),
                "pdata", info.getPdata()), callBack, isForm);
    }

    /**
     * 快速注册：服务器生成账号和密码并登录。
     * 返回 {status, flag, info{uid, account, password, token, is_auth, is_adult, allow_time}}，失败时 info 为提示文字。
     */
    public void quickRegister(InitBeanmayi initBeanmayi, String pdata, RequestCallBack callBack, boolean isForm) {
        // No credentials are sent; the server creates the account, so only device and game
        // identifiers go up.
        post("/user/quick_register", params("ip", initBeanmayi.getWifiIp(), "gameId", initBeanmayi.getGameid(),
                "platform", initBeanmayi.getplatform(), "channel", initBeanmayi.getchannel(),
                "areaId", initBeanmayi.getarea(), "version", initBeanmayi.getversion(), "pdata", pdata), callBack, isForm);
    }

    /** 三方自动登录：用保存的 uid 和 token 登录，返回同 loginRequst */
    public void threeLoginRequst(String uid, String token, InitBeanmayi initBeanmayi, String pdata, RequestCallBack callBack, boolean isForm) {
        // Unlike loginRequst, platform, channel and areaId are not sent here.
        post("/user/token_login", params("uid", uid, "token", token, "gameId", initBeanmayi.getGameid(),
                "version", initBeanmayi.getversion(), "pdata", pdata), callBack, isForm);
    }

    /** 重置密码：账号和新密码（已用 OutilTool.encryptByPublic 加密），返回 {status, flag, info} */
    public void resetPassword(String account, String password, RequestCallBack callBack, boolean isForm) {
        post("/user/reset_password", params("username", account, "password", password), callBack, isForm);
    }

    /** 给手机号发短信验证码，返回 {status, flag, info} */
    public void getPhoneCode(String phone, RequestCallBack callBack, boolean isForm) {
        // Sends the uid from the last successful login in LoginPresenter, read when this is
        // called.
        post("/user/send_code", params("phone", phone, "uid", LoginInfomayi.zhognshangUid), callBack, isForm);
    }

    /** 当前登录账号绑定手机号，返回 {status, flag, info} */
    public void bindPhone(String phone, String code, RequestCallBack callBack, boolean isForm) {
        // Both uid and token come from the static login fields, so a rejected login, which empties
        // the token, changes what is sent here.
        post("/user/bind_phone", params("uid", LoginInfomayi.zhognshangUid, "token", LoginInfomayi.zhognshangToken,
                "phone", phone, "code", code), callBack, isForm);
    }

    /** 登录统计：登录结果和耗时、内存，返回 "200" */
    public void statisticsLoginInfo(InitBeanmayi initBeanmayi, RequestCallBack callBack, String pdata) {
        // Always form-encoded whatever the callers use; status, info and the timing and memory
        // values are those LoginPresenter stored on initBeanmayi before calling.
        post("/stat/login_info", params("uid", LoginInfomayi.zhognshangUid, "account", LoginInfomayi.zhognshangAccount,
                "gameId", initBeanmayi.getGameid(), "platform", initBeanmayi.getplatform(),
                "channel", initBeanmayi.getchannel(), "areaId", initBeanmayi.getarea(),
                "status", initBeanmayi.getStatus(), "info", initBeanmayi.getOufo(),
                "logintime1", initBeanmayi.getLogintime1(), "logintime2", initBeanmayi.getLogintime2(),
                "logintime3", initBeanmayi.getLogintime3(), "loginmemory1", initBeanmayi.getLoginmemory1(),
                "loginmemory2", initBeanmayi.getLoginmemory2(), "pdata", pdata), callBack, true);
    }

    /** 登录性能统计：登录请求用时（毫秒），返回 "200" */
    public void statisticsLoginPower(InitBeanmayi initBeanmayi, RequestCallBack callBack, String pdata) {
        // usetime is computed here: a request stamped at 1,000 ms whose reply is stamped at 1,350
        // ms reports 350.
        post("/stat/login_power", params("uid", LoginInfomayi.zhognshangUid, "gameId", initBeanmayi.getGameid(),
                "status", initBeanmayi.getStatus(),
                "usetime", initBeanmayi.getLogintime2() - initBeanmayi.getLogintime1(), "pdata", pdata), callBack, true);
    }

    /** 实名认证，返回 {status, flag, info{is_adult, allow_time}}，失败时 info 为提示文字 */
    public void getRealNameResult(String uid, String token, String realName, String idCard, InitBeanmayi initBeanmayi,
                                  RequestCallBack callBack, boolean isForm) {
        // uid and token are taken from the arguments, not from LoginInfomayi as in bindPhone.
        post("/user/real_name", params("uid", uid, "token", token, "name", realName, "idcard", idCard,
                "gameId", initBeanmayi.getGameid()), callBack, isForm);
    }

    /** 修改密码，新旧密码都已用 OutilTool.encryptByPublic 加密；成功后 token 失效。返回 {status, flag, info}，info 为提示文字 */
    public void updatePws(String uid, String token, String oldPwd, String newPwd, RequestCallBack callBack, boolean isForm) {
        // uid and token are taken from the arguments; TgFloatWindowPresenter passes the static
        // login values.
        post("/user/update_pwd", params("uid", uid, "token", token, "oldpwd", oldPwd, "newpwd", newPwd), callBack, isForm);
    }

    /**
     * 下单（支付时），info 为游戏的订单信息（money、goodName、payType 23 支付宝 / 22 微信，扫码支付另有 tradetype），
     * 带上当前登录的 uid、token。返回 {status, flag, info{order, money, ...}}，失败时 info 为提示文字：
     * 扫码支付 info 里有 qrcode（二维码图片的 data URL）和 code_url；app 支付时支付宝有 orderInfo（交给 PayTask 的订单串），
     * 微信有 appid、partnerid、prepayid、package、noncestr、timestamp、sign。
     */
    public void createOrder(HashMap<String, Object> info, RequestCallBack callBack, boolean isForm) throws JSONException {
        // Copies every entry of the game's order map, then sets uid and token last, so any uid or
        // token keys in info are replaced by the current login's values. JSONObject.put can throw
        // JSONException here, on the caller's thread, before anything is sent.
        JSONObject body = new JSONObject();
        for (Map.Entry<String, Object> entry : info.entrySet()) {
            body.put(entry.getKey(), entry.getValue());
        }
        body.put("uid", LoginInfomayi.zhognshangUid);
        body.put("token", LoginInfomayi.zhognshangToken);
        post("/order/create", body, callBack, isForm);
    }

    /**
     * 查询订单，返回 {status, ispay, is_report, is_del, report_state}。
     * report 为 true 时告诉服务器这笔订单已由客户端上报。
     */
    public void checkOrderStatus(String order, boolean report, RequestCallBack callBack, boolean isForm) throws JSONException {
        JSONObject body = new JSONObject();
        body.put("order", order);
        // The flag goes as the number 1 or 0, not as a boolean.
        body.put("report", report ? 1 : 0);
        body.put("uid", LoginInfomayi.zhognshangUid);
        post("/order/check", body, callBack, isForm);
    }

    /** 广告（头条、广点通、快手）行为日志，原样提交，返回 "200" */
    public void saveGuangGaoActionLog(HashMap<String, Object> log, RequestCallBack callBack, boolean isForm) throws JSONException {
        // Forwarded as is, without adding uid or token.
        JSONObject body = new JSONObject();
        for (Map.Entry<String, Object> entry : log.entrySet()) {
            body.put(entry.getKey(), entry.getValue());
        }
        post("/log/ad", body, callBack, isForm);
    }

    /** 在线时长心跳，返回 "200" */
    public void onlineSend(String pid, String uid, String cid, String aid, String game, String areaId, String server,
                           String role, String roleId, String roleLevel, String adtype, String wifi, String version,
                           String kpid, RequestCallBack callBack) {
        // All fourteen fields are sent as given, always as a form; nulls become empty strings
        // through params.
        post("/stat/online", params("pid", pid, "uid", uid, "cid", cid, "aid", aid, "game", game, "areaId", areaId,
                "server", server, "role", role, "roleId", roleId, "roleLevel", roleLevel, "adtype", adtype,
                "wifi", wifi, "version", version, "kpid", kpid), callBack, true);
    }

    /** 防沉迷在线时长上报（time 秒），返回 {status}：false 时需走防沉迷流程 */
    public void real_online(String pid, String uid, String aid, String cid, String game, String type, String time,
                            RequestCallBack callBack) {
        // time is passed as text and the request is always form-encoded.
        post("/user/real_online", params("pid", pid, "uid", uid, "aid", aid, "cid", cid, "game", game,
                "type", type, "time", time), callBack, true);
    }

    /** 悬浮窗公告（type "3"），返回 {state, data{content}} */
    public void getFloatViewNoticeAndAgreement(InitBeanmayi initBeanmayi, RequestCallBack callBack, String type, boolean isForm) {
        // Sends the type as given together with the game id.
        post("/notice", params("type", type, "gameId", initBeanmayi.getGameid()), callBack, isForm);
    }

    /** 客服联系方式，返回 {status, info{count, data[{number, contact_way}]}} */
    public void getFloatKefuInfo(String type, RequestCallBack callBack, boolean isForm) {
        post("/kefu/info", params("type", type), callBack, isForm);
    }

    /**
     * Builds a body from alternating key and value arguments, so the count must be even and each
     * key a String; a null value is still sent, as "". Example: params("phone", null, "uid", "7")
     * gives {phone:"", uid:"7"}.
     */
    private static JSONObject params(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1] == null ? "" : keyValues[i + 1]);
        }
        return new JSONObject(map);
    }

    /**
     * The URL is resolved on the caller's thread, so a later change to serverUrl does not affect
     * requests already queued.
     */
    private void post(final String path, final JSONObject body, final RequestCallBack callBack, final boolean isForm) {
        final String url = OutilString.serverUrl + path;
        EXECUTOR.execute(() -> {
            try {
                // send throws IOException for connection errors and non-200 replies alike, so both
                // go to failed.
                final String result = send(url, body, isForm);
                mainHandler.post(() -> {
                    try {
                        // An IOException thrown by success is only logged; it is never turned into
                        // a call to failed.
                        callBack.success(result);
                    } catch (IOException e) {
                        BaseZHwanCore.sendLog("请求结果处理异常" + path + " " + e);
                    }
                });
            } catch (final IOException e) {
                BaseZHwanCore.sendLog("请求失败" + path + " " + e);
                // The callback gets the fixed text 网络请求失败 with the original exception; the path
                // and cause go only to the log.
                mainHandler.post(() -> callBack.failed("网络请求失败", e));
            }
        });
    }

    /**
     * Encodes the body, makes one blocking POST and returns the response text; it runs only on
     * EXECUTOR threads.
     */
    private static String send(String url, JSONObject body, boolean isForm) throws IOException {
        byte[] data;
        // Each key and its optString value are URL-encoded and joined with &: {username:"a b",
        // password:"x&y"} becomes username=a+b&password=x%26y, and numbers such as usetime become
        // their text.
        if (isForm) {
            StringBuilder form = new StringBuilder();
            for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
                String key = keys.next();
                form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
                        .append('=').append(URLEncoder.encode(body.optString(key), "UTF-8"));
            }
            data = form.toString().getBytes(StandardCharsets.UTF_8);
        } else {
            // JSON mode sends the compact text form of the same body.
            data = body.toString().getBytes(StandardCharsets.UTF_8);
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            // charset=utf-8 matches the bytes built above in both branches.
            connection.setRequestProperty("Content-Type", isForm
                    ? "application/x-www-form-urlencoded; charset=utf-8" : "application/json; charset=utf-8");
            // The body is written and the stream closed before the status is read, so the whole
            // request is sent first.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int code = connection.getResponseCode();
            // Any reply other than 200, including other 2xx codes, becomes an IOException and its
            // body is not read.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Collects the whole body in memory, 4096 bytes at a time, until read reports end
                // of stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                // Decoded as UTF-8 whatever charset the server declares.
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs on every exit, including the IOException for a non-200 status.
            connection.disconnect();
        }
    }
}
