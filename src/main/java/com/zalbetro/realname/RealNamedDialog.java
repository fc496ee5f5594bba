/*
 * Collects a real name and an ID card number, sends them with the saved login uid and token
 * through RequestManager, and reports the server's JSON verdict to the real-name listener. On
 * success it passes the adult flag, allowed time and name with code 1, then closes. On refusal it
 * shows the server message, reports code 2 and stays open so the user can retry. A global-layout
 * listener scrolls the form so the submit button stays above the soft keyboard. The back key is
 * blocked, so the form can only be left through a successful submit.
 */
package com.zalbetro.realname;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgListener_real_name_single;
import com.zalbetro.floatview.TipDialog;
import com.bravaRa.view.com.BaseDialog;
import com.bravaRa.view.com.FloatShowActionDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class RealNamedDialog extends BaseDialog {
    private Context mContext;
    private TgListener_real_name_single tgListener_real_name_single;
    private EditText et_realname;
    private EditText et_card;
    private TipDialog tipDialog;
    private Button btn_submit;

    private InitBeanmayi initBeanmayi;
    private RequestManager requestManager;
    private LinearLayout ll_realname_root;

    public RealNamedDialog(Context context) {
        super(context);
        this.mContext = context;

    }

    public RealNamedDialog(Context context, InitBeanmayi initBeanmayi, RequestManager requestManager, TgListener_real_name_single tgListener_real_name_single) {
        super(context);
        this.mContext = context;
        this.initBeanmayi = initBeanmayi;
        this.tgListener_real_name_single = tgListener_real_name_single;
        this.requestManager = requestManager;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_floatViewDialog", "style", mContext.getPackageName(), mContext));
        setContentView(OutilTool.getIdByName("miya_realname_dialog", "layout", mContext.getPackageName(), mContext));
        // oncreateView must run first, because the listener setup uses the btn_submit it looks up.
        oncreateView();
        oncreateListener();

    }

    private void oncreateView() {
        ll_realname_root = findViewById(OutilTool.getIdByName("ll_realname_root", "id", mContext.getPackageName(), mContext));
        et_realname = findViewById(OutilTool.getIdByName("et_realname", "id", mContext.getPackageName(), mContext));
        et_card = findViewById(OutilTool.getIdByName("et_card", "id", mContext.getPackageName(), mContext));
        btn_submit = findViewById(OutilTool.getIdByName("btn_submit", "id", mContext.getPackageName(), mContext));

        // The root layout is scrolled, and the submit button is the view kept above the keyboard.
        controlKeyboardLayout(ll_realname_root, btn_submit);
    }

    private void oncreateListener() {

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both fields are trimmed first, so a field holding only spaces counts as empty
                // and gets the fill-in prompt.
                if (!TextUtils.isEmpty(et_realname.getText().toString().trim()) && !TextUtils.isEmpty(et_card.getText().toString().trim())) {
                    sendMsg(et_realname.getText().toString().trim(), et_card.getText().toString().trim());
                } else {
                    tipDialog = new TipDialog(mContext, "请把信息填写完整");
                    tipDialog.show();
                }
            }
        });
    }

    /**
     * 动态监听软键盘
     *
     * @param root       最外层布局，activity布局的最外层布局
     * @param scrollToView 被键盘遮挡的scrollToView，EditText
     */
    private void controlKeyboardLayout(final View root, final View scrollToView) {
        // The listener runs on every layout pass, including when the keyboard opens or closes, and
        // is never removed.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                // screenHeight is only logged; the scroll maths uses the root view's height and
                // the visible frame.
                int screenHeight =getWindow().getDecorView().getRootView().getHeight();
                System.out.println("屏幕的高度=="+screenHeight);
                //获取根布局在窗体的可视区域
                root.getWindowVisibleDisplayFrame(rect);
                //计算根布局视图在底部被隐藏的高度
                int heightDifference = root.getRootView().getHeight() - rect.bottom;


                //此处就是用来获取键盘的高度的， 在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数

                if (heightDifference > 100) {

                    // Example: if rect.bottom is 1200, the button's top is at 1100 and it is 100
                    // tall, then scrollHeight = 1100 + 100 + 50 - 1200 = 50, and the form scrolls
                    // up 50 px. A negative top is clamped to 0.
                    int[] location = new int[2];
                    //获取scrollToView在窗体的坐标,location[0]为x坐标，location[1]为y坐标
                    scrollToView.getLocationInWindow(location);
                    //计算根布局的滚动高度，值为：控件在窗体的纵坐标+控件的高度+底部留白-屏幕可视区域底部
                    int scrollHeight = (location[1]<=0?0:location[1]) + scrollToView.getHeight() + 50 - rect.bottom;
                    System.out.println(" RECT.BOTTOM = " + rect.bottom + " rootInvisibleHeight = " + heightDifference + " location[1] = " + location[1] + " location[0] = " + location[0]);
                    System.out.println("子控件的高度="+scrollToView.getHeight());
                    System.out.println("滚动高度--" + scrollHeight);
                    // scrollTo sets an absolute offset, so repeated layout passes do not add up.
                    root.scrollTo(0, scrollHeight);
                } else {
                    // If the hidden height is 100 px or less, the keyboard is treated as closed
                    // and the scroll is reset.
                    root.scrollTo(0, 0);
                }


            }
        });
    }

    private void sendMsg(String realName, String idCard) {
        // The uid and token come from static fields on LoginInfomayi, so login must have filled
        // them before this dialog is submitted.
        requestManager.getRealNameResult(LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, realName, idCard, initBeanmayi, new RequestCallBack() {
            @Override
            public void success(String response) throws IOException {
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // If "status", "flag" or "info" is missing, a JSONException is thrown and
                    // caught below. In that case no listener callback runs and the dialog stays
                    // open.
                    Boolean status = jsonObject.getBoolean("status");
                    Integer.valueOf(jsonObject.getString("flag"));
                    String info = jsonObject.getString("info");
                    if (status) {
                        Bundle bundle = new Bundle();
                        bundle.putString("newRealName", response);
                        // These values are read from the nested "info" object. If either is
                        // missing, an exception is thrown before the success callback, so nothing
                        // is reported.
                        bundle.putInt("is_adult", jsonObject.getJSONObject("info").getInt("is_adult"));
                        bundle.putInt("allow_time", jsonObject.getJSONObject("info").getInt("allow_time"));
                        bundle.putString("realName", realName);
                        tgListener_real_name_single.onCallback_sucees(1, bundle);
                        // The dialog closes only after a successful verification; the refusal
                        // branch leaves it open.
                        dismiss();

                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("newRealName", response);
                        //调起弹框
                        showTost(info);
                        // The raw response string goes to the failure listener under the
                        // "newRealName" key, with code 2.
                        tgListener_real_name_single.onCallback_fail(2, bundle);
                    }

                } catch (JSONException e) {
                    e.printStackTrace(); // 捕获JSON解析异常
                }
            }

            @Override
            public void failed(String str, IOException exception) {
                // A network failure shows a message only, with no listener callback, and the form
                // stays open.
                showTost("网络错误，请重试");
            }
        }, true);
    }

    public void showTost(String msg) {
        FloatShowActionDialog dialog = new FloatShowActionDialog(mContext);
        dialog.show();
        dialog.setActionText(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling super means the base dialog never starts tracking the
        // back press, so it does not cancel the form.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }
}
