/*
 * Tests the payment flow that Unity starts through ZalbeTroHelper.pay, under Robolectric against a
 * local SdkServer. setUp points the SDK at that server, makes a fresh activity the one UnityPlayer
 * shows over, and logs in through RequestManager so the static LoginInfomayi fields hold a uid,
 * account and token. Each test then works the choice dialog, the QR dialog or the app-pay path,
 * and reads the outcome from the last message sent to Unity, the dialogs shown and the latest
 * toast. The order checker runs on the main looper's clock, so checkUntil moves that clock forward
 * in 20 s steps. tearDown stops the server and clears the login fields.
 */
package com.bravaRa.view;

import static com.lanvadex.core.RequestManagerTest.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravaRa.view.com.PayDialogTip;
import com.bravaRa.view.com.PayQRCODEDialog;
import com.hnyl.bzzwy.R;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.TgFloatManager;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.server.SdkServer;
import com.talvavia.biz.channel.unity.ChannelKitTest;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.ZalbeTroHelper;
import com.zalbetro.util.OrderSpUtils;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /**
     * The order every pay test sends. Its money "6" comes back in the choice dialog's balance text
     * with goodName in brackets, and in the tip's money text. One test replaces the "6" with "0"
     * so the server refuses the order.
     */
    private static final String PAY_JSON = "{\"orderNo\":\"g1\",\"serverId\":\"s1\",\"money\":\"6\",\"goodId\":\"p6\","
            + "\"goodName\":\"钻石\",\"goodDec\":\"60钻石\",\"roleId\":\"r1\",\"roleName\":\"勇者\"}";
    /**
     * The last Unity message expected for a paid order (code 1) and an unpaid one (code 2). A pay
     * call with JSON that does not parse answers code -1 instead.
     */
    private static final String PAID = "MiyaAndroidSdk OnPayCallback {\"code\":1,\"data\":{}}";
    private static final String UNPAID = "MiyaAndroidSdk OnPayCallback {\"code\":2,\"data\":{}}";

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // From here on, the SDK's requests go to the local server, at the address that start
        // returns.
        OutilString.setServerUrl(SdkServer.start(0));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // UnityPlayer.messages is static, so it is cleared here or the previous test's messages
        // would be read as this test's.
        UnityPlayer.currentActivity = activity;
        UnityPlayer.messages.clear();
        ZalbeTroHelper.init();
        // Runs the work that init posted before the login request goes out.
        shadowOf(Looper.getMainLooper()).idle();
        // 登录（账号流程之外）：服务器发的 uid、token 记到 LoginInfomayi
        SdkServer.addAccount("tester", "abc123");
        LoginInfomayi info = new LoginInfomayi();
        info.putUserName("tester");
        info.putpwWord(OutilTool.encryptByPublic("abc123"));
        // A one-element array lets the callbacks write the answer. It stays null until either
        // callback runs. On failure "{}" ends the wait, but getJSONObject("info") then throws and
        // setUp fails.
        String[] answer = new String[1];
        new RequestManager(activity).loginRequst(new InitBeanmayi(), info, new RequestCallBack() {
            @Override
            public void success(String result) {
                answer[0] = result;
            }

            @Override
            public void failed(String msg, IOException e) {
                answer[0] = "{}";
            }
        }, true);
        idleUntil(() -> answer[0] != null);
        JSONObject user = new JSONObject(answer[0]).getJSONObject("info");
        // The pay flow reads these static fields. One test empties the token to pay while logged
        // out.
        LoginInfomayi.zhognshangUid = user.getString("uid");
        LoginInfomayi.zhognshangAccount = user.getString("account");
        LoginInfomayi.zhognshangToken = user.getString("token");
    }

    @After
    public void tearDown() {
        SdkServer.stop();
        // The fields are static, so they are reset or the next test would start with this test's
        // login.
        LoginInfomayi.zhognshangUid = "";
        LoginInfomayi.zhognshangAccount = "";
        LoginInfomayi.zhognshangToken = "";
    }

    private String last() {
        // Answers "" when nothing was sent, so equals and contains checks never index an empty
        // list.
        return UnityPlayer.messages.isEmpty() ? "" : UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
    }

    /** Unity pays; the choice dialog shows; the way is picked and submitted. */
    private TgPayChoseDialog2 payWith(int way) {
        ZalbeTroHelper.pay(PAY_JSON);
        // The dialog is read straight after pay, with no looper idle, so pay must show it before
        // it returns.
        TgPayChoseDialog2 dialog = (TgPayChoseDialog2) ShadowDialog.getLatestDialog();
        dialog.findViewById(way).performClick();
        dialog.findViewById(R.id.pay_select_btn_submit).performClick();
        return dialog;
    }

    private PayQRCODEDialog qrDialog() throws InterruptedException {
        // The QR dialog shows only after the order request answers, which happens off the main
        // thread.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof PayQRCODEDialog);
        return (PayQRCODEDialog) ShadowDialog.getLatestDialog();
    }

    /** Lets the order checker's 20 s steps pass (each check answers from the server in between). */
    private static void checkUntil(BooleanSupplier done, int steps) throws InterruptedException {
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            idleUntil(() -> done.getAsBoolean() || shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0, 3000);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void qrOrderPaidWhileShowingAnswersPaidAndShowsTheTip() throws Exception {
        // Picks the WeChat QR way, so the QR dialog must show the WeChat tip text.
        payWith(R.id.pay_wechat_rb_qrcode);
        PayQRCODEDialog qr = qrDialog();
        assertNotNull(((ImageView) qr.findViewById(R.id.ivQRCode)).getDrawable());
        assertEquals(activity.getString(R.string.miya_sdk_string_pay_wechat_qrcode_tip), text(qr, R.id.tv_tip));
        // 下单时订单记到头条、广点通的上报列表
        HashMap<String, Object> recorded = OrderSpUtils.getOrderToList_tt(activity).get(0);
        assertEquals("22", recorded.get("payName"));
        assertEquals(1, OrderSpUtils.getOrderToList_gdt(activity).size());
        String order = recorded.get("gameOrder").toString();

        // Marks the order paid on the server, so the next check finds it paid.
        SdkServer.pay(order);
        checkUntil(() -> PAID.equals(last()), 4);
        assertEquals(PAID, last());
        // A paid check closes the QR dialog and opens a PayDialogTip with the order, the money and
        // the way paid.
        assertFalse(qr.isShowing());
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip instanceof PayDialogTip && tip.isShowing());
        assertEquals(order, text(tip, R.id.tv_order));
        assertEquals("6元", text(tip, R.id.tv_money));
        assertEquals(activity.getString(R.string.miya_sdk_string_pay_wechat_qrcode), text(tip, R.id.tv_pay_type));
    }

    @Test
    public void qrOrderNeverPaidGivesUpUnpaid() throws Exception {
        payWith(R.id.pay_ali_rb_qrcode);
        PayQRCODEDialog qr = qrDialog();
        assertEquals(activity.getString(R.string.miya_sdk_string_pay_ali_qrcode_tip), text(qr, R.id.tv_tip));
        // Nothing is paid, so the checker gives up by itself within four steps and closes the
        // dialog.
        checkUntil(() -> !qr.isShowing(), 4);
        assertEquals(UNPAID, last());
        // Exactly one pay callback is sent, and no tip dialog follows the QR dialog.
        assertEquals(1, UnityPlayer.messages.stream().filter(m -> m.contains("OnPayCallback")).count());
        assertTrue(ShadowDialog.getLatestDialog() == qr);
    }

    @Test
    public void closingTheQrDialogPressingBackOrTouchingOutsideAnswersUnpaidOnce() throws Exception {
        // Each pass closes the QR dialog a different way: the close icon, the back key, then a
        // touch at (-100, -100), which lies outside the dialog.
        for (int i = 0; i < 3; i++) {
            UnityPlayer.messages.clear();
            payWith(R.id.pay_ali_rb_qrcode);
            PayQRCODEDialog qr = qrDialog();
            if (i == 0) {
                qr.findViewById(R.id.iv_close).performClick();
            } else if (i == 1) {
                qr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                qr.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -100, -100, 0));
            }
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(qr.isShowing());
            assertEquals(UNPAID, last());
            // Three more check steps after closing must add no callback, so the checker stops with
            // the dialog.
            checkUntil(() -> false, 3);
            assertEquals(1, UnityPlayer.messages.stream().filter(m -> m.contains("OnPayCallback")).count());
        }
    }

    @Test
    public void qrDialogMadeWithTheContextAloneShows() {
        // Built with only the context, the dialog shows the WeChat QR tip text.
        PayQRCODEDialog qr = new PayQRCODEDialog(activity);
        qr.show();
        assertEquals(activity.getString(R.string.miya_sdk_string_pay_wechat_qrcode_tip), text(qr, R.id.tv_tip));
        qr.dismiss();
    }

    @Test
    public void choiceDialogKeepsOneWayCheckedAndClosingAnswersUnpaid() {
        ZalbeTroHelper.pay(PAY_JSON);
        TgPayChoseDialog2 dialog = (TgPayChoseDialog2) ShadowDialog.getLatestDialog();
        // TgFloatManager.isshowing is set while the choice dialog is up and cleared when it
        // closes.
        assertTrue(dialog.isShowing() && TgFloatManager.isshowing);
        assertEquals("6(钻石)", text(dialog, R.id.pay_select_balance));
        assertEquals("tester", text(dialog, R.id.pay_select_account));
        // ways and rows list the same four pay ways in the same order.
        int[] ways = {R.id.pay_wechat_rb, R.id.pay_ali_rb, R.id.pay_wechat_rb_qrcode, R.id.pay_ali_rb_qrcode};
        int[] rows = {R.id.ll_pay_wechat, R.id.ll_pay_ali, R.id.ll_pay_wechat_qrcode, R.id.ll_pay_ali_qrcode};
        assertTrue(((CompoundButton) dialog.findViewById(ways[0])).isChecked());
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, dialog.findViewById(rows[i]).getVisibility());
        }
        // The ways are clicked out of order. After each click exactly that way is checked and the
        // other three are not.
        for (int way : new int[]{ways[3], ways[1], ways[2], ways[0]}) {
            dialog.findViewById(way).performClick();
            for (int other : ways) {
                assertEquals(other == way, ((CompoundButton) dialog.findViewById(other)).isChecked());
            }
        }
        dialog.findViewById(R.id.img_close).performClick();
        assertFalse(dialog.isShowing() || TgFloatManager.isshowing);
        assertEquals(UNPAID, last());
    }

    @Test
    public void typeOneOffersWeChatAndTypeTwoAlipay() {
        HashMap<String, Object> infos = new HashMap<>();
        int[][] shown = {{R.id.ll_pay_wechat, R.id.ll_pay_wechat_qrcode}, {R.id.ll_pay_ali, R.id.ll_pay_ali_qrcode}};
        int[] checked = {R.id.pay_wechat_rb, R.id.pay_ali_rb};
        for (int type = 1; type <= 2; type++) {
            // For type t, only pair t-1 is visible and its app-pay button is checked. So type 1
            // shows only the WeChat rows, and type 2 only the Alipay rows.
            TgPayChoseDialog2 dialog = new TgPayChoseDialog2(activity, new RequestManager(activity), infos, null, type);
            dialog.show();
            for (int i = 0; i < 2; i++) {
                for (int row : shown[i]) {
                    assertEquals(i == type - 1 ? View.VISIBLE : View.GONE, dialog.findViewById(row).getVisibility());
                }
                assertEquals(i == type - 1, ((CompoundButton) dialog.findViewById(checked[i])).isChecked());
            }
            dialog.dismiss();
        }
    }

    @Test
    public void appPayAnswersUnpaidWithTheStandIns() throws Exception {
        // Paying in the Alipay app answers unpaid. Paying in the WeChat app while WeChat is not
        // installed toasts that and answers unpaid.
        payWith(R.id.pay_ali_rb);
        idleUntil(() -> last().contains("OnPayCallback"));
        assertEquals(UNPAID, last());

        UnityPlayer.messages.clear();
        payWith(R.id.pay_wechat_rb);
        idleUntil(() -> last().contains("OnPayCallback"));
        assertEquals(UNPAID, last());
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());

        // 服务器不肯下单（金额不对）：提示服务器的话，未支付
        UnityPlayer.messages.clear();
        // The server refuses an order with money "0". Its message is toasted and the order answers
        // unpaid.
        ZalbeTroHelper.pay(PAY_JSON.replace("\"6\"", "\"0\""));
        ShadowDialog.getLatestDialog().findViewById(R.id.pay_select_btn_submit).performClick();
        idleUntil(() -> last().contains("OnPayCallback"));
        assertEquals(UNPAID, last());
        assertEquals("支付金额不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void weChatAppPayAnswersWhatWeChatSaysThroughItsEntryActivity() throws Exception {
        // Once WeChat is installed, the pay request goes to it and no callback is sent until its
        // answer comes back through the entry activity. Answer 0 gives paid and -2 gives unpaid.
        ChannelKitTest.installWeChat();
        for (int i = 0; i < 2; i++) {
            UnityPlayer.messages.clear();
            payWith(R.id.pay_wechat_rb);
            // Each pass adds one " sent" line to the WXAPI log, so pass i waits for i+1 of them.
            // The count is copied to a final local so the lambda can use it.
            long sent = i + 1;
            idleUntil(() -> ShadowLog.getLogsForTag("WXAPI").stream().filter(l -> l.msg.endsWith(" sent")).count() == sent);
            assertEquals("", last());
            // paid, then cancelled
            ChannelKitTest.weChatPayAnswers(i == 0 ? 0 : -2);
            assertEquals(i == 0 ? PAID : UNPAID, last());
        }
    }

    @Test
    public void payWithoutLoginOrWithBadJsonAnswersAtOnce() {
        // JSON that does not parse answers code -1 at once. A missing token answers unpaid and
        // shows no new dialog.
        ZalbeTroHelper.pay("{not json");
        assertEquals("MiyaAndroidSdk OnPayCallback {\"code\":-1,\"data\":{}}", last());
        LoginInfomayi.zhognshangToken = "";
        Dialog before = ShadowDialog.getLatestDialog();
        ZalbeTroHelper.pay(PAY_JSON);
        assertEquals(UNPAID, last());
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    @Test
    public void extractBase64TakesTheDataPartOfADataUrl() {
        // Only text with the "data:" prefix loses everything up to its comma. Other text comes
        // back as it is, so "a,b" keeps its comma, and null gives "".
        assertEquals("iVBORw0KGgo=", PayQRCODEDialog.extractBase64("data:image/png;base64,iVBORw0KGgo="));
        assertEquals("iVBORw0KGgo=", PayQRCODEDialog.extractBase64("iVBORw0KGgo="));
        assertEquals("a,b", PayQRCODEDialog.extractBase64("a,b"));
        assertEquals("", PayQRCODEDialog.extractBase64(null));
    }
}
