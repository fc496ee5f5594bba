/*
 * Login contract for a channel: login, logout, account switch and a login-state query, with extra
 * data set beforehand.
 */
package com.talvavia.biz.channel.combine.internal;

import android.app.Activity;

import com.google.gson.JsonObject;

/**
 * 渠道的登录能力。
 */
public interface IAuthor {

    /**
     * 登录前由 ChannelCombineKit 传入游戏给的附加数据。
     */
    void setExtra(JsonObject jsonObject);

    void login(Activity activity, Callback callback);

    void logout(Activity activity, Callback callback);

    void switchAuthor(Activity activity, Callback callback);

    boolean isLogin();
}
