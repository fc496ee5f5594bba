// Stand-in for the Ocean Engine convert SDK's event reports (plain, ad service): logs each event.
package com.bytedance.ads.convert.event;

import android.util.Log;

public class ConvertReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i("ConvertReportHelper", "register " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String type, String name, String id, int num, String channel,
                                       String currency, boolean isSuccess, int amount) {
        Log.i("ConvertReportHelper", "purchase " + type + " " + name + " " + id + " x" + num + " " + channel
                + " " + amount + currency + " " + isSuccess);
    }
}
