/*
 * Runs a WeChat app payment. pay checks that WeChat is installed and that data has a prepay_id. It
 * then fills a PayReq with the registered app_id and mch_id, a fresh nonce and a seconds
 * timestamp, and signs it. WeChatEntityActivity sends the request, and its callback maps WeChat's
 * errCode onto the shared Callback. The holder must already be initialised, because both the
 * install check and the send use its IWXAPI.
 */
package com.talvavia.biz.channel.wechat;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.talvavia.biz.channel.combine.ApplicationHolder;
import com.talvavia.biz.channel.combine.internal.Callback;
import com.talvavia.biz.channel.combine.internal.ChannelConstants;
import com.talvavia.biz.channel.combine.internal.IPayer;
import com.talvavia.biz.channel.wechat.base.WeChatEntityActivity;
import com.talvavia.biz.channel.wechat.base.WeChatSDKHolder;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 微信 app 支付：游戏给的预支付单号（prepay_id）和注册时的平台信息（app_id、mch_id、app_key）拼成 PayReq，
 * 用 app_key 签名，经 WeChatSDKHolder 的 IWXAPI 发给微信；微信的回复经 WXPayEntryActivity 回来。
 */
class WeChatPayer implements IPayer {

    private final JsonObject platformInfo;

    WeChatPayer(JsonObject platformInfo) {
        this.platformInfo = platformInfo;
    }

    @Override
    public void pay(Activity activity, JsonObject data, Callback callback) {
        // Checked before the data, so a missing WeChat app is reported even for a malformed order.
        if (!WeChatSDKHolder.getInstance().isInstallWeChat()) {
            callback.onFail(-1, ApplicationHolder.getApplication().getString(R.string.wx_not_install));
            return;
        }
        // 消息里没有预支付单号
        if (data == null || !data.has("prepay_id")) {
            callback.onFail(-1, ChannelConstants.StringConstants.PAY_DATA_ERROR);
            return;
        }
        PayReq request = new PayReq();
        request.appId = info("app_id");
        request.partnerId = info("mch_id");
        request.prepayId = data.get("prepay_id").getAsString();
        request.packageValue = "Sign=WXPay";
        // A random UUID with its dashes removed gives a 32-character hex nonce.
        request.nonceStr = UUID.randomUUID().toString().replace("-", "");
        // Seconds, not milliseconds: for example 1234567890123 ms becomes "1234567890".
        request.timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
        request.sign = sign(request);
        WeChatEntityActivity.sendWeChatReq(activity, request, new PayResp(), resp -> {
            // 0 is success and -2 is user cancel. Every other code becomes PAY_FAILED, including
            // the -1 that sendWeChatReq sets when the request cannot be sent.
            if (resp.errCode == 0) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("prepay_id", resp.prepayId);
                callback.onSuccess(jsonObject);
            } else if (resp.errCode == -2) {
                callback.onFail(-2, ChannelConstants.StringConstants.PAY_CANCEL);
            } else {
                callback.onFail(-1, ChannelConstants.StringConstants.PAY_FAILED);
            }
        });
    }

    /**
     * 微信 app 支付的签名：参数按名字排序拼成 key=value&...，再接 key=app_key，取 MD5 转大写。
     */
    private String sign(PayReq request) {
        // TreeMap orders the keys as appid, noncestr, package, partnerid, prepayid, timestamp;
        // these lowercase keys differ from the PayReq field names.
        Map<String, String> params = new TreeMap<>();
        params.put("appid", request.appId);
        params.put("noncestr", request.nonceStr);
        params.put("package", request.packageValue);
        params.put("partnerid", request.partnerId);
        params.put("prepayid", request.prepayId);
        params.put("timestamp", request.timeStamp);
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            builder.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        // The key pair comes last, after the sorted pairs, and no value is URL-encoded here.
        builder.append("key=").append(info("app_key"));
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(builder.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // %02X writes each byte as two uppercase hex digits, so the 16-byte MD5 digest
                // becomes 32 characters; byte 0x0a, for example, becomes "0A".
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private String info(String key) {
        return platformInfo.get(key).getAsString();
    }
}
