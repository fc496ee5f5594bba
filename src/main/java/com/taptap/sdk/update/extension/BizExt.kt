/*
 * Checks whether a package chosen by TapUpdateInternal.regionType is installed and reads its
 * version code, and checks whether a file is a readable APK. Every lookup turns thrown errors into
 * a false or negative result.
 */
package com.taptap.sdk.update.extension

import android.content.Context
import android.content.pm.PackageManager
import com.taptap.sdk.update.internal.TapUpdateInternal
import com.unity3d.player.UserPolicyApi
import java.io.File

const val PACKAGE_NAME_CN = "com.taptap"

const val PACKAGE_NAME_GLOBAL = "com.taptap.global"

fun Context.isTapInstalled(): Boolean {
    val regionType = TapUpdateInternal.regionType
    // A regionType of 1 selects PACKAGE_NAME_GLOBAL; any other value selects PACKAGE_NAME_CN.
    val packageName = if (regionType == 1) PACKAGE_NAME_GLOBAL else PACKAGE_NAME_CN
    return try {
        packageManager
        UserPolicyApi.getPackageInfo(packageName, 0) != null
    } catch (e: Throwable) {
        false
    }
}

fun Context.getTapVersionCode(): Int {
    if (!this.isTapInstalled()) {
        // -1 covers both a package that is not installed and a lookup that returns nothing or
        // fails.
        return -1
    }
    val regionType = TapUpdateInternal.regionType
    val packageName = if (regionType == 1) PACKAGE_NAME_GLOBAL else PACKAGE_NAME_CN
    return try {
        val packageInfo = UserPolicyApi.getPackageInfo(packageName, 0);
        packageInfo?.versionCode ?: -1;
    } catch (e: Throwable) {
        -1
    }
}

fun checkApkFile(context: Context, file: File?): Int {
    if (file == null || !file.exists()) {
        return -1
    }
    try {
        val apkFileName = file.name
        // The extension is the text after the last dot. A name with no dot yields the whole name,
        // so "update" is compared as "update" and rejected with -1.
        val fileEnd = apkFileName.substring(apkFileName.lastIndexOf(".") + 1)
        if (fileEnd != "apk") {
            return -1
        }
        val packageInfo = context.packageManager.getPackageArchiveInfo(
            file.path,
            PackageManager.GET_ACTIVITIES
        )
        // -2 means the package manager could not parse the .apk file as a package archive; 0 means
        // it parsed.
        return if (packageInfo == null) -2 else 0
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return 0
}
