// Stand-in for the GDT action SDK's event reports (plain, ad service): logs each event.
package com.qq.gdt.action;

import android.util.Log;

public class ActionUtils {

    public static void onRegister(String method, boolean isSuccess) {
        Log.i("ActionUtils", "register " + method + " " + isSuccess);
    }

    public static void onLogin(String method, boolean isSuccess) {
        Log.i("ActionUtils", "login " + method + " " + isSuccess);
    }

    public static void onCreateRole(String roleName) {
        Log.i("ActionUtils", "createRole " + roleName);
    }

    public static void onUpdateLevel(int level) {
        Log.i("ActionUtils", "updateLevel " + level);
    }

    /**
     * Here describe and extra are dropped, and nothing is sent to the ad service; the event only
     * reaches the log.
     */
    public static void onCheckout(String orderId, String name, String describe, int price, boolean isPaid,
                                  String goodId, String extra, boolean isSuccess) {
        Log.i("ActionUtils", "checkout " + orderId + " " + name + " " + goodId + " " + price + " " + isPaid + " " + isSuccess);
    }

    public static void onPurchase(String type, String name, String id, int num, String channel, String currency,
                                  int value, boolean isSuccess) {
        Log.i("ActionUtils", "purchase " + type + " " + name + " " + id + " x" + num + " " + channel + " "
                + value + currency + " " + isSuccess);
    }
}
