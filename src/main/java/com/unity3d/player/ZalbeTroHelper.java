/*
 * Bridges the Unity layer to an SDK reached through ZSwanCore: static methods called from Unity
 * run account, payment, menu and reporting calls, most on the current Unity activity's UI thread.
 * The shared LISTENER turns every SDK callback into a JSON message to the MiyaAndroidSdk Unity
 * object. Initialization comes from init or from initEarly, which parks a runnable until
 * InitCallback fires. That callback records the state read by isInited, getInitCode and getIsExit.
 * The lifecycle methods forward the host activity's events to the SDK unchanged.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.zalbetro.util.TgSPUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 米芽 SDK 接入 Helper，SDK 回调以 JSON 形式转发给 Unity。
 */
public class ZalbeTroHelper {

    private static final String UNITY_OBJ = "MiyaAndroidSdk";

    /**
     * Written by InitCallback and read by initEarly and isInited; volatile makes the write visible
     * to other threads.
     */
    private static volatile boolean sInited = false;
    /**
     * Stays -1 until the first InitCallback, then holds the code the SDK reported.
     */
    private static int             sInitCode = -1;
    /**
     * True only when the init bundle has an isexit boolean set to true.
     */
    private static boolean         sIsExit   = false;

    /** initEarly 注入的回调，在米芽初始化完成时执行 */
    private static Runnable sOnInited;

    /** initEarly 传入的 Activity，用于在初始化完成后执行回调 */
    private static Activity sEarlyActivity;

    /**
     * 获取当前 Unity Activity。
     */
    private static Activity activity() {
        // Read afresh on each call, so actions run against whichever Unity activity is current at
        // that moment.
        return UnityPlayer.currentActivity;
    }

    private static final TgPlatFormListener LISTENER = new TgPlatFormListener() {
        @Override
        public void InitCallback(int code, Bundle bundle) {
            // State is stored before the message goes out, so a Unity handler of OnInitCallback
            // already sees isInited as true.
            sInited   = true;
            sInitCode = code;
            sIsExit   = bundle != null && bundle.getBoolean("isexit", false);
            send("OnInitCallback", code, bundle);

            // 执行 initEarly 注入的回调
            Runnable onInited = sOnInited;
            // Taking and clearing the pending runnable makes it run at most once even if
            // InitCallback fires again; with no early activity stored, the runnable is dropped.
            sOnInited = null;
            if (onInited != null) {
                Activity earlyActivity = sEarlyActivity;
                if (earlyActivity != null) {
                    earlyActivity.runOnUiThread(onInited);
                }
            }
        }
        @Override
        public void LoginCallback(int code, Bundle bundle) {
            send("OnLoginCallback", code, bundle);
        }
        @Override
        public void payCallback(int code, Bundle bundle) {
            send("OnPayCallback", code, bundle);
        }
        @Override
        public void ChangeAccountCallback(int code, Bundle bundle) {
            send("OnChangeAccountCallback", code, bundle);
        }
        @Override
        public void ExitCallback(int code, Bundle bundle) {
            send("OnExitCallback", code, bundle);
        }
        @Override
        public void LoginOutCallback(int code, Bundle bundle) {
            send("OnLoginOutCallback", code, bundle);
        }
    };

    /**
     * Builds {"code":..., "data":{...}} with each bundle value turned into text by String.valueOf,
     * e.g. code 0 and a bundle holding uid=42 gives {"code":0,"data":{"uid":"42"}}; a null bundle
     * gives an empty data object, and the message is sent even if building fails part way.
     */
    private static void send(String method, int code, Bundle bundle) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            JSONObject data = new JSONObject();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object val = bundle.get(key);
                    // A null bundle value becomes JSON null rather than the text "null".
                    data.put(key, val == null ? JSONObject.NULL : String.valueOf(val));
                }
            }
            json.put("data", data);
        } catch (Exception ignored) {}
        UnityPlayer.UnitySendMessage(UNITY_OBJ, method, json.toString());
    }

    // ========== SDK 初始化 ==========

    public static void init() {
        // Uses the same empty second argument and shared LISTENER as initEarly, so callbacks reach
        // Unity the same way either way.
        activity().runOnUiThread(() -> ZSwanCore.getInstance().init(activity(), "", LISTENER));
    }

    /**
     * 前置初始化：调用米芽的 init()，初始化完成后在 UI 线程执行 onInitedRunnable；
     * 已初始化时直接执行。
     *
     * @param onInitedRunnable 米芽初始化完成后要执行的逻辑
     */
    public static void initEarly(Activity earlyActivity, Runnable onInitedRunnable) {
        // Once initialized, the runnable runs on the given activity's UI thread and the SDK init
        // is not repeated.
        if (sInited) {
            // 米芽已初始化，直接执行回调
            if (onInitedRunnable != null) {
                earlyActivity.runOnUiThread(onInitedRunnable);
            }
            return;
        }
        // 米芽未初始化：保存 Activity 和回调，等 InitCallback 触发时执行
        sEarlyActivity = earlyActivity;
        // Overwrites any earlier pending runnable, so if initEarly is called twice before
        // InitCallback only the last runnable runs.
        sOnInited = onInitedRunnable;
        // Uses the passed activity rather than the Unity one for both the UI thread and the SDK
        // init.
        earlyActivity.runOnUiThread(() -> ZSwanCore.getInstance().init(earlyActivity, "", LISTENER));
    }

    public static boolean isInited()   { return sInited; }
    public static int     getInitCode() { return sInitCode; }
    public static boolean getIsExit()  { return sIsExit; }

    // ========== 渠道标记 ==========

    public static boolean isMiyaChannel(Context context) {
        // Stays empty when the meta-data or its market key is missing or the lookup throws, which
        // falls to the default branch and returns false.
        String market = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                market = ai.metaData.getString("market", "");
            }
        } catch (Throwable ignored) {}

        // Matches the manifest market value exactly and case-sensitively; any listed value returns
        // true.
        switch (market) {
            case "kuaishou":    // 快手渠道
            case "guangdiantong": // 广点通渠道
            case "zhibo":
            case "taptap":      // TapTap渠道
            case "harmony":     // 鸿蒙渠道
            case "offical":     // 官方渠道
            case "toutiao1":
            case "toutiao2":
            case "toutiao3":
            case "toutiao4":
            case "toutiao5":
                return true;
            default:
                return false;
        }
    }

    // ========== 账号流程 ==========

    public static void login() {
        activity().runOnUiThread(() -> ZSwanCore.getInstance().login(activity()));
    }

    public static void changeAccount() {
        activity().runOnUiThread(() -> ZSwanCore.getInstance().changeAccount(activity()));
    }

    public static String getThreeLoginType() {
        // Reads the stored threelogin_type with default "0"; a non-string value is turned into its
        // text form and a null result also maps to "0".
        Object obj = TgSPUtils.get(activity(), "threelogin_type", "0");
        return obj != null ? String.valueOf(obj) : "0";
    }

    // ========== 支付 ==========

    public static void pay(String json) {
        // Renames the Unity JSON fields to the SDK's keys, e.g. orderNo becomes gameOrder and
        // goodDec becomes gooddescribe; missing fields become empty strings except goodsNum "1"
        // and vipLevel "0".
        activity().runOnUiThread(() -> {
            try {
                JSONObject obj = new JSONObject(json);
                HashMap<String, Object> map = new HashMap<>();
                map.put("gameOrder",    obj.optString("orderNo"));
                map.put("server",       obj.optString("serverId"));
                map.put("money",        obj.optString("money"));
                map.put("goodsId",      obj.optString("goodId"));
                map.put("goodName",     obj.optString("goodName"));
                map.put("gooddescribe", obj.optString("goodDec"));
                map.put("goodsNum",     obj.optString("goodNum", "1"));
                map.put("roleLevel",    obj.optString("roleLevel"));
                map.put("rolename",     obj.optString("roleName"));
                map.put("roleid",       obj.optString("roleId"));
                map.put("serverName",   obj.optString("serverName"));
                map.put("pext",         obj.optString("pext", ""));
                map.put("vipLevel",     obj.optString("vip", "0"));
                ZSwanCore.getInstance().pay(activity(), map);
            } catch (Exception e) {
                // Malformed JSON, or an exception from the SDK pay call, reaches Unity as
                // OnPayCallback with code -1 and empty data.
                send("OnPayCallback", -1, null);
            }
        });
    }

    // ========== 角色信息上报 ==========

    /**
     * 信息上报
     * @param type 上报类型
     * @param json 角色信息 JSON
     */
    public static void sendInfoAboutGame(String type, String json) {
        // Runs on the calling thread, unlike pay, and ignores any failure; note roleMTime maps to
        // roleLevelMTime and vip defaults to "1" here but to "0" in pay.
        try {
            JSONObject obj = new JSONObject(json);
            HashMap<String, Object> map = new HashMap<>();
            map.put("serverId",    obj.optString("serverId"));
            map.put("serverName",  obj.optString("serverName"));
            map.put("roleid",      obj.optString("roleId"));
            map.put("rolename",    obj.optString("roleName"));
            map.put("roleLevel",   obj.optString("roleLevel"));
            map.put("roleCTime",   obj.optString("roleCTime"));
            map.put("roleLevelMTime", obj.optString("roleMTime"));
            map.put("vip",         obj.optString("vip", "1"));
            ZSwanCore.getInstance().sendInfoAboutGame(type, map);
        } catch (Exception ignored) {}
    }

    // ========== 菜单 ==========

    public static void showFloatcent() {
        activity().runOnUiThread(() -> ZSwanCore.getInstance().showFloatcent());
    }

    public static void exitGame() {
        activity().runOnUiThread(() -> ZSwanCore.getInstance().exitGame(activity()));
    }

    public static void tgreleaseResource() {
        activity().runOnUiThread(() -> ZSwanCore.getInstance().tgreleaseResource(activity()));
    }

    public static void zhuxiao() {
        activity().runOnUiThread(() -> ZSwanCore.getInstance().zhuxiao(activity()));
    }

    // ========== 生命周期转发 ==========

    public static void onStart()   { ZSwanCore.getInstance().onStart(); }
    /**
     * These lifecycle calls go straight to the SDK on the calling thread without using the Unity
     * activity.
     */
    public static void onRestart() { ZSwanCore.getInstance().onRestart(); }
    public static void onResume()  { ZSwanCore.getInstance().onResume(); }
    public static void onPause()   { ZSwanCore.getInstance().onPause(); }
    public static void onStop()    { ZSwanCore.getInstance().onStop(); }
    public static void onDestroy() { ZSwanCore.getInstance().onDestroy(); }

    /**
     * Result, intent, focus, configuration and permission events are passed through with their
     * arguments unchanged.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        ZSwanCore.getInstance().onActivityResult(requestCode, resultCode, data);
    }
    public static void onNewIntent(Intent intent) {
        ZSwanCore.getInstance().onNewIntent(intent);
    }
    public static void onWindowFocusChanged(boolean hasFocus) {
        ZSwanCore.getInstance().onWindowFocusChanged(hasFocus);
    }
    public static void onConfigurationChanged(Configuration newConfig) {
        ZSwanCore.getInstance().onConfigurationChanged(newConfig);
    }
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ZSwanCore.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
