/*
 * Runs several host SDK parts once each in a single Robolectric test, printing what they produce
 * instead of asserting on it. The test first initialises common core data and registers a log
 * delegate as the HostService. It then loads classes through PluginService, shows the update
 * notice activity, and reads crash user data. Finally it downloads a file from a local server and
 * prints the fragment activity class. main runs the class through JUnitCore and turns the outcome
 * into the process exit code.
 */
package jaldalix.common.host;

import android.app.Application;
import android.widget.TextView;

import com.apm.insight.CrashType;
import com.bytedance.ttgame.tob.common.host.base.impl.core.CommonCoreData;
import com.bytedance.ttgame.tob.common.host.delegate.api.HostService;
import com.bytedance.ttgame.tob.common.host.delegate.api.IAppLogDelegate;
import com.bytedance.ttgame.tob.common.host.main.plugin.PluginService;
import com.bytedance.ttgame.tob.common.host.main.plugin.update.UpdateNoticeActivity;
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager;
import com.hnyl.bzzwy.R;
import com.sun.net.httpserver.HttpServer;
import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.plugin.Plugin;
import com.volcengine.zeus.transform.HostPartUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Map;

import osdk.com.ss.android.socialbase.downloader.model.DownloadInfo;

/**
 * The game host SDK's part, done once each under Robolectric: mvn -B -q test-compile exec:exec@host
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    /**
     * Prints each failure's stack trace and exits with 1 if any test failed, so the build step
     * that runs it fails too.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(HostExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void hostPart() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CommonCoreData.getInstance().init(app, "1.1.30", 789, true);
        // The delegate adds channel and version_name to the common parameters and prints every
        // event with its parameters, so any event logged through it shows up in the output.
        ServiceManager.registerService(HostService.class, () -> new IAppLogDelegate() {
            @Override
            public void putCommonParams(android.content.Context c, Map<String, String> params, boolean force, com.bytedance.applog.Level level) {
                params.put("channel", "offical");
                params.put("version_name", "1.1.30");
            }

            @Override
            public void onEventV3(String event, JSONObject params) {
                System.out.println("log " + event + " " + params);
            }
        });

        // PluginService: a class of the host, then one that neither the host nor the plugin has
        Zeus.init();
        // The plugin's class loader has no URLs and no parent, so it finds only the platform's
        // bootstrap classes; the second loadClass below therefore asks for a class that neither
        // host nor plugin has.
        Zeus.addPlugin(new Plugin("com.example.plugin", new URLClassLoader(new URL[0], null)));
        PluginPackageRegistry.getInstance().register("com.example.plugin");
        PluginService pluginService = new PluginService();
        System.out.println("loadClass HostPartUtils -> " + pluginService.loadClass("com.volcengine.zeus.transform.HostPartUtils"));
        System.out.println("loadClass com.example.plugin.Entry -> " + pluginService.loadClass("com.example.plugin.Entry"));

        // UpdateNoticeActivity with a hint from the config
        UpdateNoticeConfig.setConfig(new UpdateNoticeConfig("1,发现新版本 1.1.31,请更新后继续游戏"));
        // setup drives the activity through creation and resume, so the two hint views already
        // show text taken from the config set above.
        UpdateNoticeActivity notice = Robolectric.buildActivity(UpdateNoticeActivity.class).setup().get();
        System.out.println("notice: " + ((TextView) notice.findViewById(R.id.tv_update_hints_one)).getText()
                + " / " + ((TextView) notice.findViewById(R.id.tv_update_hints_two)).getText());

        // Prints the user data given for a Java crash.
        System.out.println("crash user data: " + new CrashUserData().getUserData(CrashType.JAVA));

        // DownloadInstance: a file served here on 127.0.0.1
        byte[] body = new byte[200_000];
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
            File saved = new File(app.getCacheDir(), "game.apk");
            // Set before the instance is created, this setting asks for two segments.
            DownloadSettingsHolder.getInstance().setCloudSettings("{\"segment_count\":2}");
            DownloadInstance download = new DownloadInstance(app, url, saved.getPath());
            // start returns the task id; the download runs on other threads, so the test polls.
            int id = download.start(download.getBaseAppTaskBuilder());
            // Polls every 20 ms until success or failure, giving up after ten seconds; the status
            // is printed either way, so a timeout shows as a status other than 4.
            long end = System.currentTimeMillis() + 10_000;
            while (download.getStatus() != DownloadInfo.STATUS_SUCCESSFUL && download.getStatus() != DownloadInfo.STATUS_FAILED
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            System.out.println("download " + id + " status " + download.getStatus() + " (4 = successful), "
                    + saved.length() + " bytes at " + saved);
        } finally {
            // Stopped in finally, so a failed or timed-out download still releases the port.
            server.stop(0);
        }

        // Prints which class HostPartUtils reports as the fragment activity class.
        System.out.println("fragment activity class: " + HostPartUtils.getFragmentActivityClass());
    }
}
