/*
 * Implements the Unity bridge's login and pay by forwarding the message's channel id and data to
 * ChannelCombineKit. A per-message ResultCallback turns the outcome into a reply for Unity.
 */
package com.talvavia.biz.channel.unity;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.talvavia.biz.channel.combine.ChannelCombineKit;
import com.talvavia.biz.channel.combine.internal.Callback;
import com.talvavia.biz.channel.unity.bridge.IUnityChannelBridge;

/**
 * 把 Unity 的登录、支付交给 ChannelCombineKit，结果发回 Unity。
 */
class UnityChannelBridge extends IUnityChannelBridge {

    @Override
    protected void login(Activity activity, IPCMsg msg) {
        ChannelCombineKit.getInstance().login(activity, msg.getChannelId(), msg.getData(), new ResultCallback(msg));
    }

    @Override
    protected void pay(Activity activity, IPCMsg msg) {
        ChannelCombineKit.getInstance().pay(activity, msg.getChannelId(), msg.getData(), new ResultCallback(msg));
    }

    /**
     * Keeps the originating message so each reply carries its uri and channelId, letting Unity
     * match it to the request.
     */
    private static class ResultCallback implements Callback {

        private final IPCMsg msg;

        ResultCallback(IPCMsg msg) {
            this.msg = msg;
        }

        @Override
        public void onSuccess(JsonObject jsonObject) {
            // Success always uses code 0 and an empty message; failures pass the channel's own
            // code and message with null data.
            ChannelCombineKitWrapper.sendResult(msg, 0, "", jsonObject);
        }

        @Override
        public void onFail(int errCode, String errMessage) {
            ChannelCombineKitWrapper.sendResult(msg, errCode, errMessage, null);
        }
    }
}
