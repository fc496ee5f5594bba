// Stand-in for Alipay's payment SDK (plain, billing service): no Alipay app or server here, so every
// payment ends unpaid, as if the user cancelled it (6001). payInterceptorWithUrl takes the URLs that lead
// to Alipay's payment (an alipays: scheme or an alipay.com host) and answers them the same way; other URLs
// are not taken.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;

import com.alipay.sdk.util.H5PayResultModel;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** Alipay's result status for a payment the user cancelled. */
    public static final String RESULT_CANCELLED = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Log.i("PayTask", "payV2 " + orderInfo);
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_CANCELLED);
        result.put("memo", "用户取消");
        result.put("result", "");
        return result;
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = payV2(orderInfo, showPayLoading);
        return "resultStatus={" + result.get("resultStatus") + "};memo={" + result.get("memo") + "};result={}";
    }

    public boolean payInterceptorWithUrl(String url, boolean isShowPayLoading, H5PayCallback callback) {
        Log.i("PayTask", "payInterceptorWithUrl " + url);
        Uri uri = Uri.parse(url);
        String host = uri.getHost() == null ? "" : uri.getHost();
        if (!"alipays".equals(uri.getScheme()) && !host.equals("alipay.com") && !host.endsWith(".alipay.com")) {
            return false;
        }
        H5PayResultModel result = new H5PayResultModel();
        result.setResultCode(RESULT_CANCELLED);
        callback.onPayResult(result);
        return true;
    }
}
