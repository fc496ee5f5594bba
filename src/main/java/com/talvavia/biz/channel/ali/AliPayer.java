/*
 * Performs an Alipay app payment. pay builds an order string from the registered platform info
 * plus the game's business fields and runs PayTask.payV2 on a single background thread. It then
 * posts the result to the main thread, where onPayResult maps resultStatus onto the shared
 * Callback. The platformInfo object is kept from construction and read for every order. The
 * single-thread executor runs this payer's payments one after another.
 */
package com.talvavia.biz.channel.ali;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.google.gson.JsonObject;
import com.talvavia.biz.channel.combine.internal.Callback;
import com.talvavia.biz.channel.combine.internal.ChannelConstants;
import com.talvavia.biz.channel.combine.internal.IPayer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 支付宝 app 支付：用注册时的平台信息（app_id、seller_id、notify_url、sign、sign_type）和游戏给的
 * 业务参数拼订单串，交给 PayTask。
 */
class AliPayer implements IPayer {

    /**
     * resultStatus values compared against the map PayTask returns; any other value, including a
     * missing one, is treated as failure.
     */
    private final static String STATUS_SUCCESS = "9000";
    private final static String STATUS_CANCEL = "6001";

    /**
     * Used to deliver results on the main thread; otherwise the callback would run on the
     * executor's thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Executor executor = Executors.newSingleThreadExecutor();
    private final JsonObject platformInfo;

    AliPayer(JsonObject platformInfo) {
        this.platformInfo = platformInfo;
    }

    @Override
    public void pay(Activity activity, JsonObject data, Callback callback) {
        // 消息里没有订单数据
        if (data == null) {
            callback.onFail(-1, ChannelConstants.StringConstants.PAY_DATA_ERROR);
            return;
        }
        String orderInfo = buildOrderInfo(data);
        // payV2 会阻塞，不能在主线程调用
        executor.execute(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            mainHandler.post(() -> onPayResult(result, callback));
        });
    }

    private void onPayResult(Map<String, String> result, Callback callback) {
        String status = result.get("resultStatus");
        // On success every entry of the PayTask result map becomes a string property of the JSON
        // given to onSuccess. Cancel is reported as -2 and every other status as -1.
        if (STATUS_SUCCESS.equals(status)) {
            JsonObject jsonObject = new JsonObject();
            for (Map.Entry<String, String> entry : result.entrySet()) {
                jsonObject.addProperty(entry.getKey(), entry.getValue());
            }
            callback.onSuccess(jsonObject);
        } else if (STATUS_CANCEL.equals(status)) {
            callback.onFail(-2, ChannelConstants.StringConstants.PAY_CANCEL);
        } else {
            callback.onFail(-1, ChannelConstants.StringConstants.PAY_FAILED);
        }
    }

    private String buildOrderInfo(JsonObject data) {
        // deepCopy leaves the caller's JSON unchanged when seller_id is added to the business
        // content.
        JsonObject bizContent = data.deepCopy();
        bizContent.addProperty("seller_id", info("seller_id"));
        // 参数按名字排序
        Map<String, String> params = new TreeMap<>();
        params.put("app_id", info("app_id"));
        params.put("biz_content", bizContent.toString());
        params.put("charset", "utf-8");
        params.put("method", "alipay.trade.app.pay");
        params.put("notify_url", info("notify_url"));
        params.put("sign_type", info("sign_type"));
        params.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
        params.put("version", "1.0");
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            // Each value is URL-encoded and followed by '&', so the sign pair appended after the
            // loop needs no separator of its own. For example, a space in the timestamp becomes
            // '+' and each colon becomes %3A.
            builder.append(entry.getKey()).append('=').append(encode(entry.getValue())).append('&');
        }
        builder.append("sign=").append(encode(info("sign")));
        return builder.toString();
    }

    private String info(String key) {
        // Gson's get returns null for an absent key, so a missing platform-info entry ends in a
        // NullPointerException here.
        return platformInfo.get(key).getAsString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 support is required of every JVM, so this branch only converts the checked
            // exception.
            throw new IllegalStateException(e);
        }
    }
}
