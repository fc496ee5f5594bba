/*
 * Reads the kpid property from the SDK config file inside the constructor and reports it
 * synchronously, so the listener has already fired when the constructor returns.
 */
package com.lanvadex.msdk.api;

import android.content.Context;
import android.os.Bundle;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.listener.ZSResultListener;

/**
 * 读取配置文件里的分包 id（kpid），在构造时立即回调：有 kpid 时 onSuccess（bundle 的 "kpid"），否则 onFailture。
 */
public class ZsConfig {

    public ZsConfig(Context context, ZSResultListener listener) {
        // Because of trim(), a value made only of whitespace counts as missing and takes the
        // failure branch.
        String kpid = OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("kpid", "").trim();
        if (kpid.isEmpty()) {
            listener.onFailture("配置文件没有kpid");
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("kpid", kpid);
            listener.onSuccess(bundle);
        }
    }
}
