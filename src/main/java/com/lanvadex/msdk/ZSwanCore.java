/*
 * Singleton facade between the game and the SDK: init stores the game's Activity and
 * TgPlatFormListener, and the other methods turn game calls into dialogs, reports and services.
 * login goes through startLogin, which picks three-login auto login, saved-account auto login or
 * quick registration. The login dialogs all report to loginListener, which may insert real-name
 * verification before loginSucceed reports the login, starts the statistics and order-polling
 * services and calls the game. Account state lives in the static LoginInfomayi fields, which
 * clearLogin empties. The floating button uses a bound FloatViewService with FloatViewJobService
 * as fallback, and init must come first.
 */
package com.lanvadex.msdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.dalvovex.MyGravityEngineUtil;
import com.kuaishou.KuaiShouUtil;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.AdpkidUtil;
import com.lanvadex.means.OrderPollingService;
import com.lanvadex.means.OrderPollingService_dalvovex;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ZS_tongji_onlie_server;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.listener.TgListener_real_name_single;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.ralvotix.TouTiaoUtil;
import com.velvolor.GdtUtil;
import com.zalbetro.floatview.FloatViewChangePasswordDialog;
import com.zalbetro.floatview.FloatViewJobService;
import com.zalbetro.floatview.FloatViewNoticeDialog;
import com.zalbetro.floatview.FloatViewService;
import com.zalbetro.floatview.TipDialog;
import com.zalbetro.login.AutoLoginDialog;
import com.zalbetro.login.LoginDialog;
import com.zalbetro.login.RegisterSucceedDialog;
import com.zalbetro.login.ResetPasswordDialog;
import com.zalbetro.login.ThreeAutoLoginDialog;
import com.zalbetro.realname.RealNamedDialog;
import com.zalbetro.util.TgSPUtils;
import com.bravaRa.view.TgPayChoseDialog2;
import com.bravaRa.view.imview.TgLoginView;
import com.bravaRa.view.presenter.LoginPresenter;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK 核心：游戏经 ZalbeTroHelper 调用这里，结果通过 TgPlatFormListener 回调（1 成功，2 失败或取消）。
 */
public class ZSwanCore extends BaseZHwanCore {

    /**
     * Created lazily by getInstance; all game calls share this one object's fields, so a second
     * init replaces the Activity, listener and request manager for every later call.
     */
    private static ZSwanCore instance;

    /** init 传入的游戏 Activity 和回调 */
    private Activity mActivity;
    /**
     * Receives every result sent to the game; it is used without a null check, so init must run
     * before any method that calls back.
     */
    private TgPlatFormListener mListener;

    /**
     * Bound to the main looper, so work posted here runs on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** 网络请求和游戏参数，init 时创建 */
    private RequestManager requestManager;
    private InitBeanmayi initBeanmayi;
    /** 登录方式：1 普通登陆，2 切换账号 */
    private int loginType = 1;
    /**
     * Most recent real-name dialog, whether opened by the login flow or by
     * gameAntiAddiction_realname; the latter checks it so a second dialog is not stacked on one
     * still showing.
     */
    private RealNamedDialog realNamedDialog;
    /** 头条、广点通上报工具，init 时创建 */
    private TouTiaoUtil touTiaoUtil;
    private GdtUtil gdtUtil;

    private ZSwanCore() {
    }

    /**
     * Synchronized so two threads calling at once cannot each create an instance.
     */
    public static synchronized ZSwanCore getInstance() {
        if (instance == null) {
            instance = new ZSwanCore();
        }
        return instance;
    }

    // ========== 初始化 ==========

    /**
     * 保存 Activity 和回调，在主线程回调 InitCallback(1)。
     */
    public void init(Activity activity, String gameId, TgPlatFormListener listener) {
        sendLog("init " + gameId);
        mActivity = activity;
        mListener = listener;
        // Created before initReport, which hands it to the report helpers.
        requestManager = new RequestManager(activity);
        initBeanmayi = new InitBeanmayi();
        initBeanmayi.setGameid(gameId);
        // If the package lookup fails, the error is only logged and the version stays unset in
        // initBeanmayi, which later feeds addcommantinfo and the online statistics.
        try {
            initBeanmayi.setversion(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            sendLog("取版本号失败" + e);
        }
        initReport(activity);
        // post always queues the callback, so InitCallback runs on the main thread as a later
        // message, never inside init, and after initReport has started the report helpers.
        mHandler.post(() -> mListener.InitCallback(1, new Bundle()));
    }

    // ========== 账号 ==========

    /**
     * 登录：保存的三方登录走三方自动登录；否则最新保存的账号走自动登录；都没有时快速注册。
     */
    public void login(Activity activity) {
        mActivity = activity;
        // Type 1 makes loginListener answer through LoginCallback rather than
        // ChangeAccountCallback.
        loginType = 1;
        startLogin();
    }

    /**
     * 切换账号：退出当前账号，弹出登录框（输入账号密码或快速注册；loginType 2，结果回 ChangeAccountCallback）。
     */
    public void changeAccount(Context context) {
        // Runs before the dialog, so the old token and services are gone even if the user cancels;
        // it stops services through the Activity saved by init or login, not the passed context.
        clearLogin();
        loginType = 2;
        // This dialog is built on the given context, while the later dialogs in this class use
        // mActivity.
        LoginDialog dialog = new LoginDialog(context, mListener, initBeanmayi, requestManager, loginListener);
        dialog.setLoginType(loginType);
        dialog.show();
    }

    /**
     * 注销：清掉当前登录（停止它的服务），隐藏悬浮按钮，回调 LoginOutCallback(1)。
     */
    public void zhuxiao(Context context) {
        clearLogin();
        // The button is hidden before the game hears of the logout; the listener gets code 1
        // whether or not anyone was logged in.
        hideFloatcent();
        mListener.LoginOutCallback(1, new Bundle());
    }

    /**
     * 防沉迷在线上报说不行时（未实名或时长用完）：给当前登录的账号弹出实名认证。
     */
    public void gameAntiAddiction_realname() {
        // Returns at once while the previous real-name dialog is still on screen, so repeated
        // anti-addiction triggers do not stack dialogs.
        if (realNamedDialog != null && realNamedDialog.isShowing()) {
            return;
        }
        realNamedDialog = new RealNamedDialog(mActivity, initBeanmayi, requestManager, new TgListener_real_name_single() {
            @Override
            public void onCallback_sucees(int code, Bundle bundle) {
                // Success is only logged and the game is not called back from here; failure does
                // nothing.
                sendLog("防沉迷实名认证成功 is_adult=" + bundle.getInt("is_adult") + " allow_time=" + bundle.getInt("allow_time"));
            }

            @Override
            public void onCallback_fail(int code, Bundle bundle) {
            }
        });
        realNamedDialog.show();
    }

    /** 退出当前账号：清掉登录，停止登录时为它开启的服务（下次登录再开启） */
    private void clearLogin() {
        // Set to empty strings, which pay treats as logged out through TextUtils.isEmpty.
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangToken = "";
        // Uses mActivity, so init or login must have run first.
        stopAccountServices(mActivity);
    }

    private void startLogin() {
        Activity activity = mActivity;
        // Built once and shared by the three-login and quick-register paths; the saved-account
        // dialog does not take it.
        String pdata = OutilTool.addcommantinfo(activity, initBeanmayi.getWifiIp(), initBeanmayi.getversion());
        String threeType = String.valueOf(TgSPUtils.get(activity, "threelogin_type", ""));
        String wxdata = String.valueOf(TgSPUtils.get(activity, "wxdata", ""));
        // Three-login wins only when both stored values are present and the type is not "0"; for
        // example type "2" with saved JSON goes to ThreeAutoLoginDialog, while type "0" skips to
        // saved accounts even when wxdata exists.
        if (!threeType.isEmpty() && !"0".equals(threeType) && !wxdata.isEmpty()) {
            try {
                // wxdata：三方登录保存的 {uid, token, account}
                JSONObject three = new JSONObject(wxdata);
                // getString throws JSONException when uid or token is missing, so partial data is
                // logged and the method falls through to saved accounts.
                ThreeAutoLoginDialog dialog = new ThreeAutoLoginDialog(activity, "账号 " + three.optString("account") + " 正在登录...",
                        mListener, initBeanmayi, requestManager, three.getString("uid"), three.getString("token"), pdata, loginListener);
                dialog.setLoginType(loginType);
                dialog.show();
                return;
            } catch (JSONException e) {
                sendLog("三方登录数据异常" + e);
            }
        }
        List<UserInfomayi> accounts = TgSPUtils.getUserToList(activity);
        if (!accounts.isEmpty()) {
            // The whole list goes to AutoLoginDialog through its static field; the name shown is
            // the list's last entry.
            AutoLoginDialog.accountList = accounts;
            AutoLoginDialog dialog = new AutoLoginDialog(activity, "账号 " + accounts.get(accounts.size() - 1).getUname() + " 正在登录...",
                    mListener, initBeanmayi, requestManager, loginListener);
            dialog.setLoginType(loginType);
            dialog.show();
            return;
        }
        // Reached only with no usable three-login data and no saved account; the outcome comes
        // back through registerView.
        new LoginPresenter(registerView).quickRegister(activity, requestManager, initBeanmayi, pdata, mListener);
    }

    /** 快速注册的结果：成功时显示注册成功页面 */
    private final TgLoginView registerView = new TgLoginView() {
        @Override
        public void setAutoAccount(TgPlatFormListener tgPlatFormListener, Bundle bundle, String username, String password) {
        }

        @Override
        public void setOnfailture(int errorCode, String msg) {
            // The failure is shown to the user, then routed through loginListener, so the game
            // gets LoginCallback(2) or ChangeAccountCallback(2) by loginType.
            new TipDialog(mActivity, msg).show();
            Bundle bundle = new Bundle();
            bundle.putString("errorMessage", "注册失败" + msg);
            loginListener.onCallback_fail(loginType, bundle);
        }

        @Override
        public void loginOnsuccess(TgPlatFormListener tgPlatFormListener, Bundle bundle) {
        }

        @Override
        public void registOnsuccess(TgPlatFormListener tgPlatFormListener, Bundle bundle) {
            // Reads loginType when registration finishes, so a login or changeAccount call made
            // meanwhile changes where the result goes.
            showRegisterSucceed(mActivity, bundle, loginType);
        }

        @Override
        public void getCodeOnsuccess(int flag, Bundle bundle) {
        }
    };

    /**
     * 快速注册成功（登录流程或登录框里）：上报注册，显示注册成功页面（账号、密码、倒计时），它关闭时经 loginListener 完成登录。
     * bundle 是注册登录的结果，另带 password。
     */
    public void showRegisterSucceed(Context context, Bundle bundle, int type) {
        // The registration is reported before the success page opens, so it is sent even if the
        // user never closes the page.
        onRegisterReported(bundle.getString("uid"), bundle.getString("name"));
        new RegisterSucceedDialog(context, bundle.getString("name"), bundle.getString("password"), mListener, initBeanmayi,
                requestManager, loginListener, bundle, type).show();
    }

    /**
     * 登录弹框（自动登录、三方自动登录、登录框、注册成功、重置密码）的结果，code 1 普通登陆，2 切换账号。
     */
    private final TgListener_real_name_single loginListener = new TgListener_real_name_single() {
        @Override
        public void onCallback_sucees(final int code, final Bundle bundle) {
            // The static login fields are filled before the real-name check, so they hold this
            // account even while loginSucceed is held back by the real-name dialog.
            LoginInfomayi.zhognshangUid = bundle.getString("uid");
            LoginInfomayi.zhognshangAccount = bundle.getString("name");
            LoginInfomayi.zhognshangToken = bundle.getString("token");
            // Bundle.getInt returns 0 for a missing key, so a result without is_auth also goes to
            // real-name verification.
            if (bundle.getInt("is_auth") == 0) {
                // 未实名的账号先实名认证，认证成功后才回调登录
                realNamedDialog = new RealNamedDialog(mActivity, initBeanmayi, requestManager, new TgListener_real_name_single() {
                    @Override
                    public void onCallback_sucees(int realCode, Bundle realBundle) {
                        // Age data from verification is merged into the original login bundle, and
                        // the captured code keeps the login or change-account route.
                        bundle.putInt("is_adult", realBundle.getInt("is_adult"));
                        bundle.putInt("allow_time", realBundle.getInt("allow_time"));
                        loginSucceed(code, bundle);
                    }

                    @Override
                    public void onCallback_fail(int realCode, Bundle realBundle) {
                    }
                });
                realNamedDialog.show();
            } else {
                loginSucceed(code, bundle);
            }
        }

        @Override
        public void onCallback_fail(int code, Bundle bundle) {
            // Any code other than 1 is treated as a change-account failure.
            if (code == 1) {
                mListener.LoginCallback(2, bundle);
            } else {
                mListener.ChangeAccountCallback(2, bundle);
            }
            // isEmpty assumes the static pwdErrorAccount is never null; it is cleared before the
            // dialog opens, so the next failure does not open another reset dialog for the same
            // account.
            if (!LoginPresenter.pwdErrorAccount.isEmpty()) {
                // 服务器拒绝了保存的密码：为这个账号设置新密码后再登录
                ResetPasswordDialog dialog = new ResetPasswordDialog(mActivity, LoginPresenter.pwdErrorAccount, mListener,
                        initBeanmayi, requestManager, loginListener);
                LoginPresenter.pwdErrorAccount = "";
                // The reset dialog keeps the failed flow's code, so its result reaches the same
                // game callback.
                dialog.setLoginType(code);
                dialog.show();
            }
        }
    };

    /** 登录完成：把 uid、name、token、is_adult、allow_time 回调给游戏 */
    private void loginSucceed(int code, Bundle loginBundle) {
        // A fresh bundle passes only these five keys to the game; missing ints become 0, so an
        // already verified account whose result lacks is_adult reads as is_adult 0.
        Bundle bundle = new Bundle();
        bundle.putString("uid", loginBundle.getString("uid"));
        bundle.putString("name", loginBundle.getString("name"));
        bundle.putString("token", loginBundle.getString("token"));
        bundle.putInt("is_adult", loginBundle.getInt("is_adult"));
        bundle.putInt("allow_time", loginBundle.getInt("allow_time"));
        // Reports and service start-up happen before the game is told of the login.
        onLoginReported(bundle);
        if (code == 1) {
            mListener.LoginCallback(1, bundle);
        } else {
            mListener.ChangeAccountCallback(1, bundle);
        }
    }

    // ========== 支付 ==========

    /**
     * 支付：未登录时回调 2；已登录时隐藏悬浮按钮（选择框关闭时再显示），弹出支付方式选择（微信、支付宝的 app 支付和扫码支付，type 0）。
     */
    public void pay(Activity activity, HashMap<String, Object> payInfo) {
        // isEmpty also treats a null token as logged out; after clearLogin the empty token leads
        // straight to payCallback(2) with no dialog.
        if (TextUtils.isEmpty(LoginInfomayi.zhognshangToken)) {
            sendLog("未登录，不能支付");
            mListener.payCallback(2, new Bundle());
            return;
        }
        // Hidden before the choice dialog opens; this method does not show it again.
        hideFloatcent();
        new TgPayChoseDialog2(activity, requestManager, payInfo, mListener, 0).show();
    }

    // ========== 角色信息上报 ==========

    /**
     * 角色信息上报：角色信息记入在线时长统计并发给服务器；type 为 "createRole"（创建角色）、"levelUp"（角色升级）时
     * 另外上报广点通、引力的创角、升级事件，其他 type（如进入游戏）只发角色信息。
     * roleInfo 见 ZalbeTroHelper.sendInfoAboutGame：serverId、serverName、roleid、rolename、roleLevel 等。
     */
    public void sendInfoAboutGame(String type, HashMap<String, Object> roleInfo) {
        // String.valueOf turns a missing key into the text "null", which is then sent as is; no
        // field is checked.
        String roleId = String.valueOf(roleInfo.get("roleid"));
        String roleName = String.valueOf(roleInfo.get("rolename"));
        String roleLevel = String.valueOf(roleInfo.get("roleLevel"));
        // The role goes into the static statistics fields before the send, so those fields and
        // this request carry the same values.
        ZS_tongji_onlie_server.areaId = String.valueOf(roleInfo.get("serverId"));
        ZS_tongji_onlie_server.server = String.valueOf(roleInfo.get("serverName"));
        ZS_tongji_onlie_server.role = roleName;
        ZS_tongji_onlie_server.roleId = roleId;
        ZS_tongji_onlie_server.roleLevel = roleLevel;
        // pid, uid, cid, aid, game, wifi, version, adtype and kpid are filled by onLoginReported;
        // before the first login they keep whatever they held before.
        requestManager.onlineSend(ZS_tongji_onlie_server.pid, ZS_tongji_onlie_server.uid, ZS_tongji_onlie_server.cid,
                ZS_tongji_onlie_server.aid, ZS_tongji_onlie_server.game, ZS_tongji_onlie_server.areaId,
                ZS_tongji_onlie_server.server, roleName, roleId, roleLevel, ZS_tongji_onlie_server.adtype,
                ZS_tongji_onlie_server.wifi, ZS_tongji_onlie_server.version, ZS_tongji_onlie_server.kpid, new RequestCallBack() {
                    @Override
                    public void success(String result) throws IOException {
                        sendLog("角色信息上报 " + result);
                    }

                    @Override
                    public void failed(String msg, IOException e) {
                        sendLog("角色信息上报失败 " + msg);
                    }
                });
        MyGravityEngineUtil gravity = MyGravityEngineUtil.getInstance(mActivity);
        // The comparison is exact and case-sensitive; for example "levelup" only sends the role
        // info above.
        if ("createRole".equals(type)) {
            gdtUtil.onCreateRole(requestManager, roleName);
            gravity.sendCreateRole(roleId, roleName, 1);
        } else if ("levelUp".equals(type)) {
            // roleLevel must be a decimal integer here: "12" gives level 12 to both reports, while
            // the "null" from a missing key makes parseInt throw NumberFormatException.
            int level = Integer.parseInt(roleLevel);
            gdtUtil.onUpdateLevel(requestManager, level, roleName);
            gravity.sendUpdateLevel(roleId, 1, level, level, 0);
        }
    }

    // ========== 上报 ==========

    /** 初始化各上报工具，各自按配置开关（isOpenTT、isOpenGDT、isOpenKS、isOpenYL）开启 */
    private void initReport(Activity activity) {
        // Called from init after requestManager exists, since the TouTiaoUtil and GdtUtil helpers
        // receive it.
        touTiaoUtil = new TouTiaoUtil(activity);
        touTiaoUtil.init(activity, requestManager);
        gdtUtil = new GdtUtil(activity);
        gdtUtil.init(requestManager);
        KuaiShouUtil.getInstance(activity).init(activity);
        // The init result is only logged; nothing else waits on it.
        MyGravityEngineUtil.getInstance(activity).startGravityEngineSDK(activity, new MyGravityEngineUtil.GravityEngineInitCallback() {
            @Override
            public void onInitSuccess(String clientID) {
                sendLog("引力初始化成功 " + clientID);
            }

            @Override
            public void onInitFailed(String msg) {
                sendLog(msg);
            }
        });
    }

    /** 快速注册成功：上报注册 */
    private void onRegisterReported(String uid, String account) {
        // Sends the registration to each of the four report helpers in turn.
        touTiaoUtil.onEventRegister(mActivity, requestManager, uid, account);
        gdtUtil.onRegister(mActivity, requestManager, uid, account);
        MyGravityEngineUtil.getInstance(mActivity).register(mActivity);
        KuaiShouUtil.getInstance(mActivity).onAppActive();
    }

    /**
     * 每次登录成功：上报登录，填好在线时长统计的参数并开启它（未成年人另有防沉迷时长上报），
     * 开启订单轮询（配置 isOpenYL 为 1 时用引力版）。
     */
    private void onLoginReported(Bundle bundle) {
        String uid = bundle.getString("uid");
        gdtUtil.onLogin(requestManager);
        MyGravityEngineUtil.getInstance(mActivity).setUserId(uid);
        MyGravityEngineUtil.getInstance(mActivity).sendAppLogin();
        // The statistics fields are filled from initBeanmayi before the service start below.
        ZS_tongji_onlie_server.pid = initBeanmayi.getplatform();
        ZS_tongji_onlie_server.uid = uid;
        ZS_tongji_onlie_server.cid = initBeanmayi.getchannel();
        ZS_tongji_onlie_server.aid = initBeanmayi.getarea();
        ZS_tongji_onlie_server.game = initBeanmayi.getGameid();
        ZS_tongji_onlie_server.wifi = initBeanmayi.getWifiIp();
        ZS_tongji_onlie_server.version = initBeanmayi.getversion();
        ZS_tongji_onlie_server.adtype = new AdpkidUtil(mActivity).getAdPkid();
        // kpid is written only when ZsConfig reports success; on failure it keeps its previous
        // value.
        new ZsConfig(mActivity, new ZSResultListener() {
            @Override
            public void onSuccess(Bundle result) {
                ZS_tongji_onlie_server.kpid = result.getString("kpid");
            }

            @Override
            public void onFailture(String msg) {
            }
        });
        // is_adult 1 gives is_service false; 0 or a missing value gives true, the minor case with
        // the extra anti-addiction reporting.
        ZsPlatform.is_service = bundle.getInt("is_adult") != 1;
        // Started on every login; stopAccountServices is the matching stop.
        mActivity.startService(new Intent(mActivity, ZS_tongji_onlie_server.class));
        // The variant is chosen from the config on each login, so only one polling service starts
        // per login.
        mActivity.startService(new Intent(mActivity, isOpenYL() ? OrderPollingService_dalvovex.class : OrderPollingService.class));
    }

    private boolean isOpenYL() {
        // The assets file is read on each call; only the trimmed value exactly "1" counts, and a
        // missing file or key gives false.
        return "1".equals(OutilTool.readPropertites(mActivity, OutilString.CONFIG_FILE).getProperty("isOpenYL", "").trim());
    }

    // ========== 悬浮窗、退出 ==========

    /** 悬浮窗服务（绑定后）和绑定状态 */
    private FloatViewService floatViewService;
    /**
     * True from a successful bindService until onServiceDisconnected or destroyFloatcent; it can
     * be true while floatViewService is still null, before the connection arrives.
     */
    private boolean floatBound;
    private final ServiceConnection floatConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // 服务销毁过时 binder 给 null：改由 FloatViewJobService 显示
            FloatViewService floatService = service instanceof FloatViewService.FloatViewServiceBinder
                    ? ((FloatViewService.FloatViewServiceBinder) service).getService() : null;
            if (floatService == null) {
                FloatViewJobService.scheduleJob(mActivity);
                return;
            }
            // The Activity is handed over before showFloat, and the stored reference lets later
            // show and hide calls skip rebinding.
            floatViewService = floatService;
            floatViewService.setmContext(mActivity);
            floatViewService.showFloat();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Both are reset, so the next showFloatcent calls bindService again.
            floatViewService = null;
            floatBound = false;
        }
    };

    /**
     * 显示悬浮按钮（登录状态下才显示，由服务判断）：绑定 FloatViewService，绑定不了时调度 FloatViewJobService。
     */
    public void showFloatcent() {
        // Fast path once the service is connected.
        if (floatViewService != null) {
            floatViewService.showFloat();
            return;
        }
        // Also reached between bindService and onServiceConnected; if no job service is running,
        // nothing is shown now and onServiceConnected shows the button when the connection
        // arrives.
        if (floatBound) {
            // 绑定了却没有服务实例：悬浮按钮由 FloatViewJobService 显示
            FloatViewJobService jobService = FloatViewJobService.getRunning();
            if (jobService != null) {
                jobService.showFloatView();
            }
            return;
        }
        floatBound = mActivity.bindService(new Intent(mActivity, FloatViewService.class), floatConnection,
                Context.BIND_AUTO_CREATE);
        // When binding is refused floatBound stays false, so the next call tries bindService again
        // before falling back once more.
        if (!floatBound) {
            FloatViewJobService.scheduleJob(mActivity);
        }
    }

    /** 隐藏悬浮按钮（注销时、支付方式选择框显示时），FloatViewJobService 显示的也隐藏 */
    public void hideFloatcent() {
        // Both paths are hidden because either may have shown the button.
        if (floatViewService != null) {
            floatViewService.hideFloat();
        }
        FloatViewJobService jobService = FloatViewJobService.getRunning();
        if (jobService != null) {
            jobService.hideFloatView();
        }
    }

    /** 移除悬浮按钮（FloatViewJobService 显示的也移除）并解绑服务（释放资源时） */
    public void destroyFloatcent() {
        // Clearing the reference makes the next showFloatcent go through binding again.
        if (floatViewService != null) {
            floatViewService.destroyFloat();
            floatViewService = null;
        }
        FloatViewJobService jobService = FloatViewJobService.getRunning();
        if (jobService != null) {
            jobService.destroyFloat();
        }
        // unbindService is called only while bound, since unbinding a connection that is not bound
        // throws IllegalArgumentException.
        if (floatBound) {
            mActivity.unbindService(floatConnection);
            floatBound = false;
        }
    }

    /** 悬浮窗菜单：1 账号中心（修改密码），2 公告 */
    public void FloatManager(int type) {
        // Any type other than 1 or 2 is ignored.
        if (type == 1) {
            new FloatViewChangePasswordDialog(mActivity, requestManager, mListener, initBeanmayi).show();
        } else if (type == 2) {
            new FloatViewNoticeDialog(mActivity, initBeanmayi).show();
        }
    }

    /** 退出游戏：回调 ExitCallback(1)，由游戏退出 */
    public void exitGame(Activity activity) {
        // Only notifies the game; no services are stopped and no dialogs are closed here.
        mListener.ExitCallback(1, new Bundle());
    }

    /** 释放资源：停止在线时长统计和订单轮询服务，移除悬浮按钮 */
    public void tgreleaseResource(Activity activity) {
        // The button is removed through mActivity, while the services are stopped through the
        // passed activity.
        destroyFloatcent();
        stopAccountServices(activity);
    }

    /** 停止 onLoginReported 开启的在线时长统计和订单轮询服务 */
    private void stopAccountServices(Context context) {
        // Both order-polling variants are stopped because no field records which one
        // onLoginReported started; stopping a service that is not running has no effect.
        context.stopService(new Intent(context, ZS_tongji_onlie_server.class));
        context.stopService(new Intent(context, OrderPollingService_dalvovex.class));
        context.stopService(new Intent(context, OrderPollingService.class));
    }

    // ========== 生命周期 ==========

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
        // Skipped until init or login has set mActivity, so lifecycle calls before init do
        // nothing.
        if (mActivity != null) {
            KuaiShouUtil.getInstance(mActivity).onResume(mActivity);
        }
    }

    public void onPause() {
        if (mActivity != null) {
            KuaiShouUtil.getInstance(mActivity).onPause(mActivity);
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
