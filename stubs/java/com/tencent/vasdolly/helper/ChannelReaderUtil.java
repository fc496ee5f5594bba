// Stand-in for Tencent's VasDolly channel reader (plain): the channel the APK was packed with is read
// from the system property "ChannelReaderUtil" (empty when unset).
package com.tencent.vasdolly.helper;

import android.content.Context;

public class ChannelReaderUtil {

    public static String getChannel(Context context) {
        return System.getProperty("ChannelReaderUtil", "");
    }
}
