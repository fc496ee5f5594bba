// Stand-in for the game host SDK's core data (small replacement): holds the app context, the host SDK
// version and whether the SDK runs as plug-ins; logs go to the registered HostService's app-log delegate.
package com.bytedance.ttgame.tob.common.host.base.impl.core;

import android.app.Application;
import android.content.Context;

import com.bytedance.ttgame.tob.common.host.delegate.api.HostService;
import com.bytedance.ttgame.tob.common.host.framework.lifecycle.ActivityLifecycleManager;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;

import org.json.JSONObject;

import kotlin.Pair;

public class CommonCoreData {

    private static final CommonCoreData INSTANCE = new CommonCoreData();

    private Context appContext;
    private Pair<String, Integer> hostVersion = new Pair<>("", 0);
    private boolean pluginSdk;

    public static CommonCoreData getInstance() {
        return INSTANCE;
    }

    /** What the host SDK sets up at start; activity tracking starts here too. */
    public void init(Context context, String versionName, int versionCode, boolean pluginSdk) {
        this.appContext = context.getApplicationContext();
        this.hostVersion = new Pair<>(versionName, versionCode);
        this.pluginSdk = pluginSdk;
        if (appContext instanceof Application) {
            ActivityLifecycleManager.getInstance().register((Application) appContext);
        }
    }

    public Context getAppContext() {
        return appContext;
    }

    /** Version name and version code of the host SDK. */
    public Pair<String, Integer> getHostVersion() {
        return hostVersion;
    }

    public boolean isPluginSdk() {
        return pluginSdk;
    }

    public void sendLog(String event, JSONObject params) {
        HostService hostService = ServiceManager.getService(HostService.class);
        if (hostService != null) {
            hostService.getAppLogDelegate().onEventV3(event, params);
        }
    }
}
