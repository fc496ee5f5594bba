/*
 * Static bridge between Unity and the channel layer. setUnityPlayer and init must both run before
 * UnityCallNative. That method parses the JSON message on the current activity's UI thread and
 * passes valid messages to the bridge. sendResult builds the reply JSON and sends it back through
 * the same player.
 */
package com.talvavia.biz.channel.unity;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talvavia.biz.channel.unity.bridge.IUnityChannelBridge;

/**
 * Unity 与渠道的连接：Unity 调 UnityCallNative 发消息，结果
 * {"uri","channelId","code","message","data"} 经 IUnityPlayer.UnitySendMessage 发回，code 0 为成功。
 */
public final class ChannelCombineKitWrapper {

    private static final Gson GSON = new Gson();

    private static IUnityPlayer sUnityPlayer;
    private static IUnityChannelBridge sBridge;

    private ChannelCombineKitWrapper() {
    }

    public static void setUnityPlayer(IUnityPlayer unityPlayer) {
        sUnityPlayer = unityPlayer;
    }

    public static void init() {
        sBridge = new UnityChannelBridge();
    }

    /**
     * Unity 的调用入口，在主线程处理。
     */
    public static void UnityCallNative(String message) {
        // sUnityPlayer is dereferenced at once, so calling before setUnityPlayer throws
        // NullPointerException.
        Activity activity = sUnityPlayer.getCurrentActivity();
        activity.runOnUiThread(() -> {
            IPCMsg msg;
            try {
                msg = GSON.fromJson(message, IPCMsg.class);
            } catch (JsonParseException e) {
                msg = null;
            }
            // A parse error, a JSON null literal and a message without uri all produce a reply
            // with code -1 and no uri or channelId.
            if (msg == null || msg.getUri() == null) {
                sendResult(null, -1, "bad message: " + message, null);
                return;
            }
            sBridge.invoke(activity, msg);
        });
    }

    static void sendResult(IPCMsg msg, int code, String message, JsonObject data) {
        JsonObject result = new JsonObject();
        if (msg != null) {
            result.addProperty("uri", msg.getUri());
            result.addProperty("channelId", msg.getChannelId());
        }
        result.addProperty("code", code);
        result.addProperty("message", message);
        // Gson stores a null data as JSON null, so the data key is always present in the reply.
        result.add("data", data);
        sUnityPlayer.UnitySendMessage(result.toString());
    }
}
