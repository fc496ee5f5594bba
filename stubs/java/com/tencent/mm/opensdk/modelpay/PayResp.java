// Stand-in for the WeChat OpenSDK (plain, billing service): WeChat's answer to a PayReq, read by
// IWXAPI.handleIntent from the intent WeChat starts WXPayEntryActivity with.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String prepayId;
}
