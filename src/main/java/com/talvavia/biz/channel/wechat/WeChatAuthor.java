/*
 * Signs a user in through the WeChat SDK and then trades the returned temporary code for an access
 * token over HTTP. login first checks that the client is installed, then sends a SendAuth request
 * through WeChatEntityActivity. On success it hands the code to getAccessToken on a single
 * background thread, and posts that result back to the main thread before it reaches the caller.
 * Cancel and other SDK errors are reported straight from the response listener. logout and
 * switchAuthor report -3 as unsupported, and isLogin reports false.
 */
package com.talvavia.biz.channel.wechat;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.talvavia.biz.channel.combine.ApplicationHolder;
import com.talvavia.biz.channel.combine.internal.Callback;
import com.talvavia.biz.channel.combine.internal.ChannelConstants;
import com.talvavia.biz.channel.combine.internal.IAuthor;
import com.talvavia.biz.channel.wechat.base.WeChatEntityActivity;
import com.talvavia.biz.channel.wechat.base.WeChatSDKHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class WeChatAuthor implements IAuthor {

    /**
     * Scope sent with the auth request, asking for user profile access rather than only a silent
     * base login.
     */
    private final static String SCOPE = "snsapi_userinfo";

    /**
     * getAccessToken runs on the executor, so its results are re-posted through this handler to
     * reach callers on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * With one worker thread, token exchanges from repeated logins run one after another instead
     * of at the same time.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();

    @Override
    public void setExtra(JsonObject jsonObject) {
        // do nothing
    }

    @Override
    public void login(Activity activity, final Callback callback) {
        // Without an installed client no request is sent, and the caller gets -1 with the
        // localized not-installed text.
        if (!WeChatSDKHolder.getInstance().isInstallWeChat()) {
            if (callback != null) {
                callback.onFail(-1, ApplicationHolder.getApplication().getString(R.string.wx_not_install));
            }
            return;
        }
        SendAuth.Req request = new SendAuth.Req();
        request.scope = SCOPE;
        // The transaction tag is "login_" followed by the current epoch milliseconds.
        request.transaction = buildTransaction();
        WeChatEntityActivity.sendWeChatReq(activity, request, new SendAuth.Resp(), resp -> {
            int code = resp.errCode;
            String errStr = resp.errStr;
            // errCode 0 means success, -2 is mapped to -2 with LOGIN_CANCEL, and any other code is
            // passed on with the SDK's errStr.
            if (code == 0) {
                String appId = WeChatSDKHolder.getInstance().getAppId();
                String appSecret = WeChatSDKHolder.getInstance().getAppSecret();
                String tempCode = resp.code;
                // The blocking network call is moved off the listener's thread. The wrapping
                // callback posts both outcomes to mainHandler, so the caller's callback runs on
                // the main thread.
                executor.execute(() -> getAccessToken(appId, appSecret, tempCode, new Callback() {
                    @Override
                    public void onSuccess(JsonObject jsonObject) {
                        mainHandler.post(() -> {
                            if (callback != null) {
                                callback.onSuccess(jsonObject);
                            }
                        });
                    }

                    @Override
                    public void onFail(int errCode, String errMessage) {
                        mainHandler.post(() -> {
                            if (callback != null) {
                                callback.onFail(errCode, errMessage);
                            }
                        });
                    }
                }));
            } else if (code == -2) {
                if (callback != null) {
                    callback.onFail(-2, ChannelConstants.StringConstants.LOGIN_CANCEL);
                }
            } else {
                if (callback != null) {
                    callback.onFail(code, errStr);
                }
            }
        });
    }

    private String buildTransaction() {
        return "login_" + System.currentTimeMillis();
    }

    /**
     * Puts appid, secret, code and grant_type=authorization_code in the query string, sends the
     * request as POST with a JSON Accept header, and parses the whole body as a JSON object. A
     * body containing errcode is a failure, with errmsg or "" as the message; any other object
     * goes whole to onSuccess. The callback is called synchronously on the executor thread.
     */
    private void getAccessToken(String appId, String appSecret, String code, Callback callback) {
        StringBuilder builder = new StringBuilder();
        builder.append("https://api.weixin.qq.com/sns/oauth2/access_token?appid=")
                .append(appId)
                .append("&secret=")
                .append(appSecret)
                .append("&code=")
                .append(code)
                .append("&grant_type=")
                .append("authorization_code");
        try {
            URL url = new URL(builder.toString());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Accept", "application/json");
            urlConnection.connect();

            // 获取返回的数据
            InputStream inputStream = urlConnection.getInputStream();
            // 使用BufferedReader读取返回的数据
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
            StringBuilder responseBuilder = new StringBuilder();
            String line;
            // Line breaks are dropped while joining, which still leaves a valid JSON document.
            while ((line = reader.readLine()) != null) {
                responseBuilder.append(line);
            }
            reader.close();
            urlConnection.disconnect();

            String result = responseBuilder.toString();
            // getAsJsonObject throws IllegalStateException when the body is a JSON array or
            // primitive; the catch below handles it.
            JsonObject jsonObject = new JsonParser().parse(result).getAsJsonObject();
            if (jsonObject.has("errcode")) {
                int errCode = jsonObject.get("errcode").getAsInt();
                String errMsg = "";
                if (jsonObject.has("errmsg")) {
                    errMsg = jsonObject.get("errmsg").getAsString();
                }
                if (callback != null) {
                    callback.onFail(errCode, errMsg);
                }
            } else {
                if (callback != null) {
                    callback.onSuccess(jsonObject);
                }
            }
        } catch (IOException | JsonParseException | IllegalStateException e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFail(-1, e.getMessage());
            }
        }
    }

    /**
     * The result is always -3 with NOT_SUPPORT_METHOD, whatever the login state.
     */
    @Override
    public void logout(Activity activity, Callback callback) {
        if (callback != null) {
            callback.onFail(-3, ChannelConstants.StringConstants.NOT_SUPPORT_METHOD);
        }
    }

    @Override
    public void switchAuthor(Activity activity, Callback callback) {
        if (callback != null) {
            callback.onFail(-3, ChannelConstants.StringConstants.NOT_SUPPORT_METHOD);
        }
    }

    /**
     * Login state is not tracked, so this returns false even after a successful login.
     */
    @Override
    public boolean isLogin() {
        return false;
    }
}
