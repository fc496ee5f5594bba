/*
 * Factory contract that turns registration platform info into a channel's author and payer.
 */
package com.talvavia.biz.channel.combine.internal;

import com.google.gson.JsonObject;

/**
 * 用注册时的平台信息创建渠道的登录、支付实现；渠道不支持的一项返回 null。
 */
public interface IChannelFactory {

    IAuthor createAuthor(JsonObject platformInfo);

    IPayer createPayer(JsonObject platformInfo);
}
