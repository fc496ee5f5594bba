package com.lanvadex.means;

import static com.lanvadex.core.RequestManagerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;

import com.kuaishou.KuaiShouUtil;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.server.SdkServer;
import com.zalbetro.util.OrderSpUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReportServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        OutilString.setServerUrl(SdkServer.start(0));
        LoginInfomayi.zhognshangUid = "10001";
        new KuaiShouUtil(app); // its singleton keeps the config in a static field: read it afresh
    }

    @After
    public void stopServer() {
        SdkServer.stop();
    }

    static Object field(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Each channel's schedule is set up by onCreate; stops them so the test runs the ticks itself. */
    static void assertPollingStarted(Class<?> c) throws Exception {
        for (String channel : new String[]{"tt", "gdt", "ks"}) {
            assertEquals(channel, 1, ((ExecutorService) field(c, "scheduledExecutorService_" + channel)).shutdownNow().size());
        }
    }

    /** One scheduled run of a channel: takes the busy flag, processes, waits until the flag is released. */
    static void tick(Service service, String channel) throws Exception {
        AtomicBoolean busy = (AtomicBoolean) field(service.getClass(), channel + "_isProcessing");
        assertTrue(busy.compareAndSet(false, true));
        Method process = service.getClass().getDeclaredMethod((service.getClass().getSimpleName().startsWith("ZS_") ? "processData_" : "processOrders_") + channel);
        process.setAccessible(true);
        process.invoke(service);
        idleUntil(() -> !busy.get());
    }

    /** An unpaid order on the server, as the pay flow creates it. */
    static void serverOrder(String order) throws Exception {
        Class<?> type = Class.forName("com.lanvadex.server.SdkServer$Order");
        Constructor<?> make = type.getDeclaredConstructor();
        make.setAccessible(true);
        Object o = make.newInstance();
        Field id = type.getDeclaredField("order");
        id.setAccessible(true);
        id.set(o, order);
        @SuppressWarnings("unchecked") Map<String, Object> orders = (Map<String, Object>) field(SdkServer.class, "orders");
        orders.put(order, o);
    }

    /** Records an order as the QR pay dialog does at pay time. */
    private void recordAtPayTime(String type, String order) {
        OrderSpUtils.putOrderToList(type, app, "10001", order, "1", "6", "60钻石", "1", "钻石", "g1", "23", "0");
    }

    static int sent(String flag, String order) {
        int n = 0;
        synchronized (SdkServer.adLogs) {
            for (Map<String, String> log : SdkServer.adLogs) {
                n += flag.equals(log.get("flag")) && order.equals(log.get("order")) ? 1 : 0;
            }
        }
        return n;
    }

    private static HashMap<String, Object> stored(List<HashMap<String, Object>> orders, String order) {
        for (HashMap<String, Object> o : orders == null ? List.<HashMap<String, Object>>of() : orders) {
            if (order.equals(o.get("gameOrder"))) {
                return o;
            }
        }
        return null;
    }

    @Test
    public void paidOrderIsReportedOnceByEachHelperThenRemovedWhileUnpaidStays() throws Exception {
        serverOrder("Q1");
        serverOrder("Q2");
        recordAtPayTime("tt", "Q1");
        recordAtPayTime("gdt", "Q1");
        recordAtPayTime("tt", "Q2");
        SdkServer.pay("Q1");
        Service service = Robolectric.buildService(OrderPollingService_dalvovex.class).create().get();
        assertPollingStarted(OrderPollingService_dalvovex.class);

        for (int i = 0; i < 3; i++) {
            tick(service, "tt");
            tick(service, "gdt");
        }
        assertEquals(1, sent("3ttpay10001", "Q1"));
        assertEquals(1, sent("3gdtpay10001", "Q1"));
        assertEquals("2", stored(OrderSpUtils.getOrderToList_tt(app), "Q1").get("status"));
        HashMap<String, Object> unpaid = stored(OrderSpUtils.getOrderToList_tt(app), "Q2");
        assertEquals("1", unpaid.get("status"));
        assertEquals(0, sent("3ttpay10001", "Q2"));

        for (int i = 0; i < 18; i++) {
            tick(service, "tt");
            tick(service, "gdt");
        }
        assertEquals(1, sent("3ttpay10001", "Q1"));
        assertEquals(1, sent("3gdtpay10001", "Q1"));
        assertNull(OrderSpUtils.getOrderToList_gdt(app));
        // the seventh check drops an order, paid and reported or not
        assertNull(OrderSpUtils.getOrderToList_tt(app));
        assertEquals(0, sent("3ttpay10001", "Q2"));
    }

    @Test
    public void orderPollingServiceStartsPollingReportsKuaishouOnceAndDropsDeletedOrders() throws Exception {
        serverOrder("K1");
        recordAtPayTime("ks", "K1");
        recordAtPayTime("tt", "GONE");
        SdkServer.pay("K1");
        Service service = Robolectric.buildService(OrderPollingService.class).create().get();
        assertPollingStarted(OrderPollingService.class);

        for (int i = 0; i < 4; i++) {
            tick(service, "ks");
        }
        assertEquals(1, sent("3kspay10001version=2", "K1"));
        assertEquals("4", stored(OrderSpUtils.getOrderToList_ks(app), "K1").get("status"));
        tick(service, "tt");
        assertNull(OrderSpUtils.getOrderToList_tt(app));
    }
}
