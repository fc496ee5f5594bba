package com.unity3d.player;

import android.content.Context;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;

/**
 * 字节跳动 SDK 初始化与事件上报。
 */
public class BytedanceSdkHelper {

    private static boolean isInitialized = false;

    /**
     * 初始化抖音 SDK（只初始化一次）。
     */
    public static void initSDK(Context context, String appId, String channel, boolean debug) {
        if (isInitialized) {
            return;
        }
        InitConfig config = new InitConfig(appId, channel);
        config.setEnablePlay(true);
        config.setAutoStart(true);
        // The wait for the GAID is capped at 2000 ms.
        config.setGaidTimeOutMilliSeconds(2000);

        config.setLogEnable(debug);
        // This is set before AppLog.init. Debug builds send plain payloads, and release builds
        // encrypt and compress them.
        AppLog.setEncryptAndCompress(!debug);
        AppLog.init(context, config);
        // The flag is set only after init returns, so if init throws, a later call tries again.
        isInitialized = true;
    }

    public static void startTracking() {
        AppLog.start();
    }

    public static void setUserUniqueId(String uniqueId) {
        AppLog.setUserUniqueID(uniqueId);
    }

    /**
     * 注册上报。
     *
     * @param registMethod 注册方式
     * @param isSuccess    是否注册成功
     */
    public static void trackRegister(String registMethod, boolean isSuccess) {
        GameReportHelper.onEventRegister(registMethod, isSuccess);
    }

    /**
     * 支付上报。
     *
     * @param contentType    商品类型
     * @param contentName    商品名称
     * @param contentId      商品 ID
     * @param contentNum     商品数量
     * @param paymentChannel 支付渠道
     * @param currency       货币类型
     * @param isSuccess      是否支付成功
     * @param currencyAmount 金额
     */
    public static void trackPurchase(String contentType, String contentName, String contentId, int contentNum, String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        GameReportHelper.onEventPurchase(contentType, contentName, contentId, contentNum, paymentChannel, currency, isSuccess, currencyAmount);
    }
}
