// Stand-in for the WeChat OpenSDK (plain, billing service): the app-pay request handed to IWXAPI.sendReq,
// which logs its fields.
package com.tencent.mm.opensdk.modelpay;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    @Override
    public String toString() {
        return super.toString() + " appId=" + appId + " partnerId=" + partnerId + " prepayId=" + prepayId
                + " packageValue=" + packageValue + " nonceStr=" + nonceStr + " timeStamp=" + timeStamp + " sign=" + sign;
    }
}
