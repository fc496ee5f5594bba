package com.hnyl.bzzwy;

import android.net.Uri;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.server.SdkServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The start: runs the app under Robolectric and reads commands from standard input until its end
 * (README "Run it"). Robolectric only runs inside a test runner, so main runs one through JUnitCore.
 */
public class Launcher {

    public static void main(String[] args) {
        org.junit.runner.Result result = new JUnitCore().run(Session.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.out.flush();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Session {
        @Test
        public void run() throws Exception {
            // The SDK's server on the port of the config file's server address
            String url = OutilTool.readPropertites(RuntimeEnvironment.getApplication(), OutilString.CONFIG_FILE)
                    .getProperty("server_url", "").trim();
            OutilString.setServerUrl(SdkServer.start(Uri.parse(url).getPort()));
            System.out.println("server started " + SdkServer.address());
            Host host = new Host(System.out);
            host.start();
            host.run(new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8)));
        }
    }
}
