// Stand-in for Tencent's GDT action SDK (plain, ad service): logs what it is given.
package com.qq.gdt.action;

import android.content.Context;
import android.util.Log;

public class GDTAction {

    public static void init(Context context, String userActionSetId, String appSecretKey) {
        Log.i("GDTAction", "init " + userActionSetId);
    }

    public static void start() {
        Log.i("GDTAction", "start");
    }

    public static void setUserUniqueId(String id) {
        Log.i("GDTAction", "setUserUniqueId " + id);
    }
}
