/*
 * Payment contract: one pay call per order, answered through the Callback.
 */
package com.talvavia.biz.channel.combine.internal;

import android.app.Activity;

import com.google.gson.JsonObject;

/**
 * 渠道的支付能力，data 为游戏给的订单数据。
 */
public interface IPayer {

    void pay(Activity activity, JsonObject data, Callback callback);
}
