// Stand-in for the WeChat OpenSDK (plain): the base of WeChat's answer.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public static final int ErrCode_OK = 0;
    public static final int ErrCode_USER_CANCEL = -2;

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;
}
