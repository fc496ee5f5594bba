/*
 * Process-wide registry that maps integer channel ids to ChannelPlatform objects and dispatches
 * login and pay to the matching author or payer. A channel must be registered before the first
 * login or pay for its id. An unknown id and a channel whose factory returned null both end in the
 * same -3 failure on the callback.
 */
package com.talvavia.biz.channel.combine;

import android.app.Activity;
import android.util.SparseArray;

import com.google.gson.JsonObject;
import com.talvavia.biz.channel.combine.internal.Callback;
import com.talvavia.biz.channel.combine.internal.ChannelConstants;
import com.talvavia.biz.channel.combine.internal.IAuthor;
import com.talvavia.biz.channel.combine.internal.IPayer;

/**
 * 按渠道 id 管理已注册的渠道，登录、支付交给对应渠道。
 */
public class ChannelCombineKit {

    private static final ChannelCombineKit INSTANCE = new ChannelCombineKit();

    /**
     * Registering the same id again replaces the earlier platform.
     */
    private final SparseArray<ChannelPlatform> platforms = new SparseArray<>();

    private ChannelCombineKit() {
    }

    public static ChannelCombineKit getInstance() {
        return INSTANCE;
    }

    public void register(int channelId, ChannelPlatform platform) {
        platforms.put(channelId, platform);
    }

    public void login(Activity activity, int channelId, JsonObject extra, Callback callback) {
        ChannelPlatform platform = platforms.get(channelId);
        IAuthor author = platform == null ? null : platform.getAuthor();
        // 未注册的渠道或不支持登录的渠道
        if (author == null) {
            callback.onFail(-3, ChannelConstants.StringConstants.NOT_SUPPORT_METHOD);
            return;
        }
        // Extra data is set on the author just before each login, replacing whatever an earlier
        // call set.
        author.setExtra(extra);
        author.login(activity, callback);
    }

    public void pay(Activity activity, int channelId, JsonObject data, Callback callback) {
        ChannelPlatform platform = platforms.get(channelId);
        IPayer payer = platform == null ? null : platform.getPayer();
        // 未注册的渠道或不支持支付的渠道
        if (payer == null) {
            callback.onFail(-3, ChannelConstants.StringConstants.NOT_SUPPORT_METHOD);
            return;
        }
        payer.pay(activity, data, callback);
    }
}
