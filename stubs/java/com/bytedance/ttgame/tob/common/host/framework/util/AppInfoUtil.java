// Stand-in for the game host SDK's app info helper (small replacement): a local-test build is one whose
// manifest <application> carries the meta-data local_test = true.
package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    public static boolean isLocalTest(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData != null && info.metaData.getBoolean("local_test", false);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
