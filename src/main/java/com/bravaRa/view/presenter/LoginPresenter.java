/*
 * Runs three login flows (account and password, saved third-party uid and token, and quick
 * registration), each through one form-encoded RequestManager call. Each flow first stamps the
 * start time and memory on initBeanmayi, then passes an anonymous LoginAnswer whose save and
 * rejected hooks decide what is stored or cleared in TgSPUtils. On a status true reply LoginAnswer
 * writes uid, account and token to the static LoginInfomayi fields that later requests read, sends
 * two statistics requests and hands a result Bundle to the view. Each failure path in LoginAnswer
 * reaches the view as setOnfailture with LOGIN_FAIL.
 */
package com.bravaRa.view.presenter;

import android.content.Context;
import android.os.Bundle;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.zalbetro.login.AutoLoginDialog;
import com.zalbetro.util.TgSPUtils;
import com.bravaRa.view.imview.TgLoginView;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：账号密码登录（登录框输入的或本地保存的账号）、三方自动登录（保存的 uid 和 token）、快速注册。
 * 成功时记下当前登录（LoginInfomayi）并发登录统计，结果回给 TgLoginView。
 */
public class LoginPresenter extends TgBasePresenter<TgLoginView> {

    /**
     * The only error code LoginAnswer passes to setOnfailture, for network failures, rejected
     * replies and unparsable replies alike.
     */
    public static final int LOGIN_FAIL = 2;
    /**
     * 服务器拒绝了自动登录账号的密码时记下这个账号，否则为 ""；登录弹框关闭后 ZSwanCore 据此弹出重置密码。
     */
    public static String pwdErrorAccount = "";

    public LoginPresenter(TgLoginView view) {
        super(view);
    }

    /**
     * 自动登录：用本地保存的最新账号（AutoLoginDialog.accountList 的最后一个）和它的密码登录。
     */
    public void my_autoLogin(Context context, String uid, String token, RequestManager requestManager,
                             InitBeanmayi initBeanmayi, String pdata, TgPlatFormListener tgPlatFormListener) {
        // Takes the last entry, so the list must hold at least one account; with exactly one saved
        // account the index is 0.
        UserInfomayi user = AutoLoginDialog.accountList.get(AutoLoginDialog.accountList.size() - 1);
        // Cleared before the request so an earlier rejection does not linger; only this call's
        // rejection, through saved true, can set it again.
        pwdErrorAccount = "";
        login(context, user.getUname(), user.getUpwd(), requestManager, initBeanmayi, pdata, tgPlatFormListener, true);
    }

    /**
     * 账号密码登录：登录框输入的账号，或自动登录保存的账号（saved 为 true：服务器拒绝密码时记下 pwdErrorAccount）。
     */
    public void login(final Context context, final String account, final String password, RequestManager requestManager,
                      InitBeanmayi initBeanmayi, String pdata, TgPlatFormListener tgPlatFormListener, final boolean saved) {
        // Stamped before the password is encrypted, so usetime in the power statistic covers
        // encryption as well as the network round trip.
        startLogin(context, initBeanmayi);
        LoginInfomayi infomayi = new LoginInfomayi();
        infomayi.putUserName(account);
        // Only the encrypted form goes to the server; callers pass the password as entered, and
        // save hands that same unencrypted argument to putUserToList.
        infomayi.putpwWord(OutilTool.encryptByPublic(password));
        infomayi.putthisIp(initBeanmayi.getWifiIp());
        infomayi.putgameId(initBeanmayi.getGameid());
        infomayi.putplamId(initBeanmayi.getplatform());
        infomayi.putchannel(initBeanmayi.getchannel());
        infomayi.putareaId(initBeanmayi.getarea());
        infomayi.putPdata(pdata);
        // The anonymous LoginAnswer captures account, password and saved, which its hooks use
        // after the reply arrives.
        requestManager.loginRequst(initBeanmayi, infomayi, new LoginAnswer(context, requestManager, initBeanmayi, pdata, tgPlatFormListener) {
            @Override
            void save(JSONObject info) {
                // 账号密码登录后关闭三方登陆的保存信息，账号移到列表最后（最新）
                TgSPUtils.put(context, "wxdata", "");
                TgSPUtils.put(context, "threelogin_type", "");
                TgSPUtils.putUserToList(context, account, password, false);
            }

            @Override
            void rejected() {
                // A rejected typed login leaves pwdErrorAccount unchanged; only a saved-account
                // login records the name.
                if (saved) {
                    pwdErrorAccount = account;
                }
            }
        }, true);
    }

    /**
     * 登录框打开时：本地保存的最新账号和密码经 setAutoAccount 交给界面填入。
     */
    public void savedAccount(Context context, TgPlatFormListener tgPlatFormListener) {
        // Reads the stored list through TgSPUtils rather than AutoLoginDialog.accountList; on an
        // empty list the view is never called, so its fields keep whatever they held.
        List<UserInfomayi> accounts = TgSPUtils.getUserToList(context);
        if (!accounts.isEmpty()) {
            UserInfomayi user = accounts.get(accounts.size() - 1);
            // The bundle is always empty here; the account and password travel in the last two
            // arguments.
            view.setAutoAccount(tgPlatFormListener, new Bundle(), user.getUname(), user.getUpwd());
        }
    }

    /**
     * 三方自动登录：用保存的三方登录 uid 和 token 登录。服务器不再认这个 token 时，清掉保存的三方登录。
     */
    public void threeAutoLogin(final Context context, String uid, String token, RequestManager requestManager,
                               InitBeanmayi initBeanmayi, String pdata, TgPlatFormListener tgPlatFormListener) {
        // Same timing stamps as login, so the power statistic is comparable across both flows.
        startLogin(context, initBeanmayi);
        requestManager.threeLoginRequst(uid, token, initBeanmayi, pdata, new LoginAnswer(context, requestManager, initBeanmayi, pdata, tgPlatFormListener) {
            // Stores nothing: the third-party uid and token stay exactly as they were saved.
            @Override
            void save(JSONObject info) {
            }

            @Override
            void rejected() {
                // Clears both keys so the rejected third-party login is not reused; a network
                // failure never reaches rejected, so the saved data survives it.
                TgSPUtils.put(context, "wxdata", "");
                TgSPUtils.put(context, "threelogin_type", "");
            }
        }, true);
    }

    /**
     * 快速注册：服务器生成账号和密码并登录；账号密码保存到本地，经 registOnsuccess 交给界面显示（bundle 另带 password）。
     */
    public void quickRegister(final Context context, RequestManager requestManager, InitBeanmayi initBeanmayi,
                              String pdata, TgPlatFormListener tgPlatFormListener) {
        startLogin(context, initBeanmayi);
        requestManager.quickRegister(initBeanmayi, pdata, new LoginAnswer(context, requestManager, initBeanmayi, pdata, tgPlatFormListener) {
            @Override
            void save(JSONObject info) throws JSONException {
                TgSPUtils.put(context, "wxdata", "");
                TgSPUtils.put(context, "threelogin_type", "");
                // Stores the server-generated credentials and drops any third-party login; a reply
                // missing account or password throws here and ends in setOnfailture with 数据解析异常.
                TgSPUtils.putUserToList(context, info.getString("account"), info.getString("password"), false);
            }

            @Override
            void deliver(Bundle loginBundle, JSONObject info) throws JSONException {
                // Replaces the default deliver so the view gets registOnsuccess instead of
                // loginOnsuccess, with the generated password added to the usual fields.
                loginBundle.putString("password", info.getString("password"));
                view.registOnsuccess(listener, loginBundle);
            }
        }, true);
    }

    /**
     * logintime1 holds the start as a number and logintime3 the same millisecond value as text;
     * loginmemory1 is taken before the request so the statistic can compare it with loginmemory2
     * from the reply.
     */
    private void startLogin(Context context, InitBeanmayi initBeanmayi) {
        long now = System.currentTimeMillis();
        initBeanmayi.setLogintime1(now);
        initBeanmayi.setLogintime3(now + "");
        initBeanmayi.setLoginmemory1(OutilTool.getMemory(context));
    }

    /**
     * 登录请求的结果：成功时记下登录、保存（save）、发统计，再交给界面（deliver）；失败时 rejected 后告诉界面。
     */
    private abstract class LoginAnswer implements RequestCallBack {
        /**
         * Kept so success can send the statistics with the same initBeanmayi and pdata, and
         * deliver can pass the game's listener to the view.
         */
        final Context context;
        final RequestManager requestManager;
        final InitBeanmayi initBeanmayi;
        final String pdata;
        final TgPlatFormListener listener;

        LoginAnswer(Context context, RequestManager requestManager, InitBeanmayi initBeanmayi, String pdata, TgPlatFormListener listener) {
            this.context = context;
            this.requestManager = requestManager;
            this.initBeanmayi = initBeanmayi;
            this.pdata = pdata;
            this.listener = listener;
        }

        /**
         * Runs on a status true reply, after the LoginInfomayi fields are set and before the
         * statistics and deliver.
         */
        abstract void save(JSONObject info) throws JSONException;

        /**
         * Does nothing by default; only a status false reply calls it, never a network failure.
         */
        void rejected() {
        }

        /**
         * Default delivery for both login flows; quickRegister overrides it.
         */
        void deliver(Bundle loginBundle, JSONObject info) throws JSONException {
            view.loginOnsuccess(listener, loginBundle);
        }

        /**
         * Network failure: no statistics are sent and rejected is not called, so stored data and
         * pwdErrorAccount stay unchanged.
         */
        @Override
        public void failed(String info, IOException e) {
            view.setOnfailture(LOGIN_FAIL, "网络错误！");
        }

        @Override
        public void success(String result) {
            try {
                // Recorded before parsing, so accepted and rejected replies alike carry the end
                // time and memory; usetime is logintime2 minus logintime1.
                initBeanmayi.setLogintime2(System.currentTimeMillis());
                initBeanmayi.setLoginmemory2(OutilTool.getMemory(context));
                JSONObject resultjson = new JSONObject(result);
                // getBoolean throws when status is missing or not convertible to a boolean, which
                // lands in the catch below.
                if (resultjson.getBoolean("status")) {
                    JSONObject objectjson = resultjson.getJSONObject("info");
                    initBeanmayi.setStatus("1");
                    // Oufo becomes a trimmed copy of the reply holding only status, flag, uid and
                    // account, so the token does not go into the statistic.
                    Map<String, Object> mapjsoninfo = new HashMap<String, Object>();
                    Map<String, Object> mapjsondata = new HashMap<String, Object>();
                    mapjsoninfo.put("status", resultjson.get("status"));
                    mapjsoninfo.put("flag", resultjson.get("flag"));
                    mapjsondata.put("uid", objectjson.get("uid"));
                    mapjsondata.put("account", objectjson.get("account"));
                    mapjsoninfo.put("info", mapjsondata);
                    initBeanmayi.setOufo(OutilTool.mapToJson(mapjsoninfo));

                    // getInt throws if is_auth, is_adult or allow_time is missing, and then the
                    // view gets the parse-error message instead of a result.
                    Bundle loginBundle = new Bundle();
                    loginBundle.putString("uid", "" + objectjson.getString("uid"));
                    loginBundle.putString("name", "" + objectjson.getString("account"));
                    loginBundle.putString("token", "" + objectjson.getString("token"));
                    loginBundle.putInt("is_auth", objectjson.getInt("is_auth"));
                    loginBundle.putInt("is_adult", objectjson.getInt("is_adult"));
                    loginBundle.putInt("allow_time", objectjson.getInt("allow_time"));

                    // Set before save and the statistics calls, since statisticsLoginInfo and
                    // statisticsLoginPower read zhognshangUid and zhognshangAccount when called,
                    // and later calls such as bindPhone and createOrder send the token.
                    LoginInfomayi.zhognshangAccount = objectjson.getString("account");
                    LoginInfomayi.zhognshangUid = objectjson.getString("uid");
                    LoginInfomayi.zhognshangToken = objectjson.getString("token");
                    save(objectjson);
                    // Both statistics use IGNORE, so their outcome never reaches the view.
                    requestManager.statisticsLoginInfo(initBeanmayi, IGNORE, pdata);
                    requestManager.statisticsLoginPower(initBeanmayi, IGNORE, pdata);
                    deliver(loginBundle, objectjson);
                } else {
                    // A rejected reply sends only the power statistic, with status 0 and the
                    // server's message as Oufo; the token is emptied so requests that read it no
                    // longer carry the previous login's token.
                    initBeanmayi.setStatus("0");
                    initBeanmayi.setOufo(resultjson.optString("info"));
                    LoginInfomayi.zhognshangToken = "";
                    // Runs before the view hears of the failure, so pwdErrorAccount is already set
                    // when setOnfailture is handled.
                    rejected();
                    requestManager.statisticsLoginPower(initBeanmayi, IGNORE, pdata);
                    view.setOnfailture(LOGIN_FAIL, resultjson.optString("info"));
                }
            } catch (JSONException e) {
                // Any JSONException, including one thrown by save or deliver, ends here; state
                // written earlier in success is left as it is.
                view.setOnfailture(LOGIN_FAIL, "数据解析异常");
            }
        }
    }

    /** 统计请求不关心结果 */
    private static final RequestCallBack IGNORE = new RequestCallBack() {
        // One shared no-op callback for the statistics requests; being static, it exists before
        // any LoginAnswer uses it.
        @Override
        public void success(String result) {
        }

        @Override
        public void failed(String info, IOException e) {
        }
    };
}
