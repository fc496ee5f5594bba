// Stand-in for Zeus's component manager (small replacement): starts a plug-in's activity through the host,
// naming the plug-in in the intent.
package com.volcengine.zeus;

import android.content.Context;
import android.content.Intent;

public class ComponentManager {

    public static final String EXTRA_PLUGIN_PKG = "zeus_plugin_pkg";

    public static void startActivity(Context context, Intent intent, String pluginPkgName) {
        intent.putExtra(EXTRA_PLUGIN_PKG, pluginPkgName);
        context.startActivity(intent);
    }
}
