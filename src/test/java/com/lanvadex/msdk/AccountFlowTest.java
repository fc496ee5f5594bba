/*
 * Drives the account flows of ZSwanCore end to end under Robolectric. Each test calls the SDK's
 * login, change-account or logout entry point, then finds the newest dialog through ShadowDialog,
 * types into and clicks its views by resource name, and waits on the main looper until the
 * expected dialog or callback appears. Each recorded listener callback becomes one string in
 * calls, so a test checks both the order and the content of what the game receives. Before each
 * test, setUp points the SDK at a fresh SdkServer and initializes it; afterwards tearDown stops
 * the server and logs out, because ZSwanCore is a shared instance and LoginInfomayi keeps static
 * login state.
 */
package com.lanvadex.msdk;

import static com.lanvadex.core.RequestManagerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravaRa.view.com.FloatShowActionDialog;
import com.lanvadex.means.OutilString;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.server.SdkServer;
import com.zalbetro.floatview.FloatViewBindingMobilePhoneDialog;
import com.zalbetro.floatview.TipDialog;
import com.zalbetro.login.AutoLoginDialog;
import com.zalbetro.login.LoginDialog;
import com.zalbetro.login.RegisterSucceedDialog;
import com.zalbetro.login.ResetPasswordDialog;
import com.zalbetro.login.ThreeAutoLoginDialog;
import com.zalbetro.realname.RealNamedDialog;
import com.zalbetro.util.TgSPUtils;

import java.io.File;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountFlowTest {

    /**
     * ID number submitted whenever a test needs the account treated as an adult; the recorded
     * login strings then end with is_adult 1 and allow_time 0.
     */
    private static final String ADULT_ID = "110101199001011234";
    private Activity activity;
    /**
     * Callback log in arrival order, one entry per recorded listener call; tests index into it, so
     * each new callback must land at the position the test expects.
     */
    private final List<String> calls = new ArrayList<>();

    /**
     * Only login, change-account and logout callbacks are recorded; init, pay and exit are ignored
     * so they never shift the indexes into calls.
     */
    private final TgPlatFormListener listener = new TgPlatFormListener() {
        public void InitCallback(int code, Bundle b) { }
        public void LoginCallback(int code, Bundle b) { record("login", code, b); }
        public void payCallback(int code, Bundle b) { }
        public void ChangeAccountCallback(int code, Bundle b) { record("change", code, b); }
        public void ExitCallback(int code, Bundle b) { }
        public void LoginOutCallback(int code, Bundle b) { record("logout", code, b); }
    };

    /**
     * Builds "what code" and, only for code 1 with a uid in the bundle, appends uid, name, whether
     * the token is non-empty, is_adult and allow_time. A first adult login thus reads "login 1
     * 10001 <account> true 1 0", while a logout reads just "logout 1".
     */
    private void record(String what, int code, Bundle b) {
        calls.add(what + " " + code + (code == 1 && b.containsKey("uid") ? " " + b.getString("uid") + " " + b.getString("name")
                + " " + !b.getString("token").isEmpty() + " " + b.getInt("is_adult") + " " + b.getInt("allow_time") : ""));
    }

    @Before
    public void setUp() throws Exception {
        // Points OutilString's server URL at the server SdkServer starts for this test before
        // init, so requests the SDK builds from that URL reach it.
        OutilString.setServerUrl(SdkServer.start(0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZSwanCore.getInstance().init(activity, "", listener);
        // Runs whatever init queued on the main looper, so each test starts with initialization
        // finished.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        SdkServer.stop();
        // Logs out so the shared ZSwanCore instance and the static login state do not carry into
        // the next test.
        ZSwanCore.getInstance().zhuxiao(activity);
    }

    /**
     * Latest shown dialog, which the helpers treat as the one on screen. To act on an older dialog
     * again, tests call ShadowDialog.reset and then show it, which makes it the latest once more.
     */
    private static Dialog top() {
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Looks the view up by resource id name inside the top dialog. getIdentifier gives 0 for an
     * unknown name, so a misspelled name ends in a null view and a NullPointerException in the
     * caller.
     */
    private View view(String name) {
        return top().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    private void type(String name, String value) {
        ((TextView) view(name)).setText(value);
    }

    /**
     * Idles the main looper after the click so that whatever the click posted, such as a new
     * dialog, has run before the next assertion.
     */
    private void click(String name) {
        view(name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits through idleUntil until at least n callbacks have been recorded.
     */
    private void waitCalls(int n) throws InterruptedException {
        idleUntil(() -> calls.size() >= n);
    }

    /** Submits the real-name form on top and waits for the answer. */
    private void realName(String name, String idCard) throws InterruptedException {
        // Remembered so the wait below can tell when another dialog has replaced the form.
        Dialog form = top();
        type("et_realname", name);
        type("et_card", idCard);
        int n = calls.size();
        click("btn_submit");
        // Stops on either outcome: a rejected entry covers the form with another dialog, and an
        // accepted one produces a new callback.
        idleUntil(() -> top() != form || calls.size() > n);
    }

    /** The first login: quick registration (entering the game at once) and an adult real name. Returns the account. */
    private String register() throws InterruptedException {
        ZSwanCore.getInstance().login(activity);
        idleUntil(() -> top() instanceof RegisterSucceedDialog);
        String account = text("tv_register_succeed_user");
        // Entering the game from the registration page leads straight to the real-name form,
        // because a new account has no real name yet.
        click("btn_register_succeed_enter_game");
        assertTrue(top() instanceof RealNamedDialog);
        realName("张三", ADULT_ID);
        // The adult real name completes the login, so the login callback is in calls when this
        // returns.
        waitCalls(1);
        return account;
    }

    private void autoLoginEnds() throws InterruptedException {
        // Waits until the automatic login holds a token, then advances the looper clock three
        // seconds so the auto-login dialog's delayed steps run and its callback is sent.
        idleUntil(() -> !LoginInfomayi.zhognshangToken.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
    }

    @Test
    public void firstLoginRegistersThenNextLoginIsAutomatic() throws Exception {
        ZSwanCore.getInstance().login(activity);
        idleUntil(() -> top() instanceof RegisterSucceedDialog);
        String account = text("tv_register_succeed_user");
        String password = text("tv_register_succeed_password");
        // A quick-registered account name starts with "zs" and comes with an eight-character
        // password.
        assertTrue(account.startsWith("zs") && password.length() == 8);
        // binding a phone from the registration page while it counts down
        click("tv_register_succeed_binding_phone");
        assertTrue(top() instanceof FloatViewBindingMobilePhoneDialog);
        Dialog binding = top();
        type("et_phone", "13800000000");
        click("btn_get_code");
        // Requesting a code answers with a tip dialog; the wait needs both that tip and the server
        // having recorded the code for this phone.
        idleUntil(() -> SdkServer.sentCode("13800000000") != null && top() instanceof TipDialog);
        // Reset and re-show so that top() returns the binding form again and the code is typed
        // into it rather than into the tip.
        ShadowDialog.reset();
        binding.show();
        type("et_code", SdkServer.sentCode("13800000000"));
        click("btn_binding");
        idleUntil(() -> top() instanceof TipDialog);
        assertEquals("绑定成功", text("tv_tip"));
        // A successful binding shows a success tip and closes the binding form.
        assertFalse(binding.isShowing());
        // the countdown ends the page; the new account is not real-named yet
        idleUntil(() -> top() instanceof RealNamedDialog);
        // No callback yet: the login is held back until the account has a real name.
        assertTrue(calls.isEmpty());
        List<UserInfomayi> saved = TgSPUtils.getUserToList(activity);
        assertEquals(account, saved.get(0).getUname());
        assertEquals(password, saved.get(0).getUpwd());
        // Registration also saves a non-empty image named after the account in the public Pictures
        // directory.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), account + ".png").length() > 0);
        realName("张三", ADULT_ID);
        // The expected uid 10001 is the one this test's server gives the first account.
        assertEquals("login 1 10001 " + account + " true 1 0", calls.get(0));

        ZSwanCore.getInstance().zhuxiao(activity);
        // Logging out answers "logout 1" at once and clears the static token.
        assertEquals("logout 1", calls.get(1));
        assertEquals("", LoginInfomayi.zhognshangToken);
        ZSwanCore.getInstance().login(activity);
        // With an account saved, the next login shows an AutoLoginDialog naming that account
        // instead of registering.
        assertTrue(top() instanceof AutoLoginDialog);
        assertEquals("账号 " + account + " 正在登录...", text("tv_auto_login_tip"));
        autoLoginEnds();
        assertEquals("login 1 10001 " + account + " true 1 0", calls.get(2));
        // The auto-login dialog closes itself once the callback has been sent.
        assertFalse(top().isShowing());
    }

    @Test
    public void registerPageMadeWithTheAccountAloneBindsAPhoneAndCloses() throws Exception {
        // Built directly with only an account and password, outside any login, to check the page
        // works on its own.
        RegisterSucceedDialog page = new RegisterSucceedDialog(activity, "zs1", "pw123456");
        page.show();
        click("tv_register_succeed_binding_phone");
        type("et_phone", "13800000000");
        click("btn_get_code");
        idleUntil(() -> SdkServer.sentCode("13800000000") != null);
        // Clicked on page rather than through top(), because the binding form is now the latest
        // dialog; entering the game then only closes the page.
        page.findViewById(activity.getResources().getIdentifier("btn_register_succeed_enter_game", "id", activity.getPackageName())).performClick();
        assertFalse(page.isShowing());
    }

    @Test
    public void realNameFormChecksFieldsAndId() throws Exception {
        ZSwanCore.getInstance().login(activity);
        idleUntil(() -> top() instanceof RegisterSucceedDialog);
        click("btn_register_succeed_enter_game");
        Dialog form = top();
        // Submitting the empty form shows a tip and leaves the form up.
        click("btn_submit");
        assertEquals("请把信息填写完整", text("tv_tip"));
        ShadowDialog.reset();
        form.show();
        // An ID the form rejects as malformed: the answer is a FloatShowActionDialog, the form
        // stays open and no callback is sent.
        realName("张三", "110101199002301234");
        assertTrue(top() instanceof FloatShowActionDialog);
        assertEquals("身份证号码格式不正确", text("tv_action"));
        assertTrue(form.isShowing() && calls.isEmpty());
        ShadowDialog.reset();
        form.show();
        // A minor's ID whose date part is today minus ten years in yyyyMMdd form, so the person
        // stays a minor on any day the test runs.
        String minor = "110101" + LocalDate.now().minusYears(10).format(DateTimeFormatter.BASIC_ISO_DATE) + "123X";
        realName("李四", minor);
        waitCalls(1);
        // A minor gets is_adult 0 and SdkServer.MINOR_SECONDS as allowed time; the whole entry is
        // shown if the check fails.
        assertTrue(calls.get(0), calls.get(0).endsWith(" true 0 " + SdkServer.MINOR_SECONDS));
        assertFalse(form.isShowing());
        // the online report saying no opens the form again for the logged-in account
        ZSwanCore.getInstance().gameAntiAddiction_realname();
        // The form opened by the report is a new RealNamedDialog, not the earlier form shown
        // again.
        assertTrue(top() instanceof RealNamedDialog && top() != form);
    }

    @Test
    public void savedThirdPartyLoginLogsInByToken() throws Exception {
        String account = register();
        String uid = LoginInfomayi.zhognshangUid;
        String token = LoginInfomayi.zhognshangToken;
        ZSwanCore.getInstance().zhuxiao(activity);
        // Stored preferences mark a saved third-party login of type 1, with its uid, token and
        // account in wxdata, so the next login takes the token path through ThreeAutoLoginDialog
        // instead of a password.
        TgSPUtils.put(activity, "threelogin_type", "1");
        TgSPUtils.put(activity, "wxdata", "{\"uid\":\"" + uid + "\",\"token\":\"" + token + "\",\"account\":\"" + account + "\"}");
        ZSwanCore.getInstance().login(activity);
        assertTrue(top() instanceof ThreeAutoLoginDialog);
        autoLoginEnds();
        // Index 2 comes after the registration's login and the logout.
        assertEquals("login 1 " + uid + " " + account + " true 1 0", calls.get(2));
    }

    @Test
    public void rejectedSavedPasswordLeadsToResetAndLogin() throws Exception {
        // The server knows tester with abc123 while the saved list holds old123, so the automatic
        // login is rejected.
        SdkServer.addAccount("tester", "abc123");
        TgSPUtils.putUserToList(activity, "tester", "old123", false);
        ZSwanCore.getInstance().login(activity);
        Dialog auto = top();
        idleUntil(() -> top() instanceof TipDialog);
        assertEquals("账号或密码错误", text("tv_tip"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertFalse(auto.isShowing());
        // After the three-second delay closes the auto-login dialog, the rejection reaches the
        // game as "login 2".
        assertEquals("login 2", calls.get(0));
        Dialog reset = top();
        assertTrue(reset instanceof ResetPasswordDialog);
        // Each pair is a new password and its confirmation, and tips[i] is the tip expected for
        // wrong[i]: an empty field, a mismatch, and five characters being too short.
        String[][] wrong = {{"", "abcdef"}, {"abcdef", "abcdeg"}, {"abcde", "abcde"}};
        String[] tips = {"请将数据填写完整", "填写的新密码不一致", "密码必须大于6小于16位"};
        for (int i = 0; i < wrong.length; i++) {
            // Each tip replaced the reset form as top, so it is made the latest dialog again
            // before every attempt.
            ShadowDialog.reset();
            reset.show();
            type("et_new_password", wrong[i][0]);
            type("et_new_password_confirm", wrong[i][1]);
            click("btn_submit");
            assertEquals(tips[i], text("tv_tip"));
        }
        ShadowDialog.reset();
        reset.show();
        type("et_new_password", "new1234");
        type("et_new_password_confirm", "new1234");
        click("btn_submit");
        idleUntil(() -> top() instanceof RealNamedDialog);
        assertFalse(reset.isShowing());
        // The new password replaces the saved one for that account.
        assertEquals("new1234", TgSPUtils.getUserToList(activity).get(0).getUpwd());
        realName("张三", ADULT_ID);
        waitCalls(2);
        // The second entry follows "login 2"; tester logs in with uid 10001.
        assertEquals("login 1 10001 tester true 1 0", calls.get(1));
    }

    @Test
    public void changeAccountLogsIntoAnotherAccountByNameAndPassword() throws Exception {
        String account = register();
        SdkServer.addAccount("tester", "abc123");
        // Changing account clears the token first and opens the login form prefilled with the last
        // account.
        ZSwanCore.getInstance().changeAccount(activity);
        assertEquals("", LoginInfomayi.zhognshangToken);
        Dialog login = top();
        assertTrue(login instanceof LoginDialog);
        assertEquals(account, text("et_account"));
        type("et_password", "");
        click("btn_login");
        assertEquals("请将数据填写完整", text("tv_tip"));
        ShadowDialog.reset();
        login.show();
        type("et_account", "tester");
        type("et_password", "wrong1");
        click("btn_login");
        idleUntil(() -> top() instanceof TipDialog);
        assertEquals("账号或密码错误", text("tv_tip"));
        // A wrong password leaves the login form open behind the tip.
        assertTrue(login.isShowing());
        ShadowDialog.reset();
        login.show();
        type("et_password", "abc123");
        click("btn_login");
        idleUntil(() -> top() instanceof RealNamedDialog);
        assertFalse(login.isShowing());
        // Only the registration's callback so far; the change is reported after the real name.
        assertEquals(1, calls.size());
        // The new account is added after the registered one in the saved list.
        assertEquals("tester", TgSPUtils.getUserToList(activity).get(1).getUname());
        realName("李四", ADULT_ID);
        waitCalls(2);
        // A login made through changeAccount is reported through ChangeAccountCallback, not
        // LoginCallback.
        assertEquals("change 1 10002 tester true 1 0", calls.get(1));
    }

    @Test
    public void changeButtonDropsTheAutoLoginAndTheLoginDialogRegisters() throws Exception {
        register();
        ZSwanCore.getInstance().zhuxiao(activity);
        ZSwanCore.getInstance().login(activity);
        Dialog first = top();
        // Waits for the token but not the three-second delay, so the change button is pressed
        // while the auto-login dialog is still open.
        idleUntil(() -> !LoginInfomayi.zhognshangToken.isEmpty());
        click("btn_change_user");
        assertFalse(first.isShowing());
        Dialog login = top();
        assertTrue(login instanceof LoginDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Still only the registration's login and the logout: pressing change during the delay
        // stops the automatic login from reporting.
        assertEquals(2, calls.size());
        click("btn_quick_register");
        idleUntil(() -> top() instanceof RegisterSucceedDialog);
        assertFalse(login.isShowing());
        String account = text("tv_register_succeed_user");
        click("btn_register_succeed_enter_game");
        realName("李四", ADULT_ID);
        waitCalls(3);
        // Registering from the login form during a change is also reported as a change, with the
        // new uid 10002.
        assertEquals("change 1 10002 " + account + " true 1 0", calls.get(2));
    }
}
