/*
 * Creates WeChat login and pay. createAuthor also initialises the shared WeChatSDKHolder with this
 * platform info, and createPayer relies on that having happened, which holds when ChannelPlatform
 * builds them.
 */
package com.talvavia.biz.channel.wechat;

import com.google.gson.JsonObject;
import com.talvavia.biz.channel.combine.internal.IAuthor;
import com.talvavia.biz.channel.combine.internal.IChannelFactory;
import com.talvavia.biz.channel.combine.internal.IPayer;
import com.talvavia.biz.channel.wechat.base.WeChatSDKHolder;

/**
 * 微信渠道：登录和支付。平台信息（app_id、app_secret）交给 WeChatSDKHolder；支付另用 mch_id、app_key。
 */
public class WeChatChannelFactory implements IChannelFactory {

    @Override
    public IAuthor createAuthor(JsonObject platformInfo) {
        // Registering a WeChat channel again reinitialises the singleton holder, replacing its
        // IWXAPI and app id.
        WeChatSDKHolder.getInstance().init(platformInfo);
        return new WeChatAuthor();
    }

    @Override
    public IPayer createPayer(JsonObject platformInfo) {
        // WeChatSDKHolder 已在 createAuthor 里初始化（ChannelPlatform 先建登录）
        return new WeChatPayer(platformInfo);
    }
}
