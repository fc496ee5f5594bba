// Stand-in for the Kuaishou Turbo SDK's channel reader (plain): the channel the APK was packed with is
// read from the system property "TurboHelper" (empty when unset).
package com.kwai.monitor.payload;

import android.content.Context;

public class TurboHelper {

    public static String getChannel(Context context) {
        return System.getProperty("TurboHelper", "");
    }
}
