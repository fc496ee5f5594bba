/*
 * Checks what the SDK reports around the account flow: messages it logs under helper tags during
 * init, registration and login, the entries SdkServer collects in its ad and online report lists,
 * which services it starts and stops, and the exit callback. Setup matches the account tests: a
 * fresh SdkServer, an initialized ZSwanCore, and a logout afterwards. Helper calls are observed
 * through ShadowLog, so each check reads the text logged under one tag.
 */
package com.lanvadex.msdk;

import static com.lanvadex.core.RequestManagerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.means.OrderPollingService;
import com.lanvadex.means.OrderPollingService_dalvovex;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.ZS_tongji_onlie_server;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.server.SdkServer;
import com.zalbetro.floatview.FloatView;
import com.zalbetro.floatview.FloatViewService;
import com.zalbetro.login.RegisterSucceedDialog;
import com.zalbetro.realname.RealNamedDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ReportCoreTest {

    private Activity activity;
    /**
     * Only login and exit callbacks are recorded, each as "what code".
     */
    private final List<String> calls = new ArrayList<>();

    private final TgPlatFormListener listener = new TgPlatFormListener() {
        public void InitCallback(int code, Bundle b) { }
        public void LoginCallback(int code, Bundle b) { calls.add("login " + code); }
        public void payCallback(int code, Bundle b) { }
        public void ChangeAccountCallback(int code, Bundle b) { }
        public void ExitCallback(int code, Bundle b) { calls.add("exit " + code); }
        public void LoginOutCallback(int code, Bundle b) { }
    };

    @Before
    public void setUp() throws Exception {
        OutilString.setServerUrl(SdkServer.start(0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZSwanCore.getInstance().init(activity, "", listener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
        ZSwanCore.getInstance().zhuxiao(activity);
    }

    /** What a stand-in SDK logged under its tag, one entry a line. */
    private static String logs(String tag) {
        // A newline follows every message, so a check can match two calls in order as one
        // substring.
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    private void type(String id, String value) {
        Dialog top = ShadowDialog.getLatestDialog();
        ((TextView) top.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()))).setText(value);
    }

    private void click(String id) {
        Dialog top = ShadowDialog.getLatestDialog();
        top.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
        // Lets anything the click posted run before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initRegistrationAndLoginReportThroughTheHelpersAndStartTheServices() throws Exception {
        // Init alone already reaches all four of these tags.
        assertTrue(logs("BDConvert").startsWith("init"));
        assertTrue(logs("GDTAction").contains("start"));
        assertTrue(logs("TurboAgent").startsWith("init"));
        assertTrue(logs("GravityEngineSDK").contains("initialize"));

        ZSwanCore.getInstance().login(activity);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof RegisterSucceedDialog);
        click("btn_register_succeed_enter_game");
        assertTrue(ShadowDialog.getLatestDialog() instanceof RealNamedDialog);
        type("et_realname", "张三");
        type("et_card", "110101200001011234");
        click("btn_submit");
        // Waits for both the callback and two ad entries, because the ad list is checked right
        // after.
        idleUntil(() -> !calls.isEmpty() && SdkServer.adLogs.size() >= 2);
        assertEquals("login 1", calls.get(0));
        // Registration reaches the server's ad log twice, both entries with type "register".
        assertEquals(2, SdkServer.adLogs.size());
        assertEquals("register", SdkServer.adLogs.get(0).get("type"));
        assertEquals("register", SdkServer.adLogs.get(1).get("type"));
        assertTrue(logs("ConvertReportHelper").contains("register"));
        assertTrue(logs("ActionUtils").contains("register") && logs("ActionUtils").contains("login"));
        assertTrue(logs("TurboAgent").contains("appActive"));
        assertTrue(logs("GravityEngineSDK").contains("register"));
        // The new account's uid is appended to the user's UID list under this tag.
        assertTrue(logs("GravityEngineSDK").contains("user_uniqAppend {\"UID\":[\"10001\"]}"));
        assertTrue(logs("GravityEngineSDK").contains("$AppLogin"));

        // After login the statistics service holds the uid in its static fields.
        assertEquals("10001", ZS_tongji_onlie_server.uid);
        assertEquals("10001", ZS_tongji_onlie_server.kpid);
        assertFalse(ZsPlatform.is_service);
        // getNextStartedService hands out started services one at a time in start order: the
        // online-statistics service first, then the order-polling one.
        assertEquals(ZS_tongji_onlie_server.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
        assertEquals(OrderPollingService_dalvovex.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());

        ZSwanCore.getInstance().onResume();
        ZSwanCore.getInstance().onPause();
        // onResume and onPause each log one page event naming the activity class, next to each
        // other in the log.
        assertTrue(logs("TurboAgent").contains("pageResume android.app.Activity\npagePause android.app.Activity"));
    }

    @Test
    public void roleInfoGoesToTheServerAndByTypeToTheHelpers() throws Exception {
        HashMap<String, Object> role = new HashMap<>(Map.of("serverId", "s1", "serverName", "一区", "roleid", "r1",
                "rolename", "勇者", "roleLevel", "12"));
        // The same role data goes out with three different event types.
        ZSwanCore.getInstance().sendInfoAboutGame("enterServer", role);
        ZSwanCore.getInstance().sendInfoAboutGame("createRole", role);
        ZSwanCore.getInstance().sendInfoAboutGame("levelUp", role);
        // Every event type reaches the server's online reports, three in all.
        idleUntil(() -> SdkServer.onlineReports.size() == 3);
        Map<String, String> sent = SdkServer.onlineReports.get(0);
        // The server receives the role fields under other names: rolename as role, roleid as
        // roleId, serverId as areaId and serverName as server.
        assertEquals("勇者 r1 12 s1 一区", sent.get("role") + " " + sent.get("roleId") + " " + sent.get("roleLevel")
                + " " + sent.get("areaId") + " " + sent.get("server"));
        assertEquals("r1", ZS_tongji_onlie_server.roleId);
        // Only createRole and levelUp reach the ActionUtils tag; enterServer logs nothing there.
        assertEquals("createRole 勇者\nupdateLevel 12\n", logs("ActionUtils"));
        assertTrue(logs("GravityEngineSDK").contains("track $CreateRole {\"$role_id\":\"r1\",\"$role_name\":\"勇者\",\"$roles_sum\":1}"));
        assertTrue(logs("GravityEngineSDK").contains("\"$user_level\":12"));
    }

    private FloatView floatView() {
        // Searches the views the shadow window manager holds for the activity; null means the
        // floating button is not attached.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof FloatView) {
                return (FloatView) view;
            }
        }
        return null;
    }

    @Test
    public void exitAnswersTheGameAndReleaseStopsTheServicesAndRemovesTheButton() {
        // Exit answers the game at once with code 1.
        ZSwanCore.getInstance().exitGame(activity);
        assertEquals(List.of("exit 1"), calls);
        // Any bind to FloatViewService now receives the binder of a created service, so
        // showFloatcent can attach its button.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(new ComponentName(activity, FloatViewService.class),
                Robolectric.buildService(FloatViewService.class).create().get().onBind(new Intent()));
        // showFloatcent runs with a non-empty static token, as after a login.
        LoginInfomayi.zhognshangToken = "token";
        ZSwanCore.getInstance().showFloatcent();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(floatView().isShown());

        // Release removes the button from the window and stops three services, in the order
        // asserted below.
        ZSwanCore.getInstance().tgreleaseResource(activity);
        assertNull(floatView());
        List<String> stopped = new ArrayList<>();
        // Drains the stopped-service queue, which yields null once empty.
        for (Intent i; (i = shadowOf(activity.getApplication()).getNextStoppedService()) != null; ) {
            stopped.add(i.getComponent().getClassName());
        }
        assertEquals(List.of(ZS_tongji_onlie_server.class.getName(), OrderPollingService_dalvovex.class.getName(),
                OrderPollingService.class.getName()), stopped);
    }
}
