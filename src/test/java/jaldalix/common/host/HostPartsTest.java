/*
 * Runs Robolectric tests on four host parts: class lookup through PluginService across the host
 * and registered plugins, the hints and exit behaviour of UpdateNoticeActivity, the fields
 * CrashUserData reports per crash type, and the DownloadInstance life cycle against a local HTTP
 * server. setUp initialises CommonCoreData and registers a fake app-log delegate, which the tested
 * code calls for common parameters and for events. The events it receives land in the events list,
 * which the assertions read. Zeus, PluginPackageRegistry, UpdateNoticeConfig and
 * DownloadSettingsHolder are process-wide, so a test that sets UpdateNoticeConfig clears it again
 * before it ends.
 */
package jaldalix.common.host;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static osdk.com.ss.android.socialbase.downloader.model.DownloadInfo.*;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Process;
import android.widget.TextView;

import com.apm.insight.CrashType;
import com.bytedance.applog.Level;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService;
import com.bytedance.ttgame.tob.common.host.delegate.api.IAppLogDelegate;
import com.bytedance.ttgame.tob.common.host.framework.util.DeviceInfoUtils;
import com.bytedance.ttgame.tob.common.host.main.plugin.PluginService;
import com.bytedance.ttgame.tob.common.host.main.plugin.update.UpdateNoticeActivity;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.hnyl.bzzwy.R;
import com.sun.net.httpserver.HttpServer;
import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.plugin.Plugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import osdk.com.ss.android.socialbase.appdownloader.AppTaskBuilder;

@RunWith(RobolectricTestRunner.class)
public class HostPartsTest {

    /**
     * The fake delegate appends each onEventV3 call here as "event params". JUnit makes a new test
     * instance per method, so the list starts empty in every test.
     */
    private final List<String> events = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The crash test expects sdkVersion "1.1.30", and it takes that value from this init.
        CommonCoreData.getInstance().init(app, "1.1.30", 789, true);
        // The delegate's channel value "offical" (spelled as it stands) is what CrashUserData is
        // expected to report as channel.
        ServiceManager.registerService(HostService.class, () -> new IAppLogDelegate() {
            @Override
            public void putCommonParams(Context context, Map<String, String> params, boolean force, Level level) {
                params.put("channel", "offical");
                params.put("version_name", "1.1.30");
            }

            @Override
            public void onEventV3(String event, JSONObject params) {
                events.add(event + " " + params);
            }
        });
    }

    /**
     * The null parent keeps the loader from delegating anywhere: it knows exactly two names and
     * throws for the rest. A test can therefore tell which loader answered from the class it
     * returns.
     */
    private static ClassLoader loader(String name, Class<?> answer, String name2, Class<?> answer2) {
        return new ClassLoader(null) {
            @Override
            protected Class<?> loadClass(String n, boolean resolve) throws ClassNotFoundException {
                if (n.equals(name)) return answer;
                if (n.equals(name2)) return answer2;
                throw new ClassNotFoundException(n);
            }
        };
    }

    @Test
    public void pluginServiceTriesHostThenPluginsInOrder() {
        Zeus.init();
        // Plugin a maps java.lang.String to Long, so a String.class result proves the host loader
        // was asked first.
        Zeus.addPlugin(new Plugin("test.plugin.a", loader("p.Entry", Integer.class, "java.lang.String", Long.class)));
        Zeus.addPlugin(new Plugin("test.plugin.b", loader("p.Entry", Short.class, "p.OnlyB", Byte.class)));
        PluginPackageRegistry.getInstance().register("test.plugin.a");
        PluginPackageRegistry.getInstance().register("test.plugin.b");
        PluginService service = new PluginService();

        assertSame(String.class, service.loadClass("java.lang.String"));
        assertSame(Integer.class, service.loadClass("p.Entry"));
        assertSame(Byte.class, service.loadClass("p.OnlyB"));
        // A name that no loader knows yields null rather than an exception.
        assertNull(service.loadClass("p.Missing"));
        assertSame(Integer.class, service.loadClass("p.Entry", "test.plugin.a"));
        assertNull(service.loadClass("p.Entry", "test.plugin.unknown"));
        assertTrue(service.isLoadedPlugin("test.plugin.b"));
        assertFalse(service.isLoadedPlugin("test.plugin.unknown"));
    }

    private static String text(UpdateNoticeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void updateNoticeHintRuleLogAndBack() {
        // The test expects the second and third comma fields as the two hints and ignores the
        // fourth. The logged notice_content joins the two hints with a comma.
        UpdateNoticeConfig.setConfig(new UpdateNoticeConfig("7,新版本,请更新,多余"));
        UpdateNoticeActivity activity = Robolectric.buildActivity(UpdateNoticeActivity.class).setup().get();
        assertEquals("新版本", text(activity, R.id.tv_update_hints_one));
        assertEquals("请更新", text(activity, R.id.tv_update_hints_two));
        assertEquals("enforce_update_window_show {\"notice_content\":\"新版本,请更新\"}", events.get(0));

        // Back is swallowed: the activity keeps running and the process is not killed. Only the
        // exit button kills the process, which ShadowProcess records instead of doing.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        activity.findViewById(R.id.btn_exit).performClick();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // With a single hint field, both views fall back to their string resources.
        UpdateNoticeConfig.setConfig(new UpdateNoticeConfig("7,只有一段"));
        activity = Robolectric.buildActivity(UpdateNoticeActivity.class).setup().get();
        assertEquals(app.getString(R.string.union_update_update_text_one), text(activity, R.id.tv_update_hints_one));
        assertEquals(app.getString(R.string.union_update_update_text_two), text(activity, R.id.tv_update_hints_two));
        // Clearing the static config keeps it from leaking into other tests.
        UpdateNoticeConfig.setConfig(null);
    }

    @Test
    public void crashUserDataRefreshesByTypeAndTakesPluginVersions() {
        CrashUserData crashUserData = new CrashUserData();
        Map<String, String> data = crashUserData.getUserData(CrashType.ANR);
        // An ANR report carries no threadCount, fdCount or vmSize.
        assertFalse(data.containsKey("threadCount"));
        assertEquals("offical", data.get("channel"));
        assertEquals("1.1.30", data.get("sdkVersion"));

        // The same map instance is refilled on each call, so data sees the NATIVE fields added
        // here.
        assertSame(data, crashUserData.getUserData(CrashType.NATIVE));
        assertTrue(Integer.parseInt(data.get("threadCount")) > 0);
        assertTrue(Integer.parseInt(data.get("fdCount")) > 0);
        assertTrue(Long.parseLong(data.get("vmSize")) > 0);

        // Plugin versions are stored as strings. The key root collides with a device field.
        crashUserData.addPluginVersions(Map.of("com.plugin.pay", 12, "root", 3));
        assertEquals("12", data.get("com.plugin.pay"));
        assertEquals("3", data.get("root"));
        crashUserData.getUserData(CrashType.ANR);
        // The next refill overwrites the plugin's root entry with the rooted flag, so device
        // fields win on a name clash.
        assertEquals(String.valueOf(DeviceInfoUtils.isRooted()), data.get("root"));

        // After re-init with 1.2.0-alpha, the expected channel is local_test instead of the
        // delegate's value, and version_name follows the new init.
        CommonCoreData.getInstance().init(app, "1.2.0-alpha", 790, true);
        data = new CrashUserData().getUserData(CrashType.ANR);
        assertEquals("local_test", data.get("channel"));
        assertEquals("1.2.0-alpha", data.get("version_name"));
    }

    /**
     * Polls every 5 ms for up to 10 s, then asserts, so a timeout fails with the last status seen.
     */
    private static void await(DownloadInstance download, int status) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (download.getStatus() != status && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(status, download.getStatus());
    }

    @Test
    public void downloadInstanceStartPauseResumeCancel() throws Exception {
        byte[] body = new byte[64 * 1024];
        // The cast wraps every 256 bytes, so a misplaced range shows up in the byte comparison.
        for (int i = 0; i < body.length; i++) body[i] = (byte) i;
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/g.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Strips the non-digits from a header such as "bytes=8192-", giving 8192. The server
            // then answers 206 with the remaining 57344 bytes.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                // The server sends 4096-byte chunks with a 30 ms pause after each, so the full 16
                // chunks take about half a second. That leaves time to pause mid-transfer.
                for (int at = from; at < body.length; at += 4096) {
                    out.write(body, at, Math.min(4096, body.length - at));
                    out.flush();
                    Thread.sleep(30);
                }
            } catch (Exception ignored) {
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/g.apk";
            File file = new File(app.getCacheDir(), "g.apk");
            DownloadInstance download = new DownloadInstance(app, url, file.getPath());
            // Before start there is nothing to advance, so no download record exists yet.
            download.nextStatus();
            assertNull(download.getDownloadInfo());

            DownloadSettingsHolder.getInstance().setCloudSettings("{\"thread_count\":3,\"retry_delay\":2}");
            AppTaskBuilder builder = download.getBaseAppTaskBuilder();
            builder.getDownloadSetting().put("thread_count", 1);
            assertEquals(download.getDownloadId(), download.start(builder));
            assertEquals(file.getPath(), builder.getSavePath());
            assertEquals(3, builder.getDownloadSetting().getInt("thread_count"));
            assertEquals(2, builder.getDownloadSetting().getInt("retry_delay"));

            NotificationManager notifications = app.getSystemService(NotificationManager.class);
            await(download, STATUS_DOWNLOADING);
            download.pause(true, true);
            assertEquals(STATUS_PAUSED, download.getStatus());
            assertTrue(download.canResume());
            // A paused transfer leaves a partial file and shows no notification.
            assertTrue(file.length() < body.length);
            assertEquals(0, shadowOf(notifications).size());
            download.resume();
            await(download, STATUS_SUCCESSFUL);
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
            // Success shows exactly one notification.
            assertEquals(1, shadowOf(notifications).size());
            download.pause(true);
            // Pausing a finished download removes its notification only once main-looper tasks up
            // to 2 s ahead have run.
            ShadowLooper.idleMainLooper(2000, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(0, shadowOf(notifications).size());

            // with no record left, resume starts the last task again
            download.clearDownloadData(true);
            assertNull(download.getDownloadInfo());
            assertFalse(file.exists());
            download.resume();
            await(download, STATUS_DOWNLOADING);
            // Cancel deletes the partial file and rules out resume. nextStatus still restarts the
            // task, and the restarted task completes.
            download.cancel(true);
            assertEquals(STATUS_CANCELED, download.getStatus());
            assertFalse(download.canResume());
            assertFalse(file.exists());
            download.nextStatus();
            await(download, STATUS_SUCCESSFUL);
            assertArrayEquals(body, Files.readAllBytes(file.toPath()));
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
