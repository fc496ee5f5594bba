// Stand-in for the Douyin OpenSDK (plain, sign-in service): an API for a phone without Douyin, so no
// authorization is sent and no answer comes back.
package com.bytedance.sdk.open.douyin;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinOpenApiFactory {

    public static void init(DouYinOpenConfig openConfig) {
        Log.i("DouYinOpenApi", "init " + openConfig.clientKey);
    }

    public static DouYinOpenApi create(Activity activity) {
        return new DouYinOpenApi() {
            @Override
            public boolean handleIntent(Intent intent, IApiEventHandler handler) {
                return false;
            }

            @Override
            public boolean isAppInstalled() {
                return false;
            }

            @Override
            public boolean authorize(Authorization.Request request) {
                Log.i("DouYinOpenApi", "authorize " + request.scope + " " + request.state
                        + " not sent: Douyin is not installed");
                return false;
            }
        };
    }
}
