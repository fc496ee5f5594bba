/*
 * Pairs one outgoing WeChat request with its reply across activity launches, using static fields.
 * sendWeChatReq stores the API, a response prototype and the callback before sending. When WeChat
 * later starts this activity, onCreate lets that API parse the intent. onResp checks the reply's
 * type against the prototype, clears the pending state and runs the callback, and the activity
 * finishes at once.
 */
package com.talvavia.biz.channel.wechat.base;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信回调的页面（清单里 WXEntryActivity、WXPayEntryActivity 指向它）：把微信的回复交给发请求时给的回调。
 */
public class WeChatEntityActivity extends Activity implements IWXAPIEventHandler {

    public interface RespCallback<T extends BaseResp> {
        void onResp(T resp);
    }

    // 等待微信回复的请求：发出它的 IWXAPI、回复的类型（原型）与回调，一次一个
    private static IWXAPI sApi;
    private static BaseResp sRespPrototype;
    private static RespCallback<? extends BaseResp> sCallback;

    /**
     * 通过 WeChatSDKHolder 的 IWXAPI 发出请求。
     */
    public static <T extends BaseResp> void sendWeChatReq(Activity activity, BaseReq req, T resp,
                                                          RespCallback<T> callback) {
        sendWeChatReq(WeChatSDKHolder.getInstance().getApi(), req, resp, callback);
    }

    /**
     * 通过给定的 IWXAPI 发出请求（SDK 的 app 支付用服务器给的 appid 建的）；发不出时把原型作为失败的回复交给回调。
     */
    public static <T extends BaseResp> void sendWeChatReq(IWXAPI api, BaseReq req, T resp, RespCallback<T> callback) {
        // Stored before sendReq so the state is in place when the reply arrives. A new request
        // replaces any pending one, and the replaced callback is then never called.
        sApi = api;
        sRespPrototype = resp;
        sCallback = callback;
        if (!api.sendReq(req)) {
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
        // 进程被回收后由微信拉起时，没有发出请求的 IWXAPI
        if (sApi != null) {
            sApi.handleIntent(getIntent(), this);
        }
        finish();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onResp(BaseResp resp) {
        RespCallback<BaseResp> callback = (RespCallback<BaseResp>) sCallback;
        // A reply of a different type than the prototype, such as a login reply while a payment
        // waits, is ignored and leaves the pending request in place.
        if (callback == null || !sRespPrototype.getClass().isInstance(resp)) {
            return;
        }
        sRespPrototype = null;
        sCallback = null;
        callback.onResp(resp);
    }
}
