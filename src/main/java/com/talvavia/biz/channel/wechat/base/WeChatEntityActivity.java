package com.talvavia.biz.channel.wechat.base;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调的页面（清单里 WXEntryActivity 指向它）：把微信的回复交给发请求时给的回调。
 */
public class WeChatEntityActivity extends Activity implements IWXAPIEventHandler {

    public interface RespCallback<T extends BaseResp> {
        void onResp(T resp);
    }

    // 等待微信回复的请求：回复的类型（原型）与回调，一次一个
    private static BaseResp sRespPrototype;
    private static RespCallback<? extends BaseResp> sCallback;

    /**
     * 通过 IWXAPI 发出请求；发不出时把原型作为失败的回复交给回调。
     */
    public static <T extends BaseResp> void sendWeChatReq(Activity activity, BaseReq req, T resp,
                                                          RespCallback<T> callback) {
        sRespPrototype = resp;
        sCallback = callback;
        if (!WeChatSDKHolder.getInstance().getApi().sendReq(req)) {
            sRespPrototype = null;
            sCallback = null;
            resp.errCode = -1;
            resp.errStr = "sendReq failed";
            callback.onResp(resp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI api = WeChatSDKHolder.getInstance().getApi();
        // 进程被回收后由微信拉起时，微信渠道尚未注册
        if (api != null) {
            api.handleIntent(getIntent(), this);
        }
        finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResp(BaseResp resp) {
        RespCallback<BaseResp> callback = (RespCallback<BaseResp>) sCallback;
        if (callback == null || !sRespPrototype.getClass().isInstance(resp)) {
            return;
        }
        sRespPrototype = null;
        sCallback = null;
        callback.onResp(resp);
    }
}
