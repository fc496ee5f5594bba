// Stand-in for the WeChat OpenSDK (plain): the base of a request to WeChat.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseReq {
    public String transaction;
    public String openId;

    // as the stand-in's log shows a request
    @Override
    public String toString() {
        return getClass().getName();
    }
}
