/*
 * Single-method callback carrying an integer result code and a Bundle of details.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/**
 * SDK 内部结果回调（如查单结果），resultCode 的含义由调用方约定。
 */
public interface TgSdkResultListener {

    void onCallback(int resultCode, Bundle bundle);
}
