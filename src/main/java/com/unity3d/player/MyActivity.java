/*
 * Hosts the Unity player and forwards Android lifecycle, activity-result and permission callbacks
 * to a lazily loaded hook and then to ZalbeTroHelper. Unity calls its public methods to request
 * permissions, start the channel kit, register WeChat and Alipay with ChannelCombineKit under ids
 * 1 and 2, and set up Douyin. registerDouyinApp must run before isDouyinInstalled, sendDouyinLogin
 * and onNewIntent, because it creates the API object they use. A Douyin login goes from
 * sendDouyinLogin to onResp, and then to requestDyToken, which exchanges the auth code on a worker
 * thread. Every outcome reaches Unity as a message to the NativeBridge object.
 */
package com.unity3d.player;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.DouYinOpenConfig;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.google.gson.JsonObject;
import com.jalvevel.lightteam.BuildConfig;
import com.talvavia.biz.channel.ali.AliChannelFactory;
import com.talvavia.biz.channel.combine.ChannelCombineKit;
import com.talvavia.biz.channel.combine.ChannelPlatform;
import com.talvavia.biz.channel.unity.ChannelCombineKitWrapper;
import com.talvavia.biz.channel.unity.IUnityPlayer;
import com.talvavia.biz.channel.wechat.WeChatChannelFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Unity host activity. It forwards lifecycle, result and permission callbacks to the hook and
 * ZalbeTroHelper, and receives Douyin authorization results through the IApiEventHandler methods.
 */
public class MyActivity extends UnityPlayerActivity
        implements IApiEventHandler {

    /**
     * Holds the base context until onCreate, then the activity itself.
     */
    private Context mContext;

    /**
     * Created by RequestMicroPhonePermission and read in the request-code-100 branch. True means
     * no rationale would be shown, and a denial in that state opens the app settings page.
     */
    private AtomicBoolean isForeverDeny;

    /**
     * While true, onPause leaves the Unity player running. setCocosing sets it.
     */
    private boolean cocosing = false;
    /**
     * Created on the first getHook call. Every forward goes through getHook, so the field is never
     * read directly.
     */
    private IHook mHook;

    /**
     * Set only after ChannelCombineKitWrapper.init returns, so an exception during init leaves it
     * false and a later initSdk call tries again.
     */
    private boolean mSdkInited = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        mContext = newBase;
        // This is usually the hook's first use, so getHook loads the hook class here, before
        // onCreate.
        getHook().attachBaseContext(this, newBase);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ZalbeTro 需在 super.onCreate() 之前初始化
        if (ZalbeTroHelper.isMiyaChannel(this)) {
            // Only the channel that isMiyaChannel accepts gets the early init. Other channels skip
            // initEarly entirely.
            ZalbeTroHelper.initEarly(this, null );
        }
        super.onCreate(savedInstanceState);
        mContext = this;
        // Called after super.onCreate, which is where UnityPlayerActivity sets up mUnityPlayer, so
        // the hook receives a non-null player.
        getHook().onCreate(savedInstanceState, mUnityPlayer);
    }


    /**
     * On false, Unity is paused, resumed and given focus one second later on a background
     * scheduler thread. Each call creates its own scheduler, which ends after that one run.
     */
    public void setCocosing(boolean isPlaying) {
        cocosing = isPlaying;
        if (!isPlaying) {
            // 延迟1秒后重新激活Unity
            ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
            scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            mUnityPlayer.pause();
                            mUnityPlayer.resume();
                            mUnityPlayer.requestFocus();
                        }
                    }, 1, TimeUnit.SECONDS);
            // shutdown does not cancel the delayed task. It still runs after one second, and then
            // the thread ends.
            scheduler.shutdown();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
       getHook().onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        getHook().onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // While cocosing is true, Unity keeps running through a pause. onResume below still
        // resumes it on every call.
        if (cocosing == false){
            mUnityPlayer.pause();
        }

        // In each forwarded callback the hook runs before ZalbeTroHelper, and both run after the
        // superclass.
        getHook().onPause();
        ZalbeTroHelper.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes unconditionally, even when onPause skipped the pause.
        mUnityPlayer.resume();

        getHook().onResume();
        ZalbeTroHelper.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        getHook().onStart();
        ZalbeTroHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        getHook().onStop();
        ZalbeTroHelper.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        getHook().onNewIntent(intent);

        ZalbeTroHelper.onNewIntent(intent);

        // Douyin results come back to this activity as onReq, onResp or onErrorIntent.
        _douYinOpenApi.handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        ZalbeTroHelper.onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        ZalbeTroHelper.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        ZalbeTroHelper.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getHook().onActivityResult(requestCode, resultCode, data);
        ZalbeTroHelper.onActivityResult(requestCode, resultCode, data);
    }

    public void RequestWriteStoragePermission(){
        // Request code 102 sends the result to the storage branch of onRequestPermissionsResult,
        // which reports "1" or "0" to Unity.
        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
    }

    public void RequestMicroPhonePermission(){
        List<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.RECORD_AUDIO);
        isForeverDeny = new AtomicBoolean();
        // Read before the prompt. The rationale flag is false both for a never-asked permission
        // and for a permanent denial, so this is also true on a first request, and a denial there
        // then opens the settings page.
        isForeverDeny.set(!(PermissionHelper.shouldShowRequestPermissionRationale(this, permissions.get(0))));
        requestPermissions(permissions.toArray(new String[0]), 100);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Every result goes to all handlers. Each handler filters by its own request code: 1001
        // for notifications, 100 for the microphone, 102 for storage.
        NotificationPermissionHelper.handlePermissionResult(this, requestCode, grantResults);

        getHook().onRequestPermissionsResult(requestCode, permissions, grantResults);
        ZalbeTroHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An empty grantResults, such as from a cancelled dialog, counts as a denial and takes the
        // else branch.
        if (requestCode == 100) {
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                PermissionHelper.OnMicroPhonePermissionState(mUnityPlayer, true);

            } else {
                if (isForeverDeny.get()) {
                    PermissionHelper.OnMicroPhonePermissionState(mUnityPlayer, false);
                    PermissionHelper.gotoSetting(this);
                } else {
                    PermissionHelper.OnMicroPhonePermissionState(mUnityPlayer, false);
                    // Refreshed after a plain denial. If the user chose not to be asked again, the
                    // next denial goes straight to the settings page.
                    isForeverDeny.set( !PermissionHelper.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO) );
                }
            }

        }
        if (requestCode == 102) {
            // An empty grantResults reports "0".
            PermissionHelper.OnWriteStoragePermissionState(mUnityPlayer, grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public long getBuildCode()
    {

        // The app's BuildConfig version code, widened to long.
        return BuildConfig.VERSION_CODE;
    }

    public void openAuthSetting(){
        // Opens the same settings screen as a permanent microphone denial. Its result returns with
        // request code 101.
        PermissionHelper.gotoSetting(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The hook hears about the back press only after the superclass has handled it.
        getHook().onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Exceptions from super.onDestroy are swallowed so the hook and ZalbeTroHelper still
        // receive onDestroy.
        try {
            super.onDestroy();
        } catch (Exception e) {

        }
        getHook().onDestroy();
        ZalbeTroHelper.onDestroy();

    }

    /**
     * Loads the hook by reflection on the first call. If the class is missing or construction
     * fails, an EmptyHook is cached instead, so the load is never retried.
     */
    private IHook getHook() {
        if (mHook == null) {
            try {
                mHook = (IHook) Class.forName("com.wejoy.weland.delegate.UnityHookImpl").newInstance();
            } catch (Exception e) {
                e.printStackTrace();
                mHook = new EmptyHook();
            }
        }
        return mHook;
    }

    // 手动初始化SDK，只执行一次
    public void initSdk() {
        if (mSdkInited) {
            return;
        }

        // 设置UnityPlayer给ChannelCombineKitWrapper
        ChannelCombineKitWrapper.setUnityPlayer(new IUnityPlayer() {
            @Override
            public Activity getCurrentActivity() {
                return MyActivity.this;
            }

            @Override
            public void UnitySendMessage(String message) {
                // Each message from the channel kit reaches Unity as a string sent to
                // NativeBridge.NativeCallUnity.
                UnityPlayer.UnitySendMessage("NativeBridge", "NativeCallUnity", message);
            }
        });

        // The player is set before init, so the kit already has an activity and a message sink
        // when it starts.
        ChannelCombineKitWrapper.init();

        mSdkInited = true;
    }

    // 注册微信应用
    public void registerWechatApp(String app_id, String app_secret, String mch_id, String app_key) {

        // The arguments go in under fixed keys without validation. Gson stores a null argument as
        // JSON null.
        JsonObject platformInfo = new JsonObject();
        platformInfo.addProperty("app_id", app_id);
        platformInfo.addProperty("app_secret", app_secret);
        platformInfo.addProperty("app_key", app_key);
        platformInfo.addProperty("mch_id", mch_id);

        ChannelPlatform platform = new ChannelPlatform(new WeChatChannelFactory(), platformInfo);

        // Id 1 here and 2 in registerAliApp keep the two channels apart in ChannelCombineKit.
        ChannelCombineKit.getInstance().register(1, platform);
    }

    // 注册抖音应用
    public void registerDouyinApp(String client_key, String client_secret) {
        // 初始化抖音SDK
        DouYinOpenConfig config = new DouYinOpenConfig(client_key);
        // init must come before create, which returns the API object every other Douyin method
        // here uses.
        DouYinOpenApiFactory.init(config);

        // 保存抖音API实例
        _douYinOpenApi = DouYinOpenApiFactory.create(this);

        // 保存client_key和client_secret，用于后续请求access_token
        this._douyinAppId = client_key;
        // requestDyToken reads both values later to build the token request body.
        this._douyinAppSecret = client_secret;
    }

    /**
     * Null until registerDouyinApp runs.
     */
    private DouYinOpenApi _douYinOpenApi;
    private String _douyinAppId;
    private String _douyinAppSecret;

    public void registerAliApp(String app_id, String seller_id, String notify_url, String sign) {

        JsonObject platformInfo = new JsonObject();
        platformInfo.addProperty("app_id", app_id);
        platformInfo.addProperty("seller_id", seller_id);
        platformInfo.addProperty("notify_url", notify_url);
        platformInfo.addProperty("sign", sign);
        // sign_type is always RSA2, whatever arguments are passed.
        platformInfo.addProperty("sign_type", "RSA2");

        ChannelPlatform platform = new ChannelPlatform(new AliChannelFactory(), platformInfo);

        ChannelCombineKit.getInstance().register(2, platform);
    }

    // 检查微信是否安装
    public boolean isWechatInstalled() {
        try {
            // Any exception from the lookup counts as not installed.
            UserPolicyApi.getPackageInfo("com.tencent.mm", 0);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 检查支付宝是否安装
    public boolean isAliPayInstalled() {
        try {
            UserPolicyApi.getPackageInfo("com.eg.android.AlipayGphone", 0);
            return true;
        } catch (Exception e) {
            // Fallback when the package lookup throws: Alipay counts as installed if any activity
            // handles the alipays URI.
            final Uri uri = Uri.parse("alipays://platformapi/startApp");
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            final ComponentName componentName = intent.resolveActivity(getPackageManager());
            return componentName != null;
        }
    }

    // 检查抖音是否安装
    public boolean isDouyinInstalled() {
        return _douYinOpenApi.isAppInstalled();
    }

    // 发起抖音登录请求
    public void sendDouyinLogin() {
        Authorization.Request request = new Authorization.Request();
        request.scope = "user_info";
        // onResp exchanges the code only when the returned state equals this string, so the two
        // must match.
        request.state = "dy_login";
        // Names this activity class as the entry that receives the authorization result.
        request.callerLocalEntry = "com.unity3d.player.MyActivity";

        _douYinOpenApi.authorize(request);
    }

    public void h5Pay(final int platform, final String payUrl) {
        // Payment runs in H5PayActivity. The platform int and the URL pass through as extras
        // unchanged.
        Intent intent = new Intent(this, H5PayActivity.class);
        intent.putExtra("payPlatform", platform);
        intent.putExtra("payUrl", payUrl);
        startActivity(intent);
    }

    @Override
    public void onReq(BaseReq baseReq) { }

    @Override
    public void onResp(BaseResp baseResp) {
        // 2 为授权响应
        if (baseResp.getType() == 2) {
            // The cast relies on type 2 being an authorization response.
            Authorization.Response resp = (Authorization.Response) baseResp;
            if (resp.isSuccess()) {
                String code = resp.authCode;
                String state = resp.state;
                // A successful response with any other state is dropped, and Unity gets no
                // callback.
                if ("dy_login".equals(state)) {
                    // 请求access_token
                    requestDyToken(code);
                }
            } else {
                // A failed authorization sends an empty string to Unity's fail callback.
                UnityPlayer.UnitySendMessage("NativeBridge", "OnDouyinLoginFailCallback", "");
            }
        }
    }
    @Override
    public void onErrorIntent(Intent intent) { }

    // 请求抖音access_token
    private void requestDyToken(final String authCode) {
        // Starts a new thread on each call, and the Unity messages below are sent from that
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 构建请求URL
                    URL url = new URL("https://open.douyin.com/oauth/access_token/");
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);

                    // 构建请求参数
                    String jsonParams = "{"
                            + "\"client_key\":\"" + _douyinAppId + "\","
                            + "\"client_secret\":\"" + _douyinAppSecret + "\","
                            + "\"code\":\"" + authCode + "\","
                            + "\"grant_type\":\"authorization_code\""
                            + "}";

                    // 发送请求
                    OutputStream os = connection.getOutputStream();
                    // The body is written and closed first. getResponseCode then completes the
                    // request and reads the status.
                    os.write(jsonParams.getBytes("UTF-8"));
                    os.close();

                    // 获取响应
                    int responseCode = connection.getResponseCode();
                    // Only HTTP 200 is parsed. Any other status sends the fail callback without
                    // reading a body.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
                        StringBuffer response = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        reader.close();

                        // 解析响应数据
                        String responseString = response.toString();
                        // The fields are found by string search. A missing field becomes an empty
                        // string, and the success callback still fires with it.
                        String openid = extractValue(responseString, "open_id");
                        String accessToken = extractValue(responseString, "access_token");

                        // 回调给Unity
                        String params = "{" +
                                "\"openid\":\"" + openid + "\"," +
                                "\"access_token\":\"" + accessToken + "\"" +
                                "}";
                        UnityPlayer.UnitySendMessage("NativeBridge", "OnDouyinLoginSuccessCallback", params);
                    } else {
                        UnityPlayer.UnitySendMessage("NativeBridge", "OnDouyinLoginFailCallback", "");
                    }

                    // Reached only when nothing above threw.
                    connection.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception, whether from connecting, writing or reading, sends the same
                    // empty fail callback.
                    UnityPlayer.UnitySendMessage("NativeBridge", "OnDouyinLoginFailCallback", "");
                }
            }
        }).start();
    }

    // 简单的JSON值提取方法
    private String extractValue(String json, String key) {
        // Finds the first "key":" with no space after the colon and returns the text up to the
        // next quote. Example: in {"open_id":"ab"} the search key is 11 characters long and found
        // at index 1, so the value starts at 12 and the next quote is at 14, giving ab. A
        // non-string value, or a space after the colon, returns an empty string.
        String searchKey = "\"" + key + "\":\"";
        int startIndex = json.indexOf(searchKey);
        if (startIndex != -1) {
            startIndex += searchKey.length();
            int endIndex = json.indexOf("\"", startIndex);
            if (endIndex != -1) {
                return json.substring(startIndex, endIndex);
            }
        }
        return "";
    }
}
