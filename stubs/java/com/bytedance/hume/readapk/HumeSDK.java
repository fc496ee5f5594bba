// Stand-in for Bytedance's Hume SDK (plain, ad channel reader): the channel the APK was packed with
// is read from the system property "HumeSDK" (empty when unset).
package com.bytedance.hume.readapk;

import android.content.Context;

public class HumeSDK {

    public static String getChannel(Context context) {
        return System.getProperty("HumeSDK", "");
    }
}
