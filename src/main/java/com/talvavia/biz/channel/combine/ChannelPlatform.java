/*
 * Builds one channel's author and payer from a factory and platform info, either of which may be
 * null when the channel lacks that feature.
 */
package com.talvavia.biz.channel.combine;

import com.google.gson.JsonObject;
import com.talvavia.biz.channel.combine.internal.IAuthor;
import com.talvavia.biz.channel.combine.internal.IChannelFactory;
import com.talvavia.biz.channel.combine.internal.IPayer;

/**
 * 一个渠道：由工厂按平台信息（app_id 等）创建的登录、支付实现。
 */
public class ChannelPlatform {

    private final IAuthor author;
    private final IPayer payer;

    public ChannelPlatform(IChannelFactory factory, JsonObject platformInfo) {
        // The author is created before the payer; WeChatChannelFactory relies on this order.
        this.author = factory.createAuthor(platformInfo);
        this.payer = factory.createPayer(platformInfo);
    }

    IAuthor getAuthor() {
        return author;
    }

    IPayer getPayer() {
        return payer;
    }
}
