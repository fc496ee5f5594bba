/*
 * Reports whether the package named by PACKAGE_NAME_CN is installed, treating any error thrown
 * during the lookup as not installed.
 */
package com.taptap.sdk.review.extensions

import com.taptap.sdk.kit.internal.TapTapKit
import com.unity3d.player.UserPolicyApi

const val PACKAGE_NAME_CN = "com.taptap"

internal fun isTapInstalled(): Boolean {
    return try {
        TapTapKit.context.packageManager
        UserPolicyApi.getPackageInfo(PACKAGE_NAME_CN, 0) != null
    } catch (e: Throwable) {
        false
    }
}
