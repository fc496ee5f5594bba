/*
 * Exercises the Unity-side helpers under Robolectric: the proxy check, the permission and
 * notification helpers, the tool helper and the one-shot Bytedance SDK start. Permission and
 * notification results reach Unity as strings in UnityPlayer.messages, so that list is cleared
 * before an exact sequence is asserted. The tests change process-wide state as well: the proxy
 * system properties, UnityPlayer.currentActivity, the shadow process id and a private static flag
 * set by reflection. The proxy properties are cleared in a finally block, so a failing assertion
 * cannot leave later tests running behind a proxy.
 */
package com.unity3d.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.*;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.os.Looper;
import android.provider.Settings;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void securityGuardStopsAProxiedApp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Start from no proxy at all, so the first check sees a clean environment.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        try {
            assertFalse(SecurityGuard.check(activity, true));
            // A host with a non-numeric port is still reported as no proxy, and no warning dialog
            // appears.
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", "x");
            assertFalse(SecurityGuard.check(activity, true));
            assertNull(ShadowDialog.getLatestDialog());
            System.setProperty("http.proxyPort", "8888");
            // With a numeric port the check reports a proxy whether its second argument is false
            // or true.
            assertTrue(SecurityGuard.check(activity, false));
            assertTrue(SecurityGuard.check(activity, true));
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        // The warning cannot be cancelled, so its positive button is the way out; the main looper
        // is drained before isFinishing is read, so any work the click posts has run.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(activity.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionHelpersTellUnity() {
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The shadow application's permission table drives both helpers, first denying and then
        // granting RECORD_AUDIO and POST_NOTIFICATIONS.
        shadowOf(app).denyPermissions(RECORD_AUDIO, POST_NOTIFICATIONS);
        assertFalse(PermissionHelper.isMicroPermission(activity));
        assertFalse(ToolHelper.hasNotificationPermission());
        shadowOf(app).grantPermissions(RECORD_AUDIO, POST_NOTIFICATIONS);
        assertTrue(PermissionHelper.isMicroPermission(activity));
        assertTrue(ToolHelper.hasNotificationPermission());
        // Turning notifications off in the notification manager makes isNotifyPermission false,
        // even with POST_NOTIFICATIONS granted.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        assertFalse(PermissionHelper.isNotifyPermission(activity));

        UnityPlayer.messages.clear();
        PermissionHelper.OnMicroPhonePermissionState(null, true);
        PermissionHelper.OnWriteStoragePermissionState(null, false);
        // Request code 1001 with a grant sends Accept, while the same grant under request code 100
        // adds nothing to the list.
        NotificationPermissionHelper.handlePermissionResult(activity, 1001, new int[]{PERMISSION_GRANTED});
        NotificationPermissionHelper.handlePermissionResult(activity, 100, new int[]{PERMISSION_GRANTED});
        // denied for good (no rationale left): refuse; denied once more with a rationale: nothing
        NotificationPermissionHelper.handlePermissionResult(activity, 1001, new int[0]);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(POST_NOTIFICATIONS, true);
        NotificationPermissionHelper.handlePermissionResult(activity, 1001, new int[]{PERMISSION_DENIED});
        // Worked order: true gives microphone 1, false gives storage 0, then one Accept and one
        // Refuse; the denial that comes with a rationale adds no fifth entry.
        assertEquals(Arrays.asList("NativeBridge OnSetMicroPhonePermission 1", "NativeBridge OnWriteStoragePermissionState 0",
                "NativeBridge OnNotificationPermissionAccept ", "NativeBridge OnNotificationPermissionRefuse "), UnityPlayer.messages);

        // the request switch is off: nothing is asked
        shadowOf(app).denyPermissions(POST_NOTIFICATIONS);
        ToolHelper.requestNotificationPermission();
        // No permission request is recorded, even though POST_NOTIFICATIONS is denied again.
        assertNull(shadowOf(activity).getLastRequestedPermission());

        PermissionHelper.gotoSetting(activity);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        // Opened for a result with request code 101, on the app-details page whose data is
        // package: followed by com.hnyl.bzzwy.
        assertEquals(101, settings.requestCode);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:com.hnyl.bzzwy", settings.intent.getDataString());
        // in a new task the result would come back at once, cancelled, before the user has left the page
        assertEquals(0, settings.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void toolHelper() throws Exception {
        // Without a current activity the version name is the empty string rather than an
        // exception.
        UnityPlayer.currentActivity = null;
        assertEquals("", ToolHelper.getVersionName());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        assertEquals("1.1.30", ToolHelper.getVersionName());

        assertEquals("https://www.facebook.com/p1", ToolHelper.getFacebookPageURL(activity, "p1"));
        PackageInfo fb = new PackageInfo();
        fb.packageName = "com.facebook.katana";
        fb.versionCode = 3002850;
        shadowOf(app.getPackageManager()).installPackage(fb);
        ToolHelper.openFaceBook(activity, "p1");
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/p1", view.getDataString());

        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 4096;
        info.availMem = 1024;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
        // With the JVM's own pid, usedMemory comes out positive and a multiple of 1024; with
        // Integer.MAX_VALUE, which no process has, getProcessRealMemory returns -1.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        JSONObject memory = new JSONObject(ToolHelper.getMemoryInfo(activity));
        // maxMemory and availMemory echo the totalMem of 4096 and the availMem of 1024 set on the
        // shadow MemoryInfo.
        assertEquals(4096, memory.getLong("maxMemory"));
        assertEquals(1024, memory.getLong("availMemory"));
        assertTrue(memory.getLong("usedMemory") > 0 && memory.getLong("usedMemory") % 1024 == 0);
        ShadowProcess.setPid(Integer.MAX_VALUE);
        assertEquals(-1, ToolHelper.getProcessRealMemory());
    }

    @Test
    public void bytedanceSdkStartsOnce() throws Exception {
        // isInitialized is a private static flag; it is reset by reflection because static state
        // may persist between tests.
        Field initialized = BytedanceSdkHelper.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        // The second call, with appId 1002, must not start again: AppLog holds exactly two
        // entries, and entry 1 describes appId 1001.
        BytedanceSdkHelper.initSDK(app, "1001", "offical", true);
        BytedanceSdkHelper.initSDK(app, "1002", "offical", false);
        assertEquals("init appId=1001 channel=offical enablePlay=true autoStart=true gaidTimeOut=2000 logEnable=true",
                ShadowLog.getLogsForTag("AppLog").get(1).msg);
        assertEquals(2, ShadowLog.getLogsForTag("AppLog").size());
    }
}
