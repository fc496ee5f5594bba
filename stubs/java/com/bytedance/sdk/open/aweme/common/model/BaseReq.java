// Stand-in for the Douyin OpenSDK (plain, sign-in service): the base of a request sent to Douyin.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {
    public String callerLocalEntry;

    public abstract int getType();
}
