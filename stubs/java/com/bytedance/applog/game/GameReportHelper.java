// Stand-in for the Bytedance AppLog SDK's game events (plain, ad reporting): logs the events it is given.
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {

    public static void onEventRegister(String method, boolean isSuccess) {
        Log.i("AppLog", "onEventRegister " + method + " " + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i("AppLog", "onEventPurchase " + contentType + " " + contentName + " " + contentId + " " + contentNum
                + " " + paymentChannel + " " + currency + " " + isSuccess + " " + currencyAmount);
    }
}
