/*
 * Game-side callbacks, one per SDK operation (init, login, pay, account change, exit, logout),
 * each given a result code and a Bundle.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/**
 * SDK 回调给游戏的结果。code：1 成功，2 失败或取消。
 */
public interface TgPlatFormListener {

    void InitCallback(int code, Bundle bundle);

    void LoginCallback(int code, Bundle bundle);

    void payCallback(int code, Bundle bundle);

    void ChangeAccountCallback(int code, Bundle bundle);

    void ExitCallback(int code, Bundle bundle);

    void LoginOutCallback(int code, Bundle bundle);
}
