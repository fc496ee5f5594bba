/*
 * Gson target for one Unity message, filled by reflection. A missing channelId stays 0, and a
 * missing uri or data stays null.
 */
package com.talvavia.biz.channel.unity;

import com.google.gson.JsonObject;

/**
 * Unity 发来的一条消息：{"uri":"login"|"pay","channelId":渠道 id,"data":{...}}。
 */
public class IPCMsg {

    private String uri;
    private int channelId;
    private JsonObject data;

    public String getUri() {
        return uri;
    }

    public int getChannelId() {
        return channelId;
    }

    public JsonObject getData() {
        return data;
    }
}
