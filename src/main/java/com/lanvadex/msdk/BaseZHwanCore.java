/*
 * Static debug logger for the SDK; String.valueOf logs a null message as "null".
 */
package com.lanvadex.msdk;

import android.util.Log;

/**
 * SDK 核心的基类：公共日志。
 */
public class BaseZHwanCore {

    public static final String TAG = "ZSwanCore";

    public static void sendLog(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }
}
