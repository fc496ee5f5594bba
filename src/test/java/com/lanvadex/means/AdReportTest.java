/*
 * Checks the ad-attribution helpers for several channels against a local SdkServer. It covers how
 * they store orders and retry records in shared preferences, which logs reach the server, how
 * channel ids are read from system properties, and that each helper does nothing once its switch
 * in static config is off. Before each test the server starts on a free port, its URL becomes
 * OutilString's server address and the static uid is set to 10001. After each test the server
 * stops and the three system properties are cleared, since they are JVM-wide and would leak into
 * later tests. Reports go out asynchronously, so tests wait with idleUntil before reading the
 * server's log list.
 */
package com.lanvadex.means;

import static com.lanvadex.core.RequestManagerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;

import cn.gravity.android.GravityEngineSDK;
import cn.gravity.android.InitializeCallback;

import com.dalvovex.MyGravityEngineUtil;
import com.kuaishou.KuaiShouUtil;
import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.server.SdkServer;
import com.ralvotix.TouTiaoUtil;
import com.velvolor.GdtUtil;
import com.zalbetro.util.OrderSpUtils;
import com.zalbetro.util.TTRetryReportDataSpUtils;
import com.zalbetro.util.TTRetryReportRegisterSpUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdReportTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private RequestManager manager;
    private final List<Boolean> reports = new ArrayList<>();
    /**
     * Every ReportCallback result in call order; a single purchase call here yields two results,
     * so tests wait on the list's size.
     */
    private final ReportCallback reportCallback = reports::add;

    @Before
    public void startServer() throws Exception {
        OutilString.setServerUrl(SdkServer.start(0));
        manager = new RequestManager(app);
        // Static uid, set before each test as login would set it.
        LoginInfomayi.zhognshangUid = "10001";
    }

    @After
    public void stopServer() {
        SdkServer.stop();
        for (String property : new String[]{"HumeSDK", "ChannelReaderUtil", "TurboHelper"}) {
            System.clearProperty(property);
        }
    }

    /**
     * Builds the pay map the helpers read; a null money leaves the key out so the fallback for a
     * missing amount can be tested.
     */
    private static HashMap<String, Object> payInfo(String payName, String money, String goodsNum) {
        HashMap<String, Object> info = new HashMap<>();
        info.put("payName", payName);
        if (money != null) {
            info.put("money", money);
        }
        info.put("goodsNum", goodsNum);
        info.put("goodName", "钻石");
        info.put("gooddescribe", "60钻石");
        info.put("goodsId", "g1");
        return info;
    }

    private static Map<String, String> sentLog(String flag) {
        // The server thread appends to adLogs, so reading it holds the same lock; returns the
        // first log with that flag, or null if none matches.
        synchronized (SdkServer.adLogs) {
            for (Map<String, String> log : SdkServer.adLogs) {
                if (flag.equals(log.get("flag"))) {
                    return log;
                }
            }
        }
        return null;
    }

    /**
     * Changes the config the class keeps in its private static prop field, so every instance,
     * including ones already built, reads the key as 0.
     */
    private static void switchOff(Class<?> helper, String key) throws Exception {
        Field prop = helper.getDeclaredField("prop");
        prop.setAccessible(true);
        ((Properties) prop.get(null)).setProperty(key, "0");
    }

    @Test
    public void touTiaoInitStartsTheConvertSdkWithItsSettings() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TouTiaoUtil(activity).init(activity, manager);
        // The first log under tag BDConvert lists the settings that init passed.
        assertEquals("init android.app.Activity autoSendLaunchEvent=true enableLog=false playSessionEnable=true enableOAID=true",
                ShadowLog.getLogsForTag("BDConvert").get(0).msg);
    }

    @Test
    public void registerReportsKeepTheRetryRecordUntilTheServerAnswers200() throws Exception {
        new TouTiaoUtil(app).onEventRegister(app, manager, "10001", "张三");
        new GdtUtil(app).onRegister(app, manager, "10001", "张三");
        // Both helpers record the register call for retry before any answer arrives.
        assertEquals("张三", TTRetryReportRegisterSpUtils.getRegisterToList_tt(app).get(0).get("realName"));
        assertEquals("10001", TTRetryReportRegisterSpUtils.getRegisterToList_gdt(app).get(0).get("uid"));
        assertEquals("ttr10001version=2", TTRetryReportDataSpUtils.getReportDataToList_tt(app).get(0).get("flag"));
        // The retry lists go null once the server has answered both reports with 200.
        idleUntil(() -> TTRetryReportDataSpUtils.getReportDataToList_tt(app) == null
                && TTRetryReportDataSpUtils.getReportDataToList_gdt(app) == null);
        assertEquals("register", sentLog("ttr10001version=2").get("type"));
        assertEquals("toutiao", sentLog("ttr10001version=2").get("channel"));
        // Each sent log carries its channel; the flag gdt sends is 2gdtr10001.
        assertEquals("gdt", sentLog("2gdtr10001").get("channel"));

        // With the server down, the next gdt report cannot be answered with 200.
        SdkServer.stop();
        new GdtUtil(app).onRegister(app, manager, "10002", "李四");
        // A fixed one-second wait: the condition is never true, so idleUntil just runs the looper
        // until it times out.
        idleUntil(() -> false, 1000);
        // The gdt retry list is kept, its first record flagged 2gdtr10001, because no 200 came
        // back.
        assertEquals("2gdtr10001", TTRetryReportDataSpUtils.getReportDataToList_gdt(app).get(0).get("flag"));
    }

    @Test
    public void purchaseReportsStoreTheOrderAndRetryRecordAndSendTheLog() throws Exception {
        // The order is stored with status 4 and the given payName 12; the retry record is flagged
        // 3ttpay10001version=2 and holds order T1.
        new TouTiaoUtil(app).onEventPurchase(payInfo("12", "6", "2"), true, "10001", "T1", "2", manager, reportCallback, "paid");
        HashMap<String, Object> order = OrderSpUtils.getOrderToList_tt(app).get(0);
        assertEquals("4", order.get("status"));
        assertEquals("12", order.get("payName"));
        HashMap<String, Object> retry = TTRetryReportDataSpUtils.getReportDataToList_tt(app).get(0);
        assertEquals("3ttpay10001version=2", retry.get("flag"));
        assertEquals("T1", retry.get("order"));
        // One purchase call produces two report results, so wait for both before checking.
        idleUntil(() -> reports.size() == 2);
        // The sent log's flag starts with 2 while the stored retry record's starts with 3, and the
        // last argument arrives as the log's content.
        assertEquals("paid", sentLog("2ttpay10001version=2").get("content"));
        assertTrue(reports.get(0) && reports.get(1));
        // the log the server took with 200 is not kept for retry
        assertNull(TTRetryReportDataSpUtils.getReportDataToList_tt(app));

        // GDT maps payName 8 to alipay, stores money 0 when the key is absent, and keeps goodsNum
        // 3.
        new GdtUtil(app).onPurchase("G1", payInfo("8", null, "3"), manager, "2", true, reportCallback, "paid");
        order = OrderSpUtils.getOrderToList_gdt(app).get(0);
        assertEquals("4", order.get("status"));
        assertEquals("alipay", order.get("payName"));
        assertEquals("0", order.get("money"));
        assertEquals("3", order.get("goodsNum"));
        assertEquals("3gdtpay10001version=1", TTRetryReportDataSpUtils.getReportDataToList_gdt(app).get(0).get("flag"));
        idleUntil(() -> reports.size() == 4);
        // Here the sent flag has no leading digit: gdtpay10001version=1.
        assertEquals("G1", sentLog("gdtpay10001version=1").get("order"));
        assertNull(TTRetryReportDataSpUtils.getReportDataToList_gdt(app));

        // Kuaishou stores the money text as given (abc), but the log it sends carries money 1.
        new KuaiShouUtil(app).onPay(payInfo("1", "abc", "2"), true, "10001", "K1", "2", manager, reportCallback, "paid");
        assertEquals("abc", OrderSpUtils.getOrderToList_ks(app).get(0).get("money"));
        assertEquals("2kspay10001version=2", TTRetryReportDataSpUtils.getReportDataToList_ks(app).get(0).get("flag"));
        idleUntil(() -> reports.size() == 6);
        assertEquals("1", sentLog("3kspay10001version=2").get("money"));
        assertNull(TTRetryReportDataSpUtils.getReportDataToList_ks(app));
    }

    @Test
    public void payNameRuleAndMoneyAndCountFallbacks() throws Exception {
        // The gravity-engine variant stores status 2; payName 24 becomes alipay, 6.5 (not a whole
        // number) becomes money 1 with a toast asking for an integer, and goodsNum x becomes 1.
        new TouTiaoUtil(app).onEventPurchase_gravityEngine(payInfo("24", "6.5", "x"), true, "10001", "T2", "2", manager, reportCallback, "");
        HashMap<String, Object> order = OrderSpUtils.getOrderToList_tt(app).get(0);
        assertEquals("2", order.get("status"));
        assertEquals("alipay", order.get("payName"));
        assertEquals("1", order.get("money"));
        assertEquals("1", order.get("goodsNum"));
        assertEquals("头条金额转换异常了，请将金额设置为整数", ShadowToast.getTextOfLatestToast());

        // For GDT, payName 9 becomes wechat, and money abc and goodsNum y both fall back to 1.
        new GdtUtil(app).onPurchase_gravityEngine("G2", payInfo("9", "abc", "y"), manager, "2", true, reportCallback, "");
        order = OrderSpUtils.getOrderToList_gdt(app).get(0);
        assertEquals("wechat", order.get("payName"));
        assertEquals("1", order.get("money"));
        assertEquals("1", order.get("goodsNum"));
        assertEquals("广点通金额转换异常了，请将金额设置为整数", ShadowToast.getTextOfLatestToast());
        // Even with an empty last argument both reports are answered, leaving no retry records.
        idleUntil(() -> reports.size() == 2);
        assertNull(TTRetryReportDataSpUtils.getReportDataToList_tt(app));
        assertNull(TTRetryReportDataSpUtils.getReportDataToList_gdt(app));
    }

    @Test
    public void adPkidTakesTheFirstChannelFoundAndCutsTenCharacters() {
        AdpkidUtil adpkid = new AdpkidUtil(app);
        // No channel property is set yet, so the pkid is empty.
        assertEquals("", adpkid.getAdPkid());
        // These steps show the lookup order: HumeSDK first, then ChannelReaderUtil, then
        // TurboHelper; a HumeSDK value such as bytedance_hume is passed over, and a value that is
        // found loses its first ten characters.
        System.setProperty("HumeSDK", "bytedance_hume");
        System.setProperty("TurboHelper", "ks_channel42");
        // ks_channel42 without its first ten characters is 42.
        assertEquals("42", adpkid.getAdPkid());
        System.setProperty("ChannelReaderUtil", "gdt_chann_5");
        // ChannelReaderUtil now wins over TurboHelper: gdt_chann_5 cut by ten gives 5.
        assertEquals("5", adpkid.getAdPkid());
        System.setProperty("HumeSDK", "tt_channel77");
        // HumeSDK tt_channel77 wins over both others and gives 77.
        assertEquals("77", adpkid.getAdPkid());
        System.setProperty("HumeSDK", "tt_7");
        // tt_7 is taken from HumeSDK but is shorter than ten characters, so the result is empty
        // rather than a later property's id.
        assertEquals("", adpkid.getAdPkid());
    }

    @Test
    public void gravityInitSavesTheClientIdAndTheChannelFallsBackToKpid() throws Exception {
        MyGravityEngineUtil gravity = new MyGravityEngineUtil(app);
        List<String> ids = new ArrayList<>();
        // Init succeeds here and hands the client id to the callback exactly once.
        gravity.startGravityEngineSDK(app, new MyGravityEngineUtil.GravityEngineInitCallback() {
            @Override
            public void onInitSuccess(String clientID) {
                ids.add(clientID);
            }

            @Override
            public void onInitFailed(String msg) {
                ids.add("failed");
            }
        });
        // The id is also saved in the clientIddata preferences with status 1.
        SharedPreferences saved = app.getSharedPreferences("clientIddata", 0);
        assertEquals("1", saved.getString("status", "0"));
        assertEquals(gravity.getGravityEngineClientId(), saved.getString("clientId", ""));
        assertEquals(List.of(gravity.getGravityEngineClientId()), ids);
        assertFalse(ids.get(0).isEmpty());

        // Without a TurboHelper property the channel falls back to 10001; once the property is
        // set, its value is returned whole, not cut.
        assertEquals("10001", gravity.getChanelId(app));
        System.setProperty("TurboHelper", "ks_channel42");
        assertEquals("ks_channel42", gravity.getChanelId(app));

        // an initialize that fails (offline) is requested once more, not without end
        Field sdk = MyGravityEngineUtil.class.getDeclaredField("gravityEngineSDKInstance");
        sdk.setAccessible(true);
        // Swaps the SDK held in the private static field for one whose initialize always fails, so
        // every attempt calls onFailed.
        sdk.set(null, new GravityEngineSDK() {
            @Override
            public void initialize(String accessToken, String clientId, String name, String channel,
                                   InitializeCallback callback, boolean isActivityLaunch) {
                callback.onFailed("offline", new JSONObject());
            }
        });
        ids.clear();
        // One init yields exactly two failures on the callback given earlier: the first try plus a
        // single retry.
        gravity.init(app);
        assertEquals(List.of("failed", "failed"), ids);
    }

    @Test
    public void switchedOffHelpersDoNothing() throws Exception {
        TouTiaoUtil touTiao = new TouTiaoUtil(app);
        GdtUtil gdt = new GdtUtil(app);
        KuaiShouUtil kuaiShou = new KuaiShouUtil(app);
        MyGravityEngineUtil gravity = new MyGravityEngineUtil(app);
        // Each helper's switch is turned off after the instances exist, which shows the switches
        // are read at call time.
        switchOff(TouTiaoUtil.class, "isOpenTT");
        switchOff(GdtUtil.class, "isOpenGDT");
        switchOff(KuaiShouUtil.class, "isOpenKS");
        switchOff(MyGravityEngineUtil.class, "isOpenYL");
        // Even with a HumeSDK channel present, a switched-off TouTiao helper reports no channel.
        System.setProperty("HumeSDK", "tt_channel77");
        assertEquals("", touTiao.getChannel(app));
        touTiao.onEventRegister(app, manager, "10001", "张三");
        touTiao.onEventPurchase(payInfo("8", "6", "1"), true, "10001", "T3", "2", manager, reportCallback, "");
        gdt.onRegister(app, manager, "10001", "张三");
        gdt.onPurchase("G3", payInfo("8", "6", "1"), manager, "2", true, reportCallback, "");
        kuaiShou.onPay(payInfo("8", "6", "1"), true, "10001", "K3", "2", manager, reportCallback, "");
        gravity.startGravityEngineSDK(app, null);
        assertNull(OrderSpUtils.getOrderToList_tt(app));
        assertNull(OrderSpUtils.getOrderToList_gdt(app));
        assertNull(OrderSpUtils.getOrderToList_ks(app));
        assertNull(TTRetryReportDataSpUtils.getReportDataToList_tt(app));
        assertNull(TTRetryReportRegisterSpUtils.getRegisterToList_gdt(app));
        // The client id status stays at its default 0, so the gravity engine was not started.
        assertEquals("0", app.getSharedPreferences("clientIddata", 0).getString("status", "0"));
        assertTrue(reports.isEmpty());
        // No helper called back or sent anything to the server.
        assertTrue(SdkServer.adLogs.isEmpty());
    }
}
