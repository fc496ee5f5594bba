/*
 * Drives three background report services by hand against a local SdkServer: two order-polling
 * services that check stored orders with the server and report paid ones once, and a service that
 * resends stored report logs and sends online-time reports. Before each test the server starts, an
 * account logs in as uid 10001 and the Kuaishou helper is rebuilt. Each test creates a service
 * through Robolectric, and assertPollingStarted then cancels the single task that each channel's
 * executor had queued. tick calls the channel's private processing method under the service's busy
 * flag and waits for its asynchronous answers. Orders come from the server's createOrder and are
 * marked paid with SdkServer.pay.
 */
package com.lanvadex.means;

import static com.lanvadex.core.RequestManagerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.bravaRa.view.com.PayQRCODEDialog;
import com.kuaishou.KuaiShouUtil;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.server.SdkServer;
import com.zalbetro.realname.RealNamedDialog;
import com.zalbetro.util.OrderSpUtils;
import com.zalbetro.util.TTRetryReportDataSpUtils;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final RequestManager manager = new RequestManager(app);

    @Before
    public void startServer() throws Exception {
        OutilString.setServerUrl(SdkServer.start(0));
        login(manager);
        new KuaiShouUtil(app); // its singleton keeps the config in a static field: read it afresh
    }

    @After
    public void stopServer() {
        SdkServer.stop();
    }

    static Object field(Object service, String name) throws Exception {
        // Looks up a field declared on the service's own class, not an inherited one.
        Field f = service.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(service);
    }

    /** Each channel's schedule is set up by onCreate; stops them so the test runs the ticks itself. */
    static void assertPollingStarted(Service service) throws Exception {
        for (String channel : new String[]{"tt", "gdt", "ks"}) {
            // shutdownNow returns the tasks that never ran; exactly one per channel shows the
            // schedule was queued, and stopping it keeps the real schedule from racing the manual
            // ticks.
            assertEquals(channel, 1, ((ExecutorService) field(service, "scheduledExecutorService_" + channel)).shutdownNow().size());
        }
    }

    /** One scheduled run of a channel: takes the busy flag, processes, waits until the flag is released. */
    static void tick(Service service, String channel) throws Exception {
        AtomicBoolean busy = (AtomicBoolean) field(service, channel + "_isProcessing");
        // Takes the flag as the schedule would; failing here means the previous tick never
        // released it.
        assertTrue(busy.compareAndSet(false, true));
        // ZS_ services name their methods processData_ and the polling services processOrders_,
        // each followed by the channel.
        Method process = service.getClass().getDeclaredMethod((service.getClass().getSimpleName().startsWith("ZS_") ? "processData_" : "processOrders_") + channel);
        process.setAccessible(true);
        process.invoke(service);
        // Processing answers arrive on the main looper later, so wait for the service to clear the
        // flag.
        idleUntil(() -> !busy.get());
    }

    /**
     * Lets a lambda that throws checked exceptions start a request with a given callback.
     */
    interface Call {
        void send(RequestCallBack callBack) throws Exception;
    }

    /** Sends one request and waits for its answer. */
    static String ask(Call call) throws Exception {
        // A one-slot array lets the anonymous callback hand back the answer; a failure's info
        // counts as an answer too, so the wait ends either way.
        String[] answer = {null};
        call.send(new RequestCallBack() {
            @Override
            public void success(String result) {
                answer[0] = result;
            }

            @Override
            public void failed(String info, IOException e) {
                answer[0] = info;
            }
        });
        idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    /** Logs in as a new account (uid 10001), as the login flow keeps it. */
    static void login(RequestManager manager) throws Exception {
        SdkServer.addAccount("tester", "abc123");
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName("tester");
        info.putpwWord(OutilTool.encryptByPublic("abc123"));
        // The first account on a fresh server gets uid 10001, which the flags checked in these
        // tests contain.
        JSONObject user = new JSONObject(ask(cb -> manager.loginRequst(new InitBeanmayi(), info, cb, true))).getJSONObject("info");
        LoginInfomayi.zhognshangUid = user.getString("uid");
        LoginInfomayi.zhognshangToken = user.getString("token");
    }

    /**
     * Copied into a HashMap, the type that createOrder and the dialog take.
     */
    private final HashMap<String, Object> payInfo = new HashMap<>(Map.of("money", "6", "payType", "23", "tradetype", "NATIVE",
            "payName", "23", "gooddescribe", "60钻石", "goodsNum", "1", "goodName", "钻石", "goodsId", "g1"));

    /** A QR order the server creates (unpaid). */
    private String serverOrder() throws Exception {
        // The answer's info.order is the server's order number.
        return new JSONObject(ask(cb -> manager.createOrder(payInfo, cb, true))).getJSONObject("info").getString("order");
    }

    /** A server order recorded for reporting as the QR pay dialog does at pay time. */
    private String payTimeOrder() throws Exception {
        String order = serverOrder();
        // Only the constructor runs; the dialog is never shown.
        new PayQRCODEDialog(app, "", order, "", null, payInfo, "2");
        return order;
    }

    static int sent(String flag, String order) {
        int n = 0;
        synchronized (SdkServer.adLogs) {
            for (Map<String, String> log : SdkServer.adLogs) {
                // Counts server logs with both this flag and this order, holding the lock the
                // server thread appends under.
                n += flag.equals(log.get("flag")) && order.equals(log.get("order")) ? 1 : 0;
            }
        }
        return n;
    }

    private static HashMap<String, Object> stored(List<HashMap<String, Object>> orders, String order) {
        // A missing list is treated as empty; orders match on their gameOrder.
        for (HashMap<String, Object> o : orders == null ? List.<HashMap<String, Object>>of() : orders) {
            if (order.equals(o.get("gameOrder"))) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void paidOrderIsReportedOnceByEachHelperThenRemovedWhileUnpaidStays() throws Exception {
        String paid = payTimeOrder();
        String unpaid = payTimeOrder();
        // Both orders are recorded, but only one is paid on the server.
        SdkServer.pay(paid);
        Service service = Robolectric.buildService(OrderPollingService_dalvovex.class).create().get();
        assertPollingStarted(service);

        // Three checks per channel, yet the paid order is reported once rather than once per
        // check.
        for (int i = 0; i < 3; i++) {
            tick(service, "tt");
            tick(service, "gdt");
        }
        assertEquals(1, sent("3ttpay10001", paid));
        assertEquals(1, sent("3gdtpay10001", paid));
        // After reporting, the tt entry for the paid order stays with status 2, while the unpaid
        // one keeps status 1 and its goods id.
        assertEquals("2", stored(OrderSpUtils.getOrderToList_tt(app), paid).get("status"));
        HashMap<String, Object> waiting = stored(OrderSpUtils.getOrderToList_tt(app), unpaid);
        assertEquals("1", waiting.get("status"));
        assertEquals("g1", waiting.get("goodsId"));
        assertEquals(0, sent("3ttpay10001", unpaid));

        // Eighteen more ticks, 21 per channel in all, take each order well past its seventh check.
        for (int i = 0; i < 18; i++) {
            tick(service, "tt");
            tick(service, "gdt");
        }
        // The extra checks send no second report for the paid order.
        assertEquals(1, sent("3ttpay10001", paid));
        assertEquals(1, sent("3gdtpay10001", paid));
        assertNull(OrderSpUtils.getOrderToList_gdt(app));
        // the seventh check drops an order, paid and reported or not
        assertNull(OrderSpUtils.getOrderToList_tt(app));
        assertEquals(0, sent("3ttpay10001", unpaid));
    }

    @Test
    public void orderPollingServiceStartsPollingReportsKuaishouOnceAndDropsDeletedOrders() throws Exception {
        String paid = serverOrder();
        // The last argument is the check count, 0 for a fresh order.
        OrderSpUtils.putOrderToList("ks", app, "10001", paid, "1", "6", "60钻石", "1", "钻石", "g1", "23", "0");
        // GONE is an order this fresh server never created, so a check answers that it is deleted.
        OrderSpUtils.putOrderToList("tt", app, "10001", "GONE", "1", "6", "60钻石", "1", "钻石", "g1", "23", "0");
        SdkServer.pay(paid);
        Service service = Robolectric.buildService(OrderPollingService.class).create().get();
        assertPollingStarted(service);

        // Four ks checks yield one report, and the stored entry is kept with status 4 and its
        // goods id.
        for (int i = 0; i < 4; i++) {
            tick(service, "ks");
        }
        assertEquals(1, sent("3kspay10001version=2", paid));
        assertEquals("4", stored(OrderSpUtils.getOrderToList_ks(app), paid).get("status"));
        assertEquals("g1", stored(OrderSpUtils.getOrderToList_ks(app), paid).get("goodsId"));
        // One tt tick drops the order the server calls deleted, leaving the list empty.
        tick(service, "tt");
        assertNull(OrderSpUtils.getOrderToList_tt(app));
    }

    @Test
    public void gdtPollingGoesOnAfterAnOrderWhoseCheckCountIsNotANumber() throws Exception {
        // A check count of x cannot be read as a number.
        OrderSpUtils.putOrderToList("gdt", app, "10001", serverOrder(), "1", "6", "60钻石", "1", "钻石", "g1", "23", "x");
        Service service = Robolectric.buildService(OrderPollingService_dalvovex.class).create().get();
        assertPollingStarted(service);
        tick(service, "gdt");
        // The busy flag is released all the same, so later ticks can still run.
        assertFalse(((AtomicBoolean) field(service, "gdt_isProcessing")).get());
    }

    /** A report kept for retry, as the helpers store them (the server answers 200 only to one with a flag). */
    private void retryLog(long time, String retries, String flag) throws Exception {
        // putOpt leaves the flag key out when flag is null.
        JSONObject data = new JSONObject().put("type", "purchase").put("time", time).putOpt("flag", flag);
        // Time and retry count are stored as strings next to the JSON body.
        TTRetryReportDataSpUtils.putReportDataToList("tt", app, data.toString(), String.valueOf(time), retries);
    }

    private List<HashMap<String, Object>> retryLogs() {
        return TTRetryReportDataSpUtils.getReportDataToList_tt(app);
    }

    @Test
    public void retryLogIsResentAndRemovedOn200AndDroppedAfterTenTriesOrAWeek() throws Exception {
        Service service = Robolectric.buildService(ZS_tongji_onlie_server.class).create().get();
        assertPollingStarted(service);
        // A minute old: recent enough to be resent.
        long minuteAgo = System.currentTimeMillis() - 60000;
        retryLog(minuteAgo, "1", "ok");
        tick(service, "tt");
        // A log with a flag is sent, answered with 200 and removed.
        assertEquals("ok", SdkServer.adLogs.get(0).get("flag"));
        assertNull(retryLogs());

        retryLog(minuteAgo, "9", null);
        // A log at retry count 9 without a flag is resent, gets no 200 and is written back with
        // count 10; the next tick drops it.
        tick(service, "tt");
        assertEquals("10", retryLogs().get(0).get("retry_count").toString());
        tick(service, "tt");
        assertNull(retryLogs());
        // Two logs have reached the server by now.
        assertEquals(2, SdkServer.adLogs.size());

        // a week-old log is dropped, not written back and resent
        retryLog(1000, "1", null);
        // A time 1000 ms after the epoch is far older than a week.
        tick(service, "tt");
        assertNull(retryLogs());
        retryLog(1000, "1", null);
        retryLog(4102444800000L, "1", "later");
        tick(service, "tt");
        // Only the entry flagged later survives, and the server's log count is still 2, so neither
        // entry was sent on this tick.
        assertEquals(1, retryLogs().size());
        assertEquals("later", retryLogs().get(0).get("flag"));
        assertEquals(2, SdkServer.adLogs.size());
    }

    @Test
    public void retrySchedulesStartWhenTheServiceIsCreatedOffline() throws Exception {
        // With no active network the service must still queue every channel's schedule.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertPollingStarted(Robolectric.buildService(ZS_tongji_onlie_server.class).create().get());
    }

    @Test
    public void onlineReportEachPeriodAndAntiAddictionAnswerOpensTheRealNameForm() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A listener proxy whose every method returns null, enough for init to run.
        ZSwanCore.getInstance().init(activity, "", (TgPlatFormListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TgPlatFormListener.class}, (proxy, method, args) -> null));
        // The service's static uid is set from the logged-in user.
        ZS_tongji_onlie_server.uid = LoginInfomayi.zhognshangUid;
        // A static flag the service reads; it is reset in finally so it does not leak into other
        // tests.
        ZsPlatform.is_service = true;
        ServiceController<ZS_tongji_onlie_server> controller = Robolectric.buildService(ZS_tongji_onlie_server.class).create();
        try {
            assertPollingStarted(controller.get());
            // Advancing the main looper's clock by one second triggers the first online report.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            idleUntil(() -> SdkServer.onlineReports.size() == 1);
            assertEquals("10001", SdkServer.onlineReports.get(0).get("uid"));
            // The first report's answer opens no real-name form.
            assertFalse(ShadowDialog.getLatestDialog() instanceof RealNamedDialog);
            // Five more minutes bring the second report, whose answer opens the RealNamedDialog.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
            idleUntil(() -> SdkServer.onlineReports.size() == 2 && ShadowDialog.getLatestDialog() instanceof RealNamedDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            // Exactly two reports so far: one per period.
            assertEquals(2, SdkServer.onlineReports.size());
        } finally {
            ZsPlatform.is_service = false;
            controller.destroy();
        }
    }
}
