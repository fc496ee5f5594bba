// Stand-in for the Kuaishou Turbo SDK (plain, ad service): logs what it is given.
package com.kwai.monitor.log;

import android.app.Activity;
import android.util.Log;

/**
 * Only writes to logcat; the Kuaishou Turbo SDK reports these events to its service.
 */
public class TurboAgent {

    public static void init(TurboConfig config) {
        Log.i("TurboAgent", "init " + config.appId + " " + config.appName + " " + config.appChannel
                + (config.enableDebug ? " debug" : ""));
    }

    public static void onAppActive() {
        Log.i("TurboAgent", "appActive");
    }

    public static void onPay(double money) {
        Log.i("TurboAgent", "pay " + money);
    }

    public static void onPageResume(Activity activity) {
        Log.i("TurboAgent", "pageResume " + activity.getClass().getName());
    }

    public static void onPagePause(Activity activity) {
        Log.i("TurboAgent", "pagePause " + activity.getClass().getName());
    }
}
