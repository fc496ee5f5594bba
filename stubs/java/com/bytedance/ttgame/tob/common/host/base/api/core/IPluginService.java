// Stand-in for the game host SDK's plug-in service interface (small replacement): the calls the host makes
// to load classes from the host or its plug-ins and to start their activities.
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public interface IPluginService {

    List<String> getPluginsPackage();

    Class<?> loadClass(String className, String packageName);

    Class<?> loadClass(String className);

    boolean isPluginSdk();

    void startActivity(Context context, Intent intent, String pkgName);

    boolean isLoadedPlugin(String pkgName);
}
