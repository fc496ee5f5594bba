/*
 * Alipay channel factory: createAuthor returns null, which ChannelCombineKit reports as an
 * unsupported method, and createPayer wraps the platform info in an AliPayer.
 */
package com.talvavia.biz.channel.ali;

import com.google.gson.JsonObject;
import com.talvavia.biz.channel.combine.internal.IAuthor;
import com.talvavia.biz.channel.combine.internal.IChannelFactory;
import com.talvavia.biz.channel.combine.internal.IPayer;

/**
 * 支付宝渠道：只支持支付。
 */
public class AliChannelFactory implements IChannelFactory {

    @Override
    public IAuthor createAuthor(JsonObject platformInfo) {
        return null;
    }

    @Override
    public IPayer createPayer(JsonObject platformInfo) {
        return new AliPayer(platformInfo);
    }
}
