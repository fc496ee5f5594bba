// Stand-in for Alipay's payment SDK (plain): the callback of PayTask.payInterceptorWithUrl.
package com.alipay.sdk.app;

import com.alipay.sdk.util.H5PayResultModel;

public interface H5PayCallback {
    void onPayResult(H5PayResultModel result);
}
