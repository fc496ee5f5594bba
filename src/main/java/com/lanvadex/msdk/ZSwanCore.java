package com.lanvadex.msdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.zalbetro.floatview.FloatViewChangePasswordDialog;
import com.zalbetro.floatview.FloatViewJobService;
import com.zalbetro.floatview.FloatViewNoticeDialog;
import com.zalbetro.floatview.FloatViewService;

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

    /** 悬浮窗服务（绑定后）和绑定状态 */
    private FloatViewService floatViewService;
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
            floatViewService = floatService;
            floatViewService.setmContext(mActivity);
            floatViewService.showFloat();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            floatViewService = null;
            floatBound = false;
        }
    };

    /**
     * 显示悬浮按钮（登录状态下才显示，由服务判断）：绑定 FloatViewService，绑定不了时调度 FloatViewJobService。
     */
    public void showFloatcent() {
        if (floatViewService != null) {
            floatViewService.showFloat();
            return;
        }
        if (floatBound) {
            return;
        }
        floatBound = mActivity.bindService(new Intent(mActivity, FloatViewService.class), floatConnection,
                Context.BIND_AUTO_CREATE);
        if (!floatBound) {
            FloatViewJobService.scheduleJob(mActivity);
        }
    }

    /** 隐藏悬浮按钮（注销时） */
    public void hideFloatcent() {
        if (floatViewService != null) {
            floatViewService.hideFloat();
        }
    }

    /** 移除悬浮按钮并解绑服务（释放资源时） */
    public void destroyFloatcent() {
        if (floatViewService != null) {
            floatViewService.destroyFloat();
            floatViewService = null;
        }
        if (floatBound) {
            mActivity.unbindService(floatConnection);
            floatBound = false;
        }
    }

    /** 悬浮窗菜单：1 账号中心（修改密码），2 公告 */
    public void FloatManager(int type) {
        if (type == 1) {
            new FloatViewChangePasswordDialog(mActivity, new RequestManager(mActivity), mListener, initBeanmayi).show();
        } else if (type == 2) {
            new FloatViewNoticeDialog(mActivity, initBeanmayi).show();
        }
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
