/*
 * Callbacks LoginPresenter drives: loginOnsuccess or registOnsuccess with a bundle of uid, name,
 * token, is_auth, is_adult and allow_time, setOnfailture with code 2, and setAutoAccount to
 * prefill the newest saved account.
 */
package com.bravaRa.view.imview;

import android.os.Bundle;

import com.lanvadex.msdk.api.listener.TgPlatFormListener;

/**
 * 登录界面：LoginPresenter 把登录、注册、验证码的结果回给它。
 */
public interface TgLoginView {

    void loginOnsuccess(TgPlatFormListener tgPlatFormListener, Bundle bundle);

    void registOnsuccess(TgPlatFormListener tgPlatFormListener, Bundle bundle);

    void getCodeOnsuccess(int flag, Bundle bundle);

    void setOnfailture(int errorCode, String msg);

    void setAutoAccount(TgPlatFormListener tgPlatFormListener, Bundle bundle, String username, String password);
}
