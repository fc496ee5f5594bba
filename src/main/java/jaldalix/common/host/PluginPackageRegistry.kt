package jaldalix.common.host

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Package names of the plugins the host has registered, in registration order. PluginService tries
 * their class loaders in this order.
 */
class PluginPackageRegistry {
    private val packages = CopyOnWriteArrayList<String>()

    fun register(packageName: String) {
        packages.addIfAbsent(packageName)
    }

    fun getPluginPackages(): List<String> {
        return ArrayList(packages)
    }

    companion object {
        @JvmStatic
        val instance = PluginPackageRegistry()
    }
}
