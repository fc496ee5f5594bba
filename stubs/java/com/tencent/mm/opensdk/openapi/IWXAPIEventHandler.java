// Stand-in for the WeChat OpenSDK (plain): receives WeChat's answer that IWXAPI.handleIntent reads.
package com.tencent.mm.opensdk.openapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public interface IWXAPIEventHandler {
    void onResp(BaseResp resp);
}
