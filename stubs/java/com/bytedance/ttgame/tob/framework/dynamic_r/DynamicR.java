// Stand-in for the game host SDK's dynamic resource lookup (small replacement): resolves a resource id
// by name and type in the app's package.
package com.bytedance.ttgame.tob.framework.dynamic_r;

import android.content.Context;

import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;

public class DynamicR {

    public static int getResId(String name, String type) {
        Context context = CommonCoreData.getInstance().getAppContext();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
