/*
 * Shows the new account name and password after registration, counts down on the enter-game
 * button, and then closes itself when the countdown runs out or when the user taps the button or
 * the close icon. show() starts the countdown: a daemon Timer ticks once a second and posts the
 * remaining seconds to a Handler. The Handler relabels the button and calls closeTheWindow once
 * the value goes negative. closeTheWindow stops the timer, reports success through the real-name
 * listener with code 1 or 2 chosen by loginType, and then passes the dialog to the screenshot
 * helper via saveUser.
 */
package com.zalbetro.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.TgListener_real_name_single;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.zalbetro.floatview.FloatViewBindingMobilePhoneDialog;
import com.zalbetro.util.ImageSaveUtil;
import com.bravaRa.view.com.BaseDialog;

import java.util.Timer;
import java.util.TimerTask;

public class RegisterSucceedDialog extends BaseDialog {
    private ImageView iv_close;
    private TgPlatFormListener tgPlatFormListener;
    private InitBeanmayi initBeanmayi;
    private RequestManager requestManager;

    private String user, password;
    private Context mContext;

    private TextView tv_register_succeed_binding_phone, tv_register_succeed_user, tv_register_succeed_password;
    private Button btn_register_succeed_enter_game;

    private Handler handler;
    private Timer mOffTime;
    private TimerTask timerTask;
    private TgListener_real_name_single tgListener_real_name_single;
    private Bundle loginBundle;
    /**
     * Chooses the callback code in closeTheWindow: 1 sends code 1 and any other value sends code
     * 2. The short constructor leaves it at 1.
     */
    private int loginType = 1;// 默认是1代表是普通登陆,2代表是切换账号的登陆

    /**
     * Builds its own RequestManager and leaves the listeners, init bean and login bundle null.
     * Closing therefore sends no callback, and the phone-binding dialog receives a null listener
     * and bean.
     */
    public RegisterSucceedDialog(Context context, String user, String password) {
        super(context);
        this.mContext = context;
        this.user = user;
        this.password = password;
        this.requestManager = new RequestManager(context);
    }

    /**
     * Writes to the text views directly, so it must only be called after onCreate has looked them
     * up.
     */
    public void saveUserandpassword(String user, String password) {
        this.user = user;
        this.password = password;
        tv_register_succeed_user.setText(user);
        tv_register_succeed_password.setText(password);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style, layout and view ids are resolved by name at run time against the host app's
        // package, so these resource names must exist in that app.
        getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_floatViewDialog", "style", mContext.getPackageName(), mContext));
        setContentView(OutilTool.getIdByName("miya_register_succeed_dialog", "layout", mContext.getPackageName(), mContext));
        oncreateView();
        oncreateListener();
    }

    /**
     * Full constructor for a login flow: the bundle and loginType are handed back unchanged to the
     * real-name listener when the dialog closes.
     */
    public RegisterSucceedDialog(Context context, String user, String password, TgPlatFormListener tgPlatFormListener, InitBeanmayi initBeanmayi, RequestManager requestManager, TgListener_real_name_single tgListener_real_name_single, Bundle bundle, int loginType) {
        super(context);
        this.mContext = context;
        this.user = user;
        this.password = password;
        this.initBeanmayi = initBeanmayi;
        this.tgPlatFormListener = tgPlatFormListener;
        this.requestManager = requestManager;
        this.tgListener_real_name_single = tgListener_real_name_single;
        this.loginBundle = bundle;
        this.loginType = loginType;
    }


    private void oncreateView() {
        btn_register_succeed_enter_game = findViewById(
                OutilTool.getIdByName("btn_register_succeed_enter_game", "id", mContext.getPackageName(), mContext));
        tv_register_succeed_binding_phone = findViewById(
                OutilTool.getIdByName("tv_register_succeed_binding_phone", "id", mContext.getPackageName(), mContext));
        tv_register_succeed_user = findViewById(
                OutilTool.getIdByName("tv_register_succeed_user", "id", mContext.getPackageName(), mContext));
        tv_register_succeed_password = findViewById(
                OutilTool.getIdByName("tv_register_succeed_password", "id", mContext.getPackageName(), mContext));

        // Fills in the credentials given to the constructor; saveUserandpassword can overwrite
        // them later.
        tv_register_succeed_user.setText(user);
        tv_register_succeed_password.setText(password);

        iv_close = findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));
    }

    private void oncreateListener() {
        btn_register_succeed_enter_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTheWindow();
            }
        });
        tv_register_succeed_binding_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FloatViewBindingMobilePhoneDialog bindingPhoneDialog =
                        new FloatViewBindingMobilePhoneDialog(mContext, requestManager, tgPlatFormListener, initBeanmayi);
                bindingPhoneDialog.setCanceledOnTouchOutside(false);
                bindingPhoneDialog.show();
            }
        });
        // 关闭窗口
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeTheWindow();
            }
        });
    }

    /**
     * 关闭窗口
     */
    private void closeTheWindow() {
        // Dismisses first, then cancels the timer so that no further ticks post another close.
        // mOffTime is created in enterGame, so this expects show() to have run.
        dismiss();
        mOffTime.cancel();
        if (tgListener_real_name_single != null && loginType == 1) {
            tgListener_real_name_single.onCallback_sucees(1, loginBundle);// 普通登陆时的回调
        } else if (tgListener_real_name_single != null) {
            tgListener_real_name_single.onCallback_sucees(2, loginBundle);// 切换账号时的回调
        }
        // The screenshot is taken after the dismiss and after the listener callback.
        saveUser();
    }

    @Override
    public void show() {
        super.show();
        System.out.println("我已进入注册成功页面");
        // Each call to show() creates a fresh Handler, Timer and countdown.
        enterGame();
    }

    /**
     * 调用此方法查看应用是否有所需权限
     *
     * @return true为已授权, false为无权限
     */
    public boolean hasPermission(Context context, String permission) {
        // checkCallingOrSelfPermission returns granted if either the calling process or this app
        // holds the permission.
        if (context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }

    }

    public void saveUser() {
        // The permission result is only printed; the screenshot is attempted whether or not write
        // access is granted.
        hasPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE");
        System.out.println("是否有读写权限==" + hasPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE"));
        // Hands this dialog and the account name to the screenshot helper.
        ImageSaveUtil.saveScreenshotFromActivity(mContext, this, user);
    }


    /**
     * 5秒钟自动关闭这个页面.
     */
    public void enterGame() {
        // 显示进入游戏 3，2，1，0
        // 先用 handle 跟进每秒进行更新一下
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what >= 0) {
                    // 更新倒计时
                    setUpdateView(msg.what);
                } else { //在倒计时结束, 进入游戏
                    // 进入游戏了
                    closeTheWindow();
                }
                super.handleMessage(msg);
            }
        };
        // 初始化一秒计时器
        mOffTime = new Timer(true);
        timerTask = new TimerTask() {
            /*
             * 配置倒计时时间
             * */
            int time_remaining = 4;

            @Override
            public void run() {
                // Stops decrementing at -1, so a tick that arrives before cancel takes effect
                // sends -1 again rather than counting further down.
                if (time_remaining >= 0) {
                    time_remaining--;
                }

                Message message = new Message();
                message.what = time_remaining;
                handler.sendMessage(message);

            }
        };
        // 每秒进行更新.
        mOffTime.schedule(timerTask, 1000, 1000);
    }

    private void setUpdateView(int time) {
        btn_register_succeed_enter_game.setText("进入游戏（" + time + ")");
    }
}
