/*
 * Application subclass that records itself as a static instance and loads the server address from
 * the config file when it is created.
 */
package com.lanvadex.msdk.api.sdk;

import android.app.Application;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;

/**
 * 应用的 Application：保存实例，并从配置文件读出服务器地址。
 */
public class ZsAplication extends Application {

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static ZsAplication instance;

    public static ZsAplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        OutilString.setServerUrl(OutilTool.readPropertites(this, OutilString.CONFIG_FILE).getProperty("server_url", "").trim());
    }
}
