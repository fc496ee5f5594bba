/*
 * Drives the launch and MyActivity's native entry points through Host, which runs text commands
 * such as call, click, type, navigate, wait and back, and prints what follows to a stream the
 * tests read back. Each test gets a new Host, an empty UnityPlayer.messages and ZalbeTroHelper's
 * sInited reset by reflection. Assertions look at the printed transcript for activities, dialogs,
 * services and jobs, and at the last Unity message for callbacks. Process-wide state that a test
 * touches, namely the proxy properties, the login token, the float view service and jobs, and the
 * local SdkServer, is undone in finally blocks.
 */
package com.unity3d.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.bytedance.sdk.open.aweme.authorize.model.Authorization;
import com.hnyl.bzzwy.Host;
import com.lanvadex.means.OutilString;
import com.lanvadex.server.SdkServer;
import com.jalvevel.unityplayer.R;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.zalbetro.floatview.FloatViewJobService;
import com.zalbetro.floatview.FloatViewOpenDialog;
import com.zalbetro.floatview.FloatViewService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** The start and MyActivity's jobs, driven through the launcher's host as Unity drives them. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * The transcript line for the app-details settings page of this package; tests count how often
     * it appears.
     */
    private static final String SETTINGS = "activity started android.settings.APPLICATION_DETAILS_SETTINGS package:com.hnyl.bzzwy";
    /**
     * Holds everything Host prints; printed() decodes it as UTF-8, the same charset the
     * PrintStream writes.
     */
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final Application app = RuntimeEnvironment.getApplication();
    private Host host;

    @Before
    public void setUp() throws Exception {
        // ZalbeTroHelper keeps "inited" for the process; each test starts the app afresh
        Field inited = ZalbeTroHelper.class.getDeclaredField("sInited");
        inited.setAccessible(true);
        inited.set(null, false);
        UnityPlayer.messages.clear();
        // Auto-flush is on, so the buffer is up to date whenever printed() reads it.
        host = new Host(new PrintStream(printed, true, "UTF-8"));
    }

    private void run(String... lines) throws Exception {
        // Commands run one after another; the first one that throws ends the run and fails the
        // test.
        for (String line : lines) host.exec(line);
    }

    private String printed() {
        return printed.toString(StandardCharsets.UTF_8);
    }

    private static String last() {
        // Throws when no message has been sent yet, because the index would be -1.
        return UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    private MyActivity started() {
        host.start();
        // The cast assumes MyActivity ended on top; if the proxy warning stays in front, this
        // throws ClassCastException.
        return (MyActivity) host.top();
    }

    @Test
    public void startHandsOverToMyActivityAndInitsTheSdk() throws Exception {
        started();
        // PrivacyPolicyActivity finishes and hands over, and the first Unity message is the init
        // callback with code 1.
        assertTrue(printed(), printed().contains("activity finished com.unity3d.player.PrivacyPolicyActivity"));
        assertEquals("MiyaAndroidSdk OnInitCallback {\"code\":1,\"data\":{}}", UnityPlayer.messages.get(0));
        run("call activity.getBuildCode");
        assertTrue(printed().endsWith("return 789\n"));
    }

    @Test
    public void aProxyShowsTheWarningInsteadOfMyActivity() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "8888");
        try {
            // The launch runs with a proxy set; the properties are cleared in finally even if the
            // start throws.
            host.start();
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        assertTrue(host.top() instanceof PrivacyPolicyActivity);
        assertFalse(printed().contains("MyActivity"));
        run("screen");
        assertTrue(printed(), printed().contains("[message] " + SecurityGuard.WARNING_MESSAGE));
        // button1 is the dialog's positive button, and clicking it closes the app.
        run("click button1");
        assertTrue(printed().contains("app closed"));
    }

    @Test
    public void miyaChannelIsOneOfTheListedMarkets() {
        // The market match is case-sensitive: offical and toutiao3 pass, Offical fails, and a
        // missing key is not Miya. The metadata is edited in place on the shadow package info, so
        // no reinstall is needed.
        assertTrue(ZalbeTroHelper.isMiyaChannel(app)); // offical, from the manifest
        Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        meta.putString("market", "toutiao3");
        assertTrue(ZalbeTroHelper.isMiyaChannel(app));
        meta.putString("market", "Offical");
        assertFalse(ZalbeTroHelper.isMiyaChannel(app));
        meta.remove("market");
        assertFalse(ZalbeTroHelper.isMiyaChannel(app));
    }

    @Test
    public void initSdkOnceThenChannelsAnswerUnity() throws Exception {
        started();
        run("call activity.initSdk", "call activity.initSdk",
                "call activity.registerWechatApp wx1 secret mch key",
                "call activity.registerAliApp 2021 2088 http://127.0.0.1/notify SIGN",
                "call com.talvavia.biz.channel.unity.ChannelCombineKitWrapper.UnityCallNative {\"uri\":\"login\",\"channelId\":1,\"data\":{}}");
        // Worked count: the start's init callback plus the login answer with code -1 make two
        // messages, so neither initSdk call nor the registrations add one.
        assertEquals(2, UnityPlayer.messages.size());
        assertTrue(last(), last().startsWith("NativeBridge NativeCallUnity {\"uri\":\"login\",\"channelId\":1,\"code\":-1"));
        run("call com.talvavia.biz.channel.unity.ChannelCombineKitWrapper.UnityCallNative {\"uri\":\"pay\",\"channelId\":2,\"data\":{\"out_trade_no\":\"o1\"}}",
                "wait 300");
        assertTrue(last(), last().contains("\"uri\":\"pay\",\"channelId\":2,\"code\":-2"));
    }

    @Test
    public void douyinIsNotInstalledAndAFailedAuthorizationTellsUnity() throws Exception {
        MyActivity activity = started();
        run("call activity.registerDouyinApp key secret", "call activity.isDouyinInstalled", "call activity.sendDouyinLogin");
        // The transcript ends with isDouyinInstalled's false, so sendDouyinLogin prints no return
        // line after it.
        assertTrue(printed().endsWith("return false\n"));
        Authorization.Response resp = new Authorization.Response();
        resp.state = "other";
        activity.onResp(resp); // success for another request: nothing to Unity
        assertEquals(1, UnityPlayer.messages.size());
        resp.errorCode = -2;
        // The state still belongs to another request, yet with errorCode -2 the failure reaches
        // Unity.
        activity.onResp(resp);
        assertEquals("NativeBridge OnDouyinLoginFailCallback ", last());
    }

    @Test
    public void wechatAndAlipayInstalledFollowThePackageManager() {
        MyActivity activity = started();
        assertFalse(activity.isWechatInstalled());
        assertFalse(activity.isAliPayInstalled());
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        pm.installPackage(wx);
        assertTrue(activity.isWechatInstalled());
        // No Alipay package, but something opens alipays:// links
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "com.example.pay";
        ri.activityInfo.name = "com.example.pay.Open";
        pm.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startApp")), ri);
        assertTrue(activity.isAliPayInstalled());
    }

    @Test
    public void microphoneGrantedDeniedAndDeniedForGood() throws Exception {
        started();
        // Host.ALLOW and Host.DENY name the buttons of the permission dialog Host shows.
        run("call activity.RequestMicroPhonePermission", "click " + Host.ALLOW);
        assertEquals("NativeBridge OnSetMicroPhonePermission 1", last());
        shadowOf(app).denyPermissions(android.Manifest.permission.RECORD_AUDIO); // taken back in the settings
        // Never denied before, so no rationale: the first denial already sends the user to the settings
        run("call activity.RequestMicroPhonePermission", "click " + Host.DENY);
        assertEquals("NativeBridge OnSetMicroPhonePermission 0", last());
        // split with limit -1 keeps the trailing empty part, so a transcript ending in SETTINGS
        // gives two parts and a count of 1; the default limit would give 0.
        assertEquals(1, printed().split(SETTINGS, -1).length - 1);
        // Asked again after the rationale: denied, no settings; that second denial is for good
        run("call activity.RequestMicroPhonePermission", "back");
        assertEquals("NativeBridge OnSetMicroPhonePermission 0", last());
        assertEquals(1, printed().split(SETTINGS, -1).length - 1);
        // Denied for good: no dialog, the settings open
        run("call activity.RequestMicroPhonePermission", "call activity.openAuthSetting");
        // Worked counts: settings rises from 1 to 3, once for this request and once for
        // openAuthSetting, while dialogs stay at the three earlier requests.
        assertEquals(3, printed().split(SETTINGS, -1).length - 1);
        assertEquals(3, printed().split("dialog shown permission request", -1).length - 1);
    }

    @Test
    public void writeStorageAnswersUnity() throws Exception {
        started();
        run("call activity.RequestWriteStoragePermission", "click " + Host.DENY);
        // Each answer is its own message: 0 after DENY, then 1 after ALLOW.
        assertEquals("NativeBridge OnWriteStoragePermissionState 0", last());
        run("call activity.RequestWriteStoragePermission", "click " + Host.ALLOW);
        assertEquals("NativeBridge OnWriteStoragePermissionState 1", last());
    }

    @Test
    public void h5PayPagesGoOnUntilWeixinOrAlipayTakesTheUrl() throws Exception {
        MyActivity activity = started();
        run("call activity.setCocosing true", "call activity.h5Pay 7 https://pay.example/h5?id=1");
        assertFalse(activity.mUnityPlayer.isPaused()); // cocosing: Unity goes on under the pay page
        WebView web = host.top().findViewById(R.id.pay_webview);
        // The pay URL is percent-encoded into the pay_url query of the proxy page, so : becomes
        // %3A, / %2F, ? %3F and = %3D.
        assertEquals("https://game.example/open/proxy.html?pay_url=https%3A%2F%2Fpay.example%2Fh5%3Fid%3D1",
                shadowOf(web).getLastLoadedUrl());
        run("navigate https://pay.example/h5/next");
        // An ordinary https link loads in the same web view.
        assertEquals("https://pay.example/h5/next", shadowOf(web).getLastLoadedUrl());
        // No WeChat answers the weixin hand-off: the pay completes at once
        run("navigate weixin://wap/pay?prepayid=1");
        assertEquals("NativeBridge OnH5PayComplete ", last());
        // After completion the pay page is gone and MyActivity is on top again.
        assertSame(activity, host.top());

        // Alipay takes only its own payment URLs, and answers them
        run("call activity.h5Pay 8 https://pay.example/h5?id=2");
        web = host.top().findViewById(R.id.pay_webview);
        run("navigate https://pay.example/h5/next");
        assertEquals("https://pay.example/h5/next", shadowOf(web).getLastLoadedUrl());
        run("wait 1200"); // no timer completes an Alipay page
        // Two messages so far, the init callback and the first completion; Alipay's own URL adds
        // the third.
        assertEquals(2, UnityPlayer.messages.size());
        run("navigate https://mclient.alipay.com/h5pay");
        assertEquals(3, UnityPlayer.messages.size());
        assertEquals("NativeBridge OnH5PayComplete ", last());
        assertSame(activity, host.top());
    }

    @Test
    public void floatButtonShowsAgainAfterAReleaseThroughTheJob() throws Exception {
        started();
        // A non-empty token is set for the test and emptied again in finally.
        LoginInfomayi.zhognshangToken = "token";
        try {
            run("call ZalbeTroHelper.showFloatcent", "click FloatView");
            // The first show binds FloatViewService, and a click on the button opens
            // FloatViewOpenDialog.
            assertTrue(printed(), printed().contains("service bound " + FloatViewService.class.getName()));
            assertTrue(printed().endsWith("dialog shown " + FloatViewOpenDialog.class.getName() + "\n"));
            run("back", "call ZalbeTroHelper.tgreleaseResource", "call ZalbeTroHelper.showFloatcent", "click FloatView");
            // After tgreleaseResource, the next show goes through FloatViewJobService and never
            // starts FloatViewService directly, yet the click still opens the dialog.
            assertTrue(printed(), printed().contains("job started " + FloatViewJobService.class.getName()));
            assertTrue(printed().endsWith("dialog shown " + FloatViewOpenDialog.class.getName() + "\n"));
            assertFalse(printed().contains("service started " + FloatViewService.class.getName()));
        } finally {
            LoginInfomayi.zhognshangToken = "";
            // Cleanup order matters: remove the button, cancel all jobs, let Host settle, then
            // reset the static isDestory flag, so the next test starts with it false.
            ZSwanCore.getInstance().destroyFloatcent();
            app.getSystemService(JobScheduler.class).cancelAll(); // the job ends and its service goes
            host.settle();
            ReflectionHelpers.setStaticField(FloatViewService.class, "isDestory", false);
        }
    }

    @Test
    public void setCocosingFalseResumesThePlayerASecondLater() throws Exception {
        MyActivity activity = started();
        activity.mUnityPlayer.pause();
        run("call activity.setCocosing false");
        // setCocosing false does not resume at once: the player is still paused here and running
        // after wait 1300.
        assertTrue(activity.mUnityPlayer.isPaused());
        run("wait 1300");
        assertFalse(activity.mUnityPlayer.isPaused());
    }

    @Test
    public void logoutStopsTheAccountServicesAndTheNextLoginReportsItsOwnUid() throws Exception {
        // The SDK is pointed at a local SdkServer, which is stopped in finally.
        OutilString.setServerUrl(SdkServer.start(0));
        try {
            started();
            // A full login: enter the game from the register screen, give a real name and an ID
            // card, submit, then wait 1500 so the online report reaches the server with uid 10001.
            run("call ZalbeTroHelper.login", "wait 300", "click btn_register_succeed_enter_game", "type et_realname 张三",
                    "type et_card 110101199001011234", "click btn_submit", "wait 1500");
            assertEquals("10001", SdkServer.onlineReports.get(0).get("uid"));
            run("call ZalbeTroHelper.zhuxiao");
            // zhuxiao stops two services, and their stopped lines end the transcript in this
            // order.
            assertTrue(printed(), printed().endsWith("service stopped com.lanvadex.means.ZS_tongji_onlie_server\n"
                    + "service stopped com.lanvadex.means.OrderPollingService_dalvovex\n"));
            SdkServer.addAccount("tester", "abc123");
            run("call ZalbeTroHelper.changeAccount", "type et_account tester", "type et_password abc123", "click btn_login",
                    "wait 300", "type et_realname 李四", "type et_card 110101199001011234", "click btn_submit", "wait 1500");
            assertEquals(2, SdkServer.onlineReports.size());
            // The second account's report carries its own uid, 10002, not the 10001 of the first
            // login.
            assertEquals("10002", SdkServer.onlineReports.get(1).get("uid"));
        } finally {
            SdkServer.stop();
        }
    }
}
