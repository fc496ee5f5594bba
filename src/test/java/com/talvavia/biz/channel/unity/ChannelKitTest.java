/*
 * Tests the bridge between Unity messages and the WeChat and Ali channels. setUp registers WeChat
 * as channel 1 and Ali as channel 2 with ChannelCombineKit. Each test sends JSON through
 * ChannelCombineKitWrapper.UnityCallNative and reads the JSON answer that comes back through
 * UnityPlayer.UnitySendMessage into UnityPlayer.messages. Answers echo uri and channelId and carry
 * code, message and data: 0 for success, -1 for failure or bad input, -2 for a cancel and -3 for
 * an unsupported method. WeChat results arrive later from activities WeChat would start; the
 * public helpers near the end reproduce those so they can be reused.
 */
package com.talvavia.biz.channel.unity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.talvavia.biz.channel.ali.AliChannelFactory;
import com.talvavia.biz.channel.combine.ChannelCombineKit;
import com.talvavia.biz.channel.combine.ChannelPlatform;
import com.talvavia.biz.channel.combine.internal.Callback;
import com.talvavia.biz.channel.wechat.WeChatAuthor;
import com.talvavia.biz.channel.wechat.WeChatChannelFactory;
import com.talvavia.biz.channel.wechat.base.WeChatEntityActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.unity3d.player.UnityPlayer;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ChannelKitTest {

    @Before
    public void setUp() {
        // messages is static, and answers are located by counting from its size, so the previous
        // test's answers are removed first.
        UnityPlayer.messages.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // 与 MyActivity.initSdk、registerWechatApp、registerAliApp 相同
        ChannelCombineKitWrapper.setUnityPlayer(new IUnityPlayer() {
            @Override
            public Activity getCurrentActivity() {
                return activity;
            }

            @Override
            public void UnitySendMessage(String message) {
                UnityPlayer.UnitySendMessage("NativeBridge", "NativeCallUnity", message);
            }
        });
        ChannelCombineKitWrapper.init();
        JsonObject wx = new JsonObject();
        wx.addProperty("app_id", "wx123");
        wx.addProperty("app_secret", "secret");
        wx.addProperty("app_key", "key");
        wx.addProperty("mch_id", "mch");
        // Channel 1 is WeChat; the pay test expects appId wx123, partnerId mch and signing key
        // "key" from this config.
        ChannelCombineKit.getInstance().register(1, new ChannelPlatform(new WeChatChannelFactory(), wx));
        JsonObject ali = new JsonObject();
        ali.addProperty("app_id", "2021000");
        ali.addProperty("seller_id", "2088000");
        ali.addProperty("notify_url", "http://127.0.0.1/notify");
        ali.addProperty("sign", "SIGN");
        ali.addProperty("sign_type", "RSA2");
        // Channel 2 is Ali; the pay order string must carry this app id, seller id, sign type and
        // sign.
        ChannelCombineKit.getInstance().register(2, new ChannelPlatform(new AliChannelFactory(), ali));
    }

    /** Sends a message as Unity does and returns Unity's answer. */
    private static JsonObject call(String message) throws InterruptedException {
        // The answer is the first message past this count, not an earlier one.
        int before = UnityPlayer.messages.size();
        ChannelCombineKitWrapper.UnityCallNative(message);
        return answerAfter(before);
    }

    /** Sends a message as Unity does and checks that no answer comes at once. */
    private static void callUnanswered(String message) {
        int before = UnityPlayer.messages.size();
        ChannelCombineKitWrapper.UnityCallNative(message);
        // A single idle runs anything posted to the main looper, so an unchanged count means the
        // call is waiting on an outside response.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, UnityPlayer.messages.size());
    }

    private static JsonObject answerAfter(int before) throws InterruptedException {
        // Polls up to 500 rounds of idle plus a 10 ms sleep, about five seconds, for answers made
        // on other threads; if none comes, messages.get(before) fails.
        for (int i = 0; i < 500 && UnityPlayer.messages.size() == before; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        String line = UnityPlayer.messages.get(before);
        assertTrue(line, line.startsWith("NativeBridge NativeCallUnity "));
        return JsonParser.parseString(line.substring("NativeBridge NativeCallUnity ".length())).getAsJsonObject();
    }

    private static void assertAnswer(JsonObject answer, int code, String message) {
        // The whole answer is shown if the code differs.
        assertEquals(answer.toString(), code, answer.get("code").getAsInt());
        assertEquals(message, answer.get("message").getAsString());
    }

    @Test
    public void wechatLoginAndPayWithoutWeChatAnswerNotInstalled() throws Exception {
        // Without WeChat installed, login and pay both answer -1 at once and echo the request's
        // uri and channelId.
        JsonObject answer = call("{\"uri\":\"login\",\"channelId\":1,\"data\":{}}");
        assertAnswer(answer, -1, "未安装微信");
        assertEquals("login", answer.get("uri").getAsString());
        assertEquals(1, answer.get("channelId").getAsInt());
        answer = call("{\"uri\":\"pay\",\"channelId\":1,\"data\":{\"prepay_id\":\"wx1\"}}");
        assertAnswer(answer, -1, "未安装微信");
        assertEquals("pay", answer.get("uri").getAsString());

        int[] codes = new int[2];
        String[] messages = new String[2];
        // Logout and switchAuthor answer synchronously through onFail, since the arrays are read
        // right after.
        WeChatAuthor author = new WeChatAuthor();
        author.logout(null, recorder(codes, messages, 0));
        author.switchAuthor(null, recorder(codes, messages, 1));
        assertEquals(-3, codes[0]);
        assertEquals(-3, codes[1]);
        assertEquals("不支持该方法", messages[0]);
        assertEquals("不支持该方法", messages[1]);
    }

    private static Callback recorder(int[] codes, String[] messages, int i) {
        // Stores the outcome of call i in slot i: code 1 on success, or the error code and message
        // on failure.
        return new Callback() {
            @Override
            public void onSuccess(JsonObject jsonObject) {
                codes[i] = 1;
            }

            @Override
            public void onFail(int errCode, String errMessage) {
                codes[i] = errCode;
                messages[i] = errMessage;
            }
        };
    }

    @Test
    public void aliPayGoesThroughPayTaskAndAnswersCancel() throws Exception {
        JsonObject answer = call("{\"uri\":\"pay\",\"channelId\":2,\"data\":{\"out_trade_no\":\"o1\",\"total_amount\":\"6.00\"}}");
        // Here the Ali pay ends with a -2 cancel; the order string handed to PayTask is read from
        // that tag's log.
        assertAnswer(answer, -2, "支付已取消");
        String orderInfo = ShadowLog.getLogsForTag("PayTask").get(0).msg;
        assertTrue(orderInfo, orderInfo.contains("app_id=2021000&"));
        // The order fields are URL-encoded JSON, with %22 a quote and %3A a colon, so this matches
        // "out_trade_no":"o1".
        assertTrue(orderInfo, orderInfo.contains("%22out_trade_no%22%3A%22o1%22"));
        assertTrue(orderInfo, orderInfo.contains("%22seller_id%22%3A%222088000%22"));
        assertTrue(orderInfo, orderInfo.contains("sign_type=RSA2&"));
        // The sign comes last in the order string.
        assertTrue(orderInfo, orderInfo.endsWith("&sign=SIGN"));
    }

    @Test
    public void unregisteredChannelMissingMethodAndBadMessages() throws Exception {
        // An unregistered channel answers -3 to both login and pay.
        assertAnswer(call("{\"uri\":\"login\",\"channelId\":9,\"data\":{}}"), -3, "不支持该方法");
        assertAnswer(call("{\"uri\":\"pay\",\"channelId\":9,\"data\":{}}"), -3, "不支持该方法");
        // Ali has no author; a pay message without data
        assertAnswer(call("{\"uri\":\"login\",\"channelId\":2,\"data\":{}}"), -3, "不支持该方法");
        assertAnswer(call("{\"uri\":\"pay\",\"channelId\":2}"), -1, "支付数据错误");
        // A message that is not JSON, or has no uri, answers -1.
        assertEquals(-1, call("not json").get("code").getAsInt());
        assertEquals(-1, call("{\"channelId\":1}").get("code").getAsInt());
        // IUnityChannelBridge.invoke ignores a uri other than login and pay
        callUnanswered("{\"uri\":\"logout\",\"channelId\":1,\"data\":{}}");
    }

    public static void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers the package name com.tencent.mm with the shadow package manager, so a lookup
        // of that package finds it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** The request the WeChat stand-in was last given, field by field. */
    public static Map<String, String> sentToWeChat() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("WXAPI");
        Map<String, String> fields = new HashMap<>();
        // Splits the last WXAPI message on spaces into key=value parts; parts without '=', or
        // beginning with it, are skipped, and the value is everything after the first '='.
        for (String part : logs.get(logs.size() - 1).msg.split(" ")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                fields.put(part.substring(0, eq), part.substring(eq + 1));
            }
        }
        return fields;
    }

    /** WeChat answers a pay: it starts the app's wxapi.WXPayEntryActivity with the answer in the extras. */
    public static void weChatPayAnswers(int errCode) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        Intent answer = new Intent().setClassName(app, "com.hnyl.bzzwy.wxapi.WXPayEntryActivity")
                .putExtra("wx_resp_type", 5).putExtra("wx_resp_errcode", errCode)
                .putExtra("wx_resp_prepayid", "wx1");
        // Resolves the wxapi activity through the manifest and creates its targetActivity class
        // with the answer intent.
        String target = app.getPackageManager().resolveActivity(answer, 0).activityInfo.targetActivity;
        Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), answer).setup();
    }

    @Test
    public void weChatPayIsSignedWithAppKeyAndAnswersReachUnityByCode() throws Exception {
        installWeChat();
        // Even with WeChat installed, a pay without data still fails at once.
        assertAnswer(call("{\"uri\":\"pay\",\"channelId\":1}"), -1, "支付数据错误");
        String pay = "{\"uri\":\"pay\",\"channelId\":1,\"data\":{\"prepay_id\":\"wx1\"}}";
        // A valid pay waits for WeChat, so no answer arrives yet.
        callUnanswered(pay);
        Map<String, String> req = sentToWeChat();
        assertEquals("wx123 mch wx1 Sign=WXPay", req.get("appId") + " " + req.get("partnerId") + " "
                + req.get("prepayId") + " " + req.get("packageValue"));
        // Rebuilds the signed text: the request fields in key order as key=value joined by &, then
        // &key= and the app key; its MD5 as 32 uppercase hex digits must equal the sent sign.
        String signed = "appid=wx123&noncestr=" + req.get("nonceStr") + "&package=Sign=WXPay&partnerid=mch&prepayid=wx1"
                + "&timestamp=" + req.get("timeStamp") + "&key=key";
        byte[] md5 = MessageDigest.getInstance("MD5").digest(signed.getBytes(StandardCharsets.UTF_8));
        assertEquals(String.format("%032X", new BigInteger(1, md5)), req.get("sign"));

        weChatPayAnswers(0);
        // Index 1 because the rejected pay took index 0; each later answer is one index further
        // on.
        JsonObject paid = answerAfter(1);
        assertAnswer(paid, 0, "");
        // A successful pay echoes the prepay id in data.
        assertEquals("wx1", paid.getAsJsonObject("data").get("prepay_id").getAsString());
        callUnanswered(pay);
        weChatPayAnswers(-2);
        assertAnswer(answerAfter(2), -2, "支付已取消");
        callUnanswered(pay);
        weChatPayAnswers(-1);
        assertAnswer(answerAfter(3), -1, "支付失败");
    }

    @Test
    public void weChatAnswersReachUnityByCode() throws Exception {
        installWeChat();
        // Created directly so the test can call onResp with the responses WeChat would deliver.
        WeChatEntityActivity entity = Robolectric.buildActivity(WeChatEntityActivity.class).setup().get();
        String login = "{\"uri\":\"login\",\"channelId\":1,\"data\":{}}";

        callUnanswered(login);
        SendAuth.Resp cancel = new SendAuth.Resp();
        cancel.errCode = -2;
        entity.onResp(cancel);
        // A cancel maps to -2 with a fixed message; the denied case shows other codes passing
        // WeChat's errStr as the message.
        assertAnswer(answerAfter(0), -2, "登录已取消");

        callUnanswered(login);
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = -4;
        denied.errStr = "denied";
        entity.onResp(denied);
        assertAnswer(answerAfter(1), -4, "denied");

        // code 0: the token request goes to a proxy on 127.0.0.1 that is not there, and fails
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "9");
        // The finally block clears both proxy properties so they do not affect later tests.
        try {
            callUnanswered(login);
            SendAuth.Resp ok = new SendAuth.Resp();
            ok.code = "tmp";
            entity.onResp(ok);
            JsonObject answer = answerAfter(2);
            assertEquals(-1, answer.get("code").getAsInt());
            // A failed token request answers -1, with a message taken from the connection error.
            assertTrue(answer.toString(), answer.get("message").getAsString().contains("refused"));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
        }
    }
}
