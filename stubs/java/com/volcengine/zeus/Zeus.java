// Stand-in for the Zeus plug-in framework (small replacement): no plug-ins until the host adds one; a
// plug-in is found by its package name.
package com.volcengine.zeus;

import com.volcengine.zeus.plugin.Plugin;

import java.util.HashMap;
import java.util.Map;

public class Zeus {

    private static volatile boolean init;
    private static final Map<String, Plugin> PLUGINS = new HashMap<>();

    public static void init() {
        init = true;
    }

    public static boolean hasInit() {
        return init;
    }

    public static void addPlugin(Plugin plugin) {
        synchronized (PLUGINS) {
            PLUGINS.put(plugin.mPkgName, plugin);
        }
    }

    public static Plugin getPlugin(String packageName) {
        synchronized (PLUGINS) {
            return PLUGINS.get(packageName);
        }
    }
}
