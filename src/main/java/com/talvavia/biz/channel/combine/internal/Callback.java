/*
 * Channel login and pay report either a JSON result or an error code with a message.
 */
package com.talvavia.biz.channel.combine.internal;

import com.google.gson.JsonObject;

/**
 * 渠道登录、支付的结果回调。
 */
public interface Callback {

    void onSuccess(JsonObject jsonObject);

    void onFail(int errCode, String errMessage);
}
