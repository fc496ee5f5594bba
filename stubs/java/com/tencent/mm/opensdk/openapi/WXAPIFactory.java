// Stand-in for the WeChat OpenSDK (plain, sign-in service): WeChat counts as installed only when the
// package com.tencent.mm is (here never, unless a test installs it); a request is only logged and WeChat
// never answers. handleIntent hands on a pay answer (PayResp) that an intent carries in this stand-in's own extras.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, true);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                Log.i("WXAPI", "registerApp " + id);
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(BaseReq req) {
                boolean installed = isWXAppInstalled();
                Log.i("WXAPI", "sendReq " + req
                        + (installed ? " sent" : " not sent: WeChat is not installed"));
                return installed;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                // wx_resp_type 5: a pay answer (this stand-in's own extras)
                if (intent.getIntExtra("wx_resp_type", 0) != 5) {
                    Log.i("WXAPI", "handleIntent " + intent + ": no pay answer from WeChat in it");
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra("wx_resp_errcode", 0);
                resp.errStr = intent.getStringExtra("wx_resp_errstr");
                resp.prepayId = intent.getStringExtra("wx_resp_prepayid");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
