/*
 * Exercises RequestManager against the in-process SdkServer. Each test starts the server on a free
 * port, points OutilString at it, sends requests through one shared callback and reads the answers
 * that callback collects in order. The callback also records whether each answer came on the main
 * looper, so the tests show that results computed on a background thread are handed back to main.
 * idleUntil is public and static because the report tests in other classes reuse it to wait for
 * asynchronous work.
 */
package com.lanvadex.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.server.SdkServer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestManagerTest {

    /** Runs the main looper until done (requests answer on a background thread, then post to main). */
    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Ten seconds by default; on timeout it returns quietly and the caller's next assertion
        // fails instead.
        idleUntil(done, 10000);
    }

    public static void idleUntil(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets the background request thread make progress between idles.
            Thread.sleep(5);
        }
        // One last idle runs anything posted after the final check, such as work queued by the
        // callback that just completed.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Answers in arrival order; next() relies on that order to pick the newest one.
     */
    private final List<String> answers = new ArrayList<>();
    private final RequestManager manager = new RequestManager(RuntimeEnvironment.getApplication());
    private final RequestCallBack callBack = new RequestCallBack() {
        @Override
        public void success(String result) {
            // An answer delivered off the main looper gets a prefix, so the JSON parsing in next()
            // or an exact string comparison fails on it.
            answers.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ") + result);
        }

        @Override
        public void failed(String info, IOException e) {
            answers.add((Looper.myLooper() == Looper.getMainLooper() ? "" : "off-main ") + "failed " + info);
        }
    };

    private JSONObject next() throws Exception {
        // n is the 1-based number of the answer being awaited, e.g. 1 for the first login and 5
        // for the ad log.
        int n = answers.size() + 1;
        idleUntil(() -> answers.size() >= n);
        return new JSONObject(answers.get(n - 1));
    }

    @After
    public void stopServer() {
        // SdkServer is static, so each test stops it before the next one starts its own.
        SdkServer.stop();
    }

    @Test
    public void requestsRoundTripThroughTheServer() throws Exception {
        OutilString.setServerUrl(SdkServer.start(0));
        SdkServer.addAccount("tester", "abc123");
        InitBeanmayi bean = new InitBeanmayi();
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName("tester");
        info.putpwWord(OutilTool.encryptByPublic("abc123"));
        manager.loginRequst(bean, info, callBack, true);
        JSONObject login = next();
        assertTrue(login.getBoolean("status"));
        JSONObject user = login.getJSONObject("info");
        // The first account added to a fresh server gets uid 10001 and is not yet real-name
        // verified (is_auth 0).
        assertEquals("10001", user.getString("uid"));
        assertEquals(0, user.getInt("is_auth"));

        // The ID built here carries a birth date ten years back from today, so the answer marks
        // the holder as not adult, with allow_time equal to SdkServer.MINOR_SECONDS.
        manager.getRealNameResult("10001", user.getString("token"), "张三", "110101" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "123X", bean, callBack, true);
        JSONObject minor = next();
        assertTrue(minor.getBoolean("status"));
        assertEquals(0, minor.getJSONObject("info").getInt("is_adult"));
        assertEquals(SdkServer.MINOR_SECONDS, minor.getJSONObject("info").getInt("allow_time"));
        // A different fixed ID sent with the same token is refused with status false.
        manager.getRealNameResult("10001", user.getString("token"), "张三", "110101199002301234", bean, callBack, true);
        assertFalse(next().getBoolean("status"));
        // A token that is not the one the login handed out is refused as well.
        manager.getRealNameResult("10001", "other", "张三", "110101199001011234", bean, callBack, true);
        assertFalse(next().getBoolean("status"));

        HashMap<String, Object> log = new HashMap<>();
        log.put("type", "register");
        log.put("flag", "ttr1");
        log.put("time", 1234567890123L);
        manager.saveGuangGaoActionLog(log, callBack, false);
        // The ad log gives the fifth answer, and its raw body is plain 200 rather than JSON, so it
        // is read directly instead of through next().
        idleUntil(() -> answers.size() == 5);
        assertEquals("200", answers.get(4));
        // The long time reaches the server's log as its full decimal digits, with no loss and no
        // exponent.
        assertEquals("1234567890123", SdkServer.adLogs.get(0).get("time"));

        manager.checkOrderStatus("unknown", false, callBack, false);
        // An order number the server does not know is reported as deleted (is_del true).
        assertTrue(next().getBoolean("is_del"));

        info.putpwWord(OutilTool.encryptByPublic("wrong1"));
        // Same account, but with a password encrypted from a different string: the server answers
        // with its bad-credentials text in info.
        manager.loginRequst(bean, info, callBack, true);
        assertEquals("账号或密码错误", next().getString("info"));
    }

    @Test
    public void withoutServerTheFailureArrivesOnTheMainThread() throws Exception {
        // Starting and at once stopping the server leaves a URL whose port no longer listens, so
        // the request fails.
        OutilString.setServerUrl(SdkServer.start(0));
        SdkServer.stop();
        manager.getFloatKefuInfo("all", callBack, true);
        idleUntil(() -> !answers.isEmpty());
        // There is no off-main prefix, so the failure callback also ran on the main looper,
        // carrying the manager's network-failure text.
        assertEquals("failed 网络请求失败", answers.get(0));
    }
}
