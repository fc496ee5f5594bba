/*
 * Robolectric tests of the floating account button and the dialogs it opens, all driven through
 * the ZSwanCore singleton. Setup points the SDK at a local SdkServer and records every
 * platform-listener callback as its method name and first argument. It also makes bindService hand
 * over a real FloatViewService binder. The button shows only while LoginInfomayi holds a non-empty
 * token, so tests set that token, run posted work with idle, and use idleUntil for results that
 * arrive over the network. After each test, a static destroyed flag on FloatViewService is reset
 * and the server is stopped, so the next test starts bound and served.
 */
package com.zalbetro.floatview;

import static com.lanvadex.core.RequestManagerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravaRa.view.TgPayChoseDialog2;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.server.SdkServer;
import com.sun.net.httpserver.HttpServer;
import com.zalbetro.util.TgSPUtils;

import java.io.IOException;
import java.io.OutputStream;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    private Activity activity;
    /**
     * Each listener callback as its name and first argument, in call order; emptied at the end of
     * setUp.
     */
    private final List<String> callbacks = new ArrayList<>();
    /**
     * Controller of the service whose binder bindService delivers; tests read its isShow and
     * destroy it.
     */
    private ServiceController<FloatViewService> service;

    @Before
    public void setUp() throws Exception {
        // The address that start returns becomes the base URL for every SDK request in these
        // tests.
        OutilString.setServerUrl(SdkServer.start(0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The proxy implements every TgPlatFormListener method the same way, by appending the
        // method name and first argument, so assertions compare against strings such as
        // LoginOutCallback 1.
        ZSwanCore.getInstance().init(activity, "1", (TgPlatFormListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{TgPlatFormListener.class},
                (proxy, method, args) -> callbacks.add(method.getName() + " " + args[0])));
        // the singleton may still be bound from another test class
        ZSwanCore.getInstance().destroyFloatcent();
        // bindService hands over the real service's binder
        service = Robolectric.buildService(FloatViewService.class).create();
        // Binding to FloatViewService then connects to the service built above, whose isShow the
        // tests check.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, FloatViewService.class), service.get().onBind(new Intent()));
        // A named account with an empty token counts as logged out, so nothing shows until a test
        // sets a token.
        LoginInfomayi.zhognshangAccount = "tester";
        LoginInfomayi.zhognshangToken = "";
        // Runs what init and binding posted to the main looper, then drops any callbacks they
        // caused so each test sees only its own.
        idle();
        callbacks.clear();
    }

    @After
    public void tearDown() throws Exception {
        ZSwanCore.getInstance().destroyFloatcent();
        // Destroying a service sets this static flag, after which every binder returns no service,
        // as the last test shows; clearing it lets the next test bind again.
        Field destroyed = FloatViewService.class.getDeclaredField("isDestory");
        destroyed.setAccessible(true);
        destroyed.set(null, false);
        SdkServer.stop();
    }

    private static void idle() {
        // Runs every task queued on the main looper, so posted UI work has happened before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the button among the views added to the activity's window manager, giving null when
     * none is attached, whether it was never added or has been removed.
     */
    private FloatView floatView() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews()) {
            if (view instanceof FloatView) {
                return (FloatView) view;
            }
        }
        return null;
    }

    /**
     * Resolves the id by name in the dialog's own package and reads that TextView's text.
     */
    private static String text(Dialog dialog, String id) {
        return ((TextView) dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(id, "id", dialog.getContext().getPackageName()))).getText().toString();
    }

    /**
     * Clicks the view with that id name, then idles, so any dismiss or newly shown dialog has
     * happened before the caller looks.
     */
    private static void click(Dialog dialog, String id) {
        dialog.findViewById(dialog.getContext().getResources()
                .getIdentifier(id, "id", dialog.getContext().getPackageName())).performClick();
        idle();
    }

    @Test
    public void buttonShowsOnlyWhileLoggedInAndHidesOnLogout() {
        // With the empty token from setUp the request is ignored: the service reports hidden and
        // no view reaches the window manager.
        ZSwanCore.getInstance().showFloatcent();
        idle();
        assertFalse(service.get().isShow());
        assertNull(floatView());

        LoginInfomayi.zhognshangToken = "token";
        ZSwanCore.getInstance().showFloatcent();
        idle();
        assertTrue(service.get().isShow());
        assertTrue(floatView().isShown());

        // Logging out hides the button at once, without idling, and reports LoginOutCallback with
        // argument 1.
        ZSwanCore.getInstance().zhuxiao(activity);
        assertFalse(service.get().isShow());
        assertEquals("[LoginOutCallback 1]", callbacks.toString());
    }

    @Test
    public void buttonHidesWhileThePayChoiceShowsAndComesBackWhenItCloses() {
        LoginInfomayi.zhognshangToken = "token";
        ZSwanCore.getInstance().showFloatcent();
        idle();
        // The payment choice hides the button while it shows; closing it brings the button back
        // and reports payCallback with 2.
        ZSwanCore.getInstance().pay(activity, new HashMap<>());
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice instanceof TgPayChoseDialog2 && choice.isShowing());
        assertFalse(floatView().isShown());
        click(choice, "img_close");
        assertTrue(floatView().isShown());
        assertEquals("[payCallback 2]", callbacks.toString());
    }

    @Test
    public void menuShowsTheAccountAndOpensNoticeAndCustomerService() throws Exception {
        LoginInfomayi.zhognshangToken = "token";
        ZSwanCore.getInstance().showFloatcent();
        idle();
        // Clicking the button opens the menu dialog, whose user field shows the account name set
        // in setUp.
        floatView().performClick();
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof FloatViewOpenDialog);
        assertEquals("tester", text(menu, "tv_user"));

        // Choosing the notice closes the menu and opens a notice dialog whose text arrives from
        // the server later, hence the wait.
        click(menu, "ll_notice");
        assertFalse(menu.isShowing());
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice instanceof FloatViewNoticeDialog);
        idleUntil(() -> SdkServer.NOTICE.equals(text(notice, "tv_content")));
        assertEquals(SdkServer.NOTICE, text(notice, "tv_content"));

        // the server gone: the tip says so
        SdkServer.stop();
        // Each entry closes the menu, so floatOpenMenu opens it again before the next choice.
        click(floatOpenMenu(), "ll_notice");
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof com.bravaRa.view.com.FloatShowActionDialog);
        // With the server stopped the request fails, and an action dialog shows the failure
        // message.
        assertEquals("网络请求失败", text(ShadowDialog.getLatestDialog(), "tv_action"));

        click(floatOpenMenu(), "ll_customer_service");
        // Customer service starts CustomerThirdActivity rather than opening a dialog over the game
        // activity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomerThirdActivity.class.getName(), started.getComponent().getClassName());

        click(floatOpenMenu(), "ll_account");
        // The account entry opens the password-change form used in a later test.
        assertTrue(ShadowDialog.getLatestDialog() instanceof FloatViewChangePasswordDialog);
    }

    /**
     * Clicks the button and returns the latest dialog, which is the menu at that point.
     */
    private Dialog floatOpenMenu() {
        floatView().performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void customerServiceListsContactWaysLoadsThePageAndFinishesOnClose() throws Exception {
        // Setting up the activity shows the customer service dialog straight away.
        Activity page = Robolectric.buildActivity(CustomerThirdActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof FloatViewCustomerServiceDialog);
        // Each contact way from the server becomes one line of the form name:number plus a
        // newline; here a phone line and a QQ line.
        String ways = "客服电话:400-000-0000\n客服QQ:10000\n";
        idleUntil(() -> ways.equals(text(dialog, "tv_service_title")));
        assertEquals(ways, text(dialog, "tv_service_title"));
        WebView web = dialog.findViewById(activity.getResources().getIdentifier("cs_wv", "id", activity.getPackageName()));
        // The web view loads the customer service page from OutilString.kefuUrl.
        assertEquals(OutilString.kefuUrl, shadowOf(web).getLastLoadedUrl());

        // Closing the dialog also finishes the activity that hosts it.
        click(dialog, "iv_close");
        assertFalse(dialog.isShowing());
        assertTrue(page.isFinishing());
    }

    @Test
    public void customerServiceListsMoreThanFourContactWays() throws Exception {
        // Builds five entries, each with number i and contact way QQ, and the text expected for
        // them: five lines, QQ:1 through QQ:5.
        StringBuilder data = new StringBuilder(), ways = new StringBuilder();
        for (int i = 1; i <= 5; i++) {
            data.append(i == 1 ? "" : ",").append("{\"number\":\"").append(i).append("\",\"contact_way\":\"QQ\"}");
            ways.append("QQ:").append(i).append('\n');
        }
        // Status true and an info object holding a count and the data array.
        byte[] answer = ("{\"status\":true,\"info\":{\"count\":5,\"data\":[" + data + "]}}").getBytes(StandardCharsets.UTF_8);
        // Loopback address and port 0 give a throwaway server on a free local port that answers
        // only /kefu/info.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/kefu/info", exchange -> {
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            // Pointing the SDK at this server replaces the SdkServer address for the rest of the
            // test; the finally block stops the server whether or not the wait succeeds.
            OutilString.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
            Dialog dialog = new FloatViewCustomerServiceDialog(activity);
            dialog.show();
            idleUntil(() -> ways.toString().equals(text(dialog, "tv_service_title")));
            assertEquals(ways.toString(), text(dialog, "tv_service_title"));
        } finally {
            server.stop(0);
        }
    }

    /**
     * Text of the tip in the latest dialog.
     */
    private static String tip() {
        return text(ShadowDialog.getLatestDialog(), "tv_tip");
    }

    /**
     * Types the three values into the old, new and confirm fields, in that order, and then
     * submits.
     */
    private static void submit(Dialog form, String old, String pwd, String confirm) {
        for (String[] field : new String[][]{{"et_old_password", old}, {"et_new_password", pwd}, {"et_confirm_new_password", confirm}}) {
            ((TextView) form.findViewById(form.getContext().getResources()
                    .getIdentifier(field[0], "id", form.getContext().getPackageName()))).setText(field[1]);
        }
        click(form, "btn_submit");
    }

    @Test
    public void changePasswordFormRulesAndAChangeThatSavesAndLogsOut() throws Exception {
        // The server must know the account and its password before the real login below can return
        // a uid and token.
        SdkServer.addAccount("tester", "abc123");
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName("tester");
        // The login takes the password encrypted by OutilTool.encryptByPublic.
        info.putpwWord(OutilTool.encryptByPublic("abc123"));
        List<String> answers = new ArrayList<>();
        // The callback stores either the response body or the failure message, and the wait ends
        // as soon as one arrives.
        new RequestManager(activity).loginRequst(new InitBeanmayi(), info, new RequestCallBack() {
            @Override
            public void success(String result) {
                answers.add(result);
            }

            @Override
            public void failed(String message, IOException e) {
                answers.add(message);
            }
        }, true);
        idleUntil(() -> !answers.isEmpty());
        JSONObject login = new JSONObject(answers.get(0)).getJSONObject("info");
        // Copying the server's uid and token into the static login state makes the SDK treat the
        // user as logged in for the password change.
        LoginInfomayi.zhognshangUid = login.getString("uid");
        LoginInfomayi.zhognshangToken = login.getString("token");

        // FloatManager(1) opens the password-change form, which the following submits fill.
        ZSwanCore.getInstance().FloatManager(1);
        Dialog form = ShadowDialog.getLatestDialog();
        // Local checks come first: an empty field, a confirm that differs from the new password,
        // and a three-letter password are each refused with a tip.
        submit(form, "", "", "");
        assertEquals("请将数据填写完整", tip());
        submit(form, "abc123", "abcdef", "abcdeg");
        assertEquals("填写的新密码不一致", tip());
        submit(form, "abc123", "abc", "abc");
        assertEquals("密码必须大于6小于16位", tip());
        // A wrong old password reaches the server, whose refusal arrives as a tip; the user stays
        // logged in, so no callback fires.
        submit(form, "wrong1", "newpass1", "newpass1");
        idleUntil(() -> "原密码错误".equals(tip()));
        assertEquals("原密码错误", tip());
        assertTrue(callbacks.isEmpty());

        // A valid change logs the user out, closes the form, clears the token, and saves the
        // account with its new password as the first stored user.
        submit(form, "abc123", "newpass1", "newpass1");
        idleUntil(() -> !callbacks.isEmpty());
        assertEquals("[LoginOutCallback 1]", callbacks.toString());
        assertFalse(form.isShowing());
        assertEquals("", LoginInfomayi.zhognshangToken);
        UserInfomayi saved = TgSPUtils.getUserToList(activity).get(0);
        assertEquals("tester newpass1", saved.getUname() + " " + saved.getUpwd());
    }

    @Test
    public void binderGivesNoServiceAfterDestroySoTheJobShowsTheButton() {
        // The binder returns its service only until that service is destroyed.
        FloatViewService.FloatViewServiceBinder binder =
                (FloatViewService.FloatViewServiceBinder) service.get().onBind(new Intent());
        assertSame(service.get(), binder.getService());
        service.destroy();
        assertNull(binder.getService());
        // any service's binder, from then on
        FloatViewService next = Robolectric.buildService(FloatViewService.class).create().get();
        assertNull(((FloatViewService.FloatViewServiceBinder) next.onBind(new Intent())).getService());

        // With no service to use, showing the button schedules a job for FloatViewJobService
        // instead.
        LoginInfomayi.zhognshangToken = "token";
        ZSwanCore.getInstance().showFloatcent();
        idle();
        JobScheduler scheduler = (JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertEquals(FloatViewJobService.class.getName(),
                scheduler.getAllPendingJobs().get(0).getService().getClassName());

        ServiceController<FloatViewJobService> jobService = Robolectric.buildService(FloatViewJobService.class).create();
        FloatViewJobService job = jobService.get();
        LoginInfomayi.zhognshangToken = "";
        // The job shows the button on start only when a token is present, and hides it when
        // stopped.
        job.onStartJob(null);
        assertFalse(job.isShow());
        LoginInfomayi.zhognshangToken = "token";
        job.onStartJob(null);
        assertTrue(job.isShow());
        job.onStopJob(null);
        assertFalse(job.isShow());
        // ZSwanCore shows, hides and removes the job's button as the service's
        ZSwanCore.getInstance().showFloatcent();
        assertTrue(job.isShow());
        ZSwanCore.getInstance().hideFloatcent();
        assertFalse(job.isShow());
        ZSwanCore.getInstance().destroyFloatcent();
        // Destroying also removes the job's button from the window manager.
        assertNull(floatView());
        jobService.destroy();
    }
}
