package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/**
 * 登录、实名等弹框把结果回给 SDK 核心（ZSwanCore）。
 * 登录弹框：code 1 普通登陆，2 切换账号；实名弹框：code 1 成功，2 失败。
 */
public interface TgListener_real_name_single {

    void onCallback_sucees(int code, Bundle bundle);

    void onCallback_fail(int code, Bundle bundle);
}
