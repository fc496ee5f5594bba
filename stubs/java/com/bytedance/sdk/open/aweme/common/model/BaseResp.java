// Stand-in for the Douyin OpenSDK (plain, sign-in service): the base of an answer from Douyin; error code 0
// is success.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseResp {
    public int errorCode;
    public String errorMsg;

    public boolean isSuccess() {
        return errorCode == 0;
    }

    public abstract int getType();
}
