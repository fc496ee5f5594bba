/*
 * Singleton holding the WeChat OpenSDK IWXAPI plus the app_id and app_secret from platform info.
 * init creates and registers the API and must precede isInstallWeChat, which calls the API
 * directly. Before init, getApi and the id getters return null.
 */
package com.talvavia.biz.channel.wechat.base;

import com.google.gson.JsonObject;
import com.talvavia.biz.channel.combine.ApplicationHolder;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 持有微信 OpenSDK 的 IWXAPI 及注册时的 app_id、app_secret。
 */
public class WeChatSDKHolder {

    private static final WeChatSDKHolder INSTANCE = new WeChatSDKHolder();

    private IWXAPI api;
    private String appId;
    private String appSecret;

    private WeChatSDKHolder() {
    }

    public static WeChatSDKHolder getInstance() {
        return INSTANCE;
    }

    public void init(JsonObject platformInfo) {
        appId = platformInfo.get("app_id").getAsString();
        appSecret = platformInfo.get("app_secret").getAsString();
        // Uses the Application context, so no activity is needed at init.
        api = WXAPIFactory.createWXAPI(ApplicationHolder.getApplication(), appId, true);
        api.registerApp(appId);
    }

    IWXAPI getApi() {
        return api;
    }

    public boolean isInstallWeChat() {
        return api.isWXAppInstalled();
    }

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }
}
