/*
 * Resolves classes and starts activities either through the Zeus plugin framework or through the
 * host class loader, depending on whether CommonCoreData reports a plugin SDK build. The
 * single-argument loadClass tries the host first and then walks the PluginPackageRegistry list
 * through the two-argument overload. Every lookup ends in the private helper, which turns any
 * failure into null.
 */
package com.bytedance.ttgame.tob.common.host.main.plugin

import android.content.Context
import android.content.Intent
import android.util.Log
import com.bytedance.ttgame.tob.common.host.base.api.core.IPluginService
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.volcengine.zeus.ComponentManager
import com.volcengine.zeus.Zeus
import jaldalix.common.host.PluginPackageRegistry

class PluginService : IPluginService {

    companion object {
        private const val TAG = "PluginService"
    }

    override fun getPluginsPackage(): List<String> {
        return PluginPackageRegistry.instance.getPluginPackages()
    }

    override fun loadClass(className: String, packageName: String): Class<*>? {
        var clazz: Class<*>? = null;
        // The plugin's own class loader is used only when the build is a plugin SDK and Zeus is
        // initialized; otherwise the host loader is used.
        if (isPluginSdk() && Zeus.hasInit()) {
            val plugin = Zeus.getPlugin(packageName);
            // If no plugin is registered under packageName, a null loader is passed, so the helper
            // falls back to Class.forName.
            clazz = loadClass(plugin?.mClassLoader, className);
        } else {
            clazz = loadClass(null, className);
        }
        return clazz;
    }

    override fun loadClass(className: String): Class<*>? {
        var clazz: Class<*>? = loadClass(null, className);
        if (clazz != null) {
            return clazz;
        } else {
            Log.e(TAG, "Failed to load class[$className] from host loader")
        }
        // Plugins are tried in registry order, and the first one that can load the name wins.
        for (packageName in getPluginsPackage()) {
            clazz = loadClass(className, packageName);
            if (clazz != null) {
                return clazz;
            }
        }
        Log.e(TAG, "Failed to load class[$className] from all plugin loader")
        return null;
    }

    override fun isPluginSdk(): Boolean {
        return CommonCoreData.getInstance().isPluginSdk();
    }

    override fun startActivity(context: Context, intent: Intent, pkgName: String) {
        if (isPluginSdk()) {
            ComponentManager.startActivity(context, intent, pkgName);
        } else {
            context.startActivity(intent);
        }
    }

    override fun isLoadedPlugin(pkgName: String?): Boolean {
        // No plugin can be queried before Zeus is initialized, so this reports false.
        if (!Zeus.hasInit()) {
            return false;
        }

        return Zeus.getPlugin(pkgName) != null;
    }

    private fun loadClass(loader: ClassLoader?, name: String): Class<*>? {
        var clazz: Class<*>? = null
        try {
            clazz = if (loader == null)
                Class.forName(name)
            else
                loader.loadClass(name)
        } catch (e: Throwable) {
        }
        return clazz
    }
}
