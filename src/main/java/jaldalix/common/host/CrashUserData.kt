/*
 * Builds the key-value data attached to crash reports. Build identifiers, CPU architecture and
 * host version are set once at construction. Each getUserData call then refreshes root status and
 * app-log common parameters, and for Java, launch and native crashes also memory, descriptor and
 * thread counts. Every step writes into one shared map, which is returned as is, so entries from
 * earlier calls and from addPluginVersions stay until overwritten.
 */
package jaldalix.common.host

import com.apm.insight.AttachUserData
import com.apm.insight.CrashType
import com.bytedance.applog.Level
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil
import com.bytedance.ttgame.tob.common.host.framework.util.DeviceInfoUtils
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

class CrashUserData : AttachUserData {
    private val userData: MutableMap<String, String> = HashMap()
    /**
     * Thread and memory counts are refreshed only for the three listed crash types; for other
     * types, keys written by an earlier call keep their old values. The caller receives the live
     * backing map.
     */
    override fun getUserData(type: CrashType?): Map<String, String> {
        if (type ===  CrashType.JAVA ||
            type === CrashType.LAUNCH ||
            type === CrashType.NATIVE
        ) {
            addThreadOomInfo()
        }
        addRootStatus()
        addAppLogParams()
        return userData
    }

    init {
        userData["git_sha"] = "1505011"
        userData["git_branch"] = "mirror/24201/master-2bfb89fc"
        userData["abi"] =
            System.getProperty("os.arch") ?: ""
        userData["sdkVersion"] =
            CommonCoreData.getInstance().hostVersion.first
    }

    private fun addAppLogParams() {
        val delegate = ServiceManager.getService(HostService::class.java).appLogDelegate
        // The delegate is handed the live map, so whatever it puts there lands directly in the
        // crash data.
        delegate.putCommonParams(CommonCoreData.getInstance().appContext, userData, true, Level.L0)
        // This runs after the delegate's parameters, so for local test builds or alpha host
        // versions these two keys override any same-named ones the delegate set.
        if (AppInfoUtil.isLocalTest(CommonCoreData.getInstance().appContext)
            || CommonCoreData.getInstance().hostVersion.first.contains("alpha")
        ) {
            userData["channel"] = "local_test"
            userData["version_name"] = CommonCoreData.getInstance().hostVersion.first
        }
    }

    private fun addRootStatus() {
        userData["root"] = DeviceInfoUtils.isRooted().toString()
    }

    private fun addThreadOomInfo() {
        val info: DeviceInfoUtils.ThreadOOMInfo = DeviceInfoUtils.getThreadOOMInfo()
        userData["vmPeak"] = info.vmPeak.toString()
        userData["vmSize"] = info.vmSize.toString()
        userData["fdCount"] = info.fdCount.toString()
        userData["maxFdCount"] = info.maxFdCount.toString()
        userData["threadCount"] = info.threadCount.toString()
    }

    /**
     * Plugin names share the key space with the fixed entries, so a plugin named like an existing
     * key replaces it until the next refresh rewrites that key.
     */
    fun addPluginVersions(pluginVersion: Map<String, Int>) {
        for (entry in pluginVersion.entries) {
            userData[entry.key]= entry.value.toString()
        }
    }

}
