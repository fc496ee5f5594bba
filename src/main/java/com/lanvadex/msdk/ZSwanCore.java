package com.lanvadex.msdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.lanvadex.msdk.api.listener.TgPlatFormListener;

import java.util.HashMap;

/**
 * SDK 核心：游戏经 ZalbeTroHelper 调用这里，结果通过 TgPlatFormListener 回调（1 成功，2 失败或取消）。
 */
public class ZSwanCore extends BaseZHwanCore {

    private static ZSwanCore instance;

    /** init 传入的游戏 Activity 和回调 */
    private Activity mActivity;
    private TgPlatFormListener mListener;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private ZSwanCore() {
    }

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
        mHandler.post(() -> mListener.InitCallback(1, new Bundle()));
    }

    // ========== 账号 ==========

    public void login(Activity activity) {
        mListener.LoginCallback(2, null);
    }

    public void changeAccount(Context context) {
        mListener.ChangeAccountCallback(2, null);
    }

    public void zhuxiao(Context context) {
        mListener.LoginOutCallback(2, null);
    }

    // ========== 支付 ==========

    public void pay(Activity activity, HashMap<String, Object> payInfo) {
        mListener.payCallback(2, null);
    }

    // ========== 角色信息上报 ==========

    public void sendInfoAboutGame(String type, HashMap<String, Object> roleInfo) {
    }

    // ========== 悬浮窗、退出 ==========

    public void showFloatcent() {
    }

    public void exitGame(Activity activity) {
        mListener.ExitCallback(2, null);
    }

    public void tgreleaseResource(Activity activity) {
    }

    // ========== 生命周期 ==========

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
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
