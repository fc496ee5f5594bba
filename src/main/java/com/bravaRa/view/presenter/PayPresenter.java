/*
 * Each public pay method first calls createOrder, which sends the game's order map as JSON to the
 * server and, on a status true reply, hands the reply's info object to an OrderCallBack that
 * starts the chosen payment. Alipay app pay runs PayTask on a new worker thread and posts the
 * result back through mainHandler; WeChat app pay fills a PayReq from the reply and sends it
 * through WeChatEntityActivity; QR pay opens PayQRCODEDialog. Rejected, unparsable or failed
 * orders report 2 to the game's listener.
 */
package com.bravaRa.view.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.bravaRa.view.com.PayQRCODEDialog;
import com.bravaRa.view.imview.TgPayView;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.talvavia.biz.channel.wechat.base.WeChatEntityActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付：先由服务器下单，再按所选方式支付。app 支付交给支付宝 PayTask 或微信 OpenSDK；
 * 扫码支付弹出 PayQRCODEDialog 显示服务器给的二维码并查单。结果回给游戏：1 支付成功，2 未支付或失败。
 */
public class PayPresenter extends TgBasePresenter<TgPayView> {

    /** 支付宝支付成功的 resultStatus */
    private static final String ALIPAY_SUCCESS = "9000";

    private Context context;
    /**
     * Main-looper handler that brings the Alipay result back from the worker thread before the
     * listener is called.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public PayPresenter(TgPayView view, Context context) {
        super(view);
        this.context = context;
    }

    /** 下单成功后拿到服务器返回的订单信息 */
    private interface OrderCallBack {
        /**
         * May throw JSONException for a missing field; createOrder catches it and reports 2.
         */
        void onOrder(JSONObject info) throws JSONException;
    }

    /**
     * 支付宝 app 支付
     */
    public void singalPay(final Context context, HashMap<String, Object> infos, final TgPlatFormListener tgPlatFormListener, RequestManager requestManager) {
        createOrder(context, infos, tgPlatFormListener, requestManager, new OrderCallBack() {
            @Override
            public void onOrder(JSONObject info) throws JSONException {
                // Read before the thread starts, so a missing orderInfo fails in createOrder's
                // catch and no thread is created.
                final String orderInfo = info.getString("orderInfo");
                // payV2 会阻塞，不能在主线程调用
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // context must be an Activity for this cast; the result map is only read
                        // on the main thread after the post below.
                        final Map<String, String> result = new PayTask((Activity) context).payV2(orderInfo, true);
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                BaseZHwanCore.sendLog("支付宝支付结果" + result);
                                // Comparing from the constant side gives 2 rather than an
                                // exception when resultStatus is missing; any other status also
                                // maps to 2.
                                tgPlatFormListener.payCallback(ALIPAY_SUCCESS.equals(result.get("resultStatus")) ? 1 : 2, new Bundle());
                            }
                        });
                    }
                }).start();
            }
        });
    }

    /**
     * 微信 app 支付：未安装微信时为未支付；发出后微信的支付结果经 WXPayEntryActivity 回来，支付成功 1，否则 2
     */
    public void singalPay_newweixin(final Context context, HashMap<String, Object> infos, final TgPlatFormListener tgPlatFormListener, RequestManager requestManager) {
        createOrder(context, infos, tgPlatFormListener, requestManager, new OrderCallBack() {
            @Override
            public void onOrder(JSONObject info) throws JSONException {
                // The reply's appid both creates and registers the API, and every PayReq field
                // must be present: a missing one throws before WeChat is checked, and
                // createOrder's catch reports 2.
                IWXAPI api = WXAPIFactory.createWXAPI(context, info.getString("appid"), true);
                api.registerApp(info.getString("appid"));
                PayReq req = new PayReq();
                req.appId = info.getString("appid");
                req.partnerId = info.getString("partnerid");
                req.prepayId = info.getString("prepayid");
                req.packageValue = info.getString("package");
                req.nonceStr = info.getString("noncestr");
                req.timeStamp = info.getString("timestamp");
                req.sign = info.getString("sign");
                // Without WeChat the game gets 2 at once and sendWeChatReq is never reached.
                if (!api.isWXAppInstalled()) {
                    OutilTool.showTost_zs(context, "未安装微信");
                    tgPlatFormListener.payCallback(2, new Bundle());
                    return;
                }
                WeChatEntityActivity.sendWeChatReq(api, req, new PayResp(), new WeChatEntityActivity.RespCallback<PayResp>() {
                    @Override
                    public void onResp(PayResp resp) {
                        BaseZHwanCore.sendLog("微信支付结果" + resp.errCode);
                        // Only ErrCode_OK counts as paid; every other errCode, cancellation
                        // included, gives 2.
                        tgPlatFormListener.payCallback(resp.errCode == BaseResp.ErrCode_OK ? 1 : 2, new Bundle());
                    }
                });
            }
        });
    }

    /**
     * 支付宝扫码支付
     */
    public void singalPay_QRCODE(Context context, HashMap<String, Object> infos, TgPlatFormListener tgPlatFormListener, RequestManager requestManager) {
        // Passes "2"; qrcodePay treats any value other than "1" as Alipay.
        qrcodePay(context, infos, tgPlatFormListener, requestManager, "2");
    }

    /**
     * 微信扫码支付
     */
    public void singalPay_newweixin_QRCODE(Context context, HashMap<String, Object> infos, TgPlatFormListener tgPlatFormListener, RequestManager requestManager) {
        qrcodePay(context, infos, tgPlatFormListener, requestManager, "1");
    }

    /**
     * 扫码支付：typePay "1" 微信，其他为支付宝。订单由 PayQRCODEDialog 记录以便上报。
     */
    private void qrcodePay(final Context context, final HashMap<String, Object> infos, final TgPlatFormListener tgPlatFormListener, RequestManager requestManager, final String typePay) {
        createOrder(context, infos, tgPlatFormListener, requestManager, new OrderCallBack() {
            @Override
            public void onOrder(JSONObject info) throws JSONException {
                // qrcode and order are required and throw if absent, while code_url falls back to
                // "" through optString; after the dialog is shown this method itself never calls
                // payCallback.
                new PayQRCODEDialog(context, info.getString("qrcode"), info.getString("order"), info.optString("code_url"),
                        tgPlatFormListener, infos, typePay).show();
            }
        });
    }

    /**
     * 服务器下单；失败时提示并回调 2。
     */
    private void createOrder(final Context context, final HashMap<String, Object> infos, final TgPlatFormListener tgPlatFormListener,
                             RequestManager requestManager, final OrderCallBack orderCallBack) {
        // The try covers only the synchronous part, a JSONException raised while
        // requestManager.createOrder builds the body.
        try {
            // isForm false, so the order goes up as a JSON body rather than a form.
            requestManager.createOrder(infos, new RequestCallBack() {
                @Override
                public void success(String result) throws IOException {
                    try {
                        JSONObject json = new JSONObject(result);
                        // status false: the server's message is shown as a toast and the game gets
                        // 2.
                        if (json.getBoolean("status")) {
                            JSONObject info = json.getJSONObject("info");
                            // The order number is read before onOrder runs, so a reply without
                            // order is reported through the catch below.
                            BaseZHwanCore.sendLog("下单成功" + info.getString("order"));
                            orderCallBack.onOrder(info);
                        } else {
                            OutilTool.showTost_zs(context, json.optString("info"));
                            tgPlatFormListener.payCallback(2, new Bundle());
                        }
                    } catch (JSONException e) {
                        // Covers parse errors in the reply and any JSONException thrown by
                        // onOrder.
                        BaseZHwanCore.sendLog("下单结果解析异常" + e.getMessage());
                        tgPlatFormListener.payCallback(2, new Bundle());
                    }
                }

                @Override
                public void failed(String info, IOException e) {
                    // info here is the fixed text RequestManager.post passes to failed, not a
                    // message from the server.
                    OutilTool.showTost_zs(context, info);
                    tgPlatFormListener.payCallback(2, new Bundle());
                }
            }, false);
        } catch (JSONException e) {
            // No request was sent in this case; the game still gets 2 so it is not left waiting.
            BaseZHwanCore.sendLog("下单异常" + e.getMessage());
            tgPlatFormListener.payCallback(2, new Bundle());
        }
    }
}
