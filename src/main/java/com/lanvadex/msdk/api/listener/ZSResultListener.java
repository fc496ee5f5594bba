/*
 * Two-way result: onSuccess receives a Bundle, onFailture receives only a message.
 */
package com.lanvadex.msdk.api.listener;

import android.os.Bundle;

/**
 * SDK 内部结果回调。
 */
public interface ZSResultListener {

    void onSuccess(Bundle bundle);

    void onFailture(String message);
}
