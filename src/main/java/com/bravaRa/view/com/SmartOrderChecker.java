/*
 * Polls the server for an order's payment status and reports the outcome to a result listener,
 * scheduling retries on a main-thread Handler. The public entry starts at attempt 1 with a
 * 20-second interval. Each unpaid or failed query schedules the next attempt after the current
 * interval, and reaching MAX_ATTEMPTS reports code 1. A paid response clears the handler's pending
 * posts, reports code 0, shows a PayDialogTip and schedules nothing further.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartOrderChecker {
    private static final String TAG = "SmartOrderChecker";
    /**
     * Attempts start at 1, so attempts 1 to 3 query the server and attempt 4 only reports the
     * final result: three queries in all.
     */
    private static final int MAX_ATTEMPTS = 4;
    /**
     * Also serves as the ceiling, because the retry code caps the next interval at 20000 ms.
     */
    private static final long BASE_INTERVAL = 20000; // 基础间隔20秒
    private TgSdkResultListener checkOrderResultLister;
    private Handler handler;
    private RequestManager requestManager;
    private Context mContext;
    private TgPlatFormListener tgPlatFormListener;
    private HashMap<String, Object> info;
    private String payType;

    public SmartOrderChecker(Context context, RequestManager requestManager, TgSdkResultListener checkOrderResultLister, TgPlatFormListener tgPlatFormListener, String typePay, HashMap<String, Object> info) {
        this.mContext = context;
        this.checkOrderResultLister = checkOrderResultLister;
        this.requestManager = requestManager;
        this.tgPlatFormListener = tgPlatFormListener;
        this.payType = typePay;
        this.info = info;
        // Bound to the main looper, so every delayed retry runs on the UI thread whatever thread
        // the request callback uses.
        this.handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 使用指数退避策略检查订单
     */
    public void checkWithExponentialBackoff(String orderNo) {
        checkWithExponentialBackoff(orderNo, 1, BASE_INTERVAL);
    }

    private void checkWithExponentialBackoff(String orderNo, int attempt, long interval) {
        // Example: queries run at about 0 s, then 20 s after the first result and 20 s after the
        // second; attempt 4, posted 20 s after the third result, reports 1 without querying.
        if (attempt >= MAX_ATTEMPTS) {
            Log.d(TAG, "达到最大尝试次数");
            // 最终失败处理
            checkOrderResultLister.onCallback(1, new Bundle());
            return;
        }

        // 执行查单
        checkOrderAsync(orderNo, new OrderCheckCallback() {
            @Override
            public void onResult(boolean success, String status) {
                Log.d(TAG, "第" + (attempt + 1) + "次查单: " + status);

                // 继续下一轮检查（使用指数退避）
                long nextInterval = Math.min(interval * 2, 20000); // 最大不超过20秒
                handler.postDelayed(() ->
                        checkWithExponentialBackoff(orderNo, attempt + 1, nextInterval), interval);
            }

            @Override
            public void onError(Exception e) {
                Log.e(TAG, "查单错误: " + e.getMessage());

                // 错误时也继续退避
                long nextInterval = Math.min(interval * 2, 20000);
                handler.postDelayed(() ->
                        checkWithExponentialBackoff(orderNo, attempt + 1, nextInterval), interval);
            }
        });
    }

    private void checkOrderAsync(String orderNo, OrderCheckCallback callback) {
        try {
            requestManager.checkOrderStatus(orderNo, false, new RequestCallBack() {
                @Override
                public void success(String i) throws IOException {
                    try {
                        JSONObject json = new JSONObject(i);
                        if (json.getBoolean("status")) {
                            if (json.getInt("ispay") == 1) {
                                // 支付成功，停止检测
                                stopCheckOrder();
                                checkOrderResultLister.onCallback(0, new Bundle());
                                Log.d(TAG, "order===" + orderNo + "    立即支付查单成功--一已支付" + i);
                                // The tip dialog is given a listener that ignores its result.
                                PayDialogTip p = new PayDialogTip(mContext, orderNo, tgPlatFormListener, info, payType, new TgSdkResultListener() {
                                    @Override
                                    public void onCallback(int i, Bundle bundle) {

                                    }
                                });
                                if (!p.isShowing()) {
                                    p.show();
                                }
                            } else {
                                // Both the unpaid case and a false status go through onResult and
                                // therefore retry.
                                callback.onResult(false, "查单成功-未支付");
                            }
                        } else {
                            callback.onResult(false, "查单成功-结果为false");
                        }
                    } catch (JSONException e) {
                        Log.d(TAG, "order===" + orderNo + "    查单解析异常--" + e.getMessage());
                        callback.onError(e);
                    }
                }

                @Override
                public void failed(String str, IOException e) {
                    Log.d(TAG, "order===" + orderNo + "    查单错误失败--" + str + "  异常" + e.getMessage());
                    callback.onError(e);
                }
            }, false);
        } catch (JSONException e) {
            e.printStackTrace();
            Log.d(TAG, "order===" + orderNo + "    查单异常--" + e.getMessage());
            callback.onError(e);
        }
    }

    private void stopCheckOrder() {
        // A null token removes every pending callback and message on this instance's handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * The code here only ever calls onResult with success set to false, because a paid order never
     * reaches the callback.
     */
    interface OrderCheckCallback {
        void onResult(boolean success, String message);

        void onError(Exception e);
    }
}
