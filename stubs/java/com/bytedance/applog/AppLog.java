// Stand-in for the Bytedance AppLog SDK (plain, ad reporting): nothing is sent; it logs what it is given.
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {
    static final String TAG = "AppLog";

    public static void setEncryptAndCompress(boolean enable) {
        Log.i(TAG, "setEncryptAndCompress " + enable);
    }

    public static void init(Context context, InitConfig config) {
        Log.i(TAG, "init " + config);
    }

    public static void start() {
        Log.i(TAG, "start");
    }

    public static void setUserUniqueID(String id) {
        Log.i(TAG, "setUserUniqueID " + id);
    }
}
