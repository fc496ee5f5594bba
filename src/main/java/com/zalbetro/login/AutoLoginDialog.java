/*
 * A dialog that shows a tip, starts an automatic login through LoginPresenter when shown, and
 * closes itself after 3000 ms unless the user picks change-user first. Presenter callbacks only
 * record the outcome: loginOnsuccess sets loginFlag and loginBundle, and setOnfailture clears
 * loginFlag. The result reaches tgListener_real_name_single only from dismiss(), which checks
 * changeFlag and loginFlag and reports a type of 1 or 2 based on loginType. isDismissing makes
 * that report happen at most once per show, whether the timer, the button or another caller closes
 * the dialog. show() resets all of this state.
 */
package com.zalbetro.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.UserInfomayi;
import com.lanvadex.msdk.api.listener.TgListener_real_name_single;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.zalbetro.floatview.TipDialog;
import com.bravaRa.view.TgBaseDialog;
import com.bravaRa.view.imview.TgLoginView;
import com.bravaRa.view.presenter.LoginPresenter;

import java.util.List;

public class AutoLoginDialog extends TgBaseDialog<TgLoginView, LoginPresenter> implements TgLoginView {
    private Context mContext;
    public static List<UserInfomayi> accountList;
    private String usermyname = "";
    private String usermypw = "";

    private TextView tv_auto_login_tip;
    private Button btn_change_user;
    /**
     * Set true only by loginOnsuccess when no switch is pending; cleared by show() and by
     * failures; dismiss() reads it to choose between the success and fail callbacks.
     */
    private boolean loginFlag;
    /**
     * 0 during a normal show, 1 once change-user is pressed; while it is 1, dismiss() makes no
     * callback and late successes are ignored.
     */
    private int changeFlag;
    private String text;
    private TgPlatFormListener tgPlatFormListener;
    private InitBeanmayi initBeanmayi;
    private RequestManager requestManager;
    private Bundle loginBundle;
    /**
     * uid, token and pdata stay as empty strings when the shorter constructor is used, and they
     * are passed as-is to my_autoLogin.
     */
    private String uid = "";
    private String token = "";
    private String pdata = "";
    // 主线程 Handler，使用主线程 Looper
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    // 标志：弹窗是否正在关闭
    private boolean isDismissing = false;

    private TgListener_real_name_single tgListener_real_name_single;
    /**
     * Holds the single pending auto-close timer; show() replaces it and dismiss() cancels it and
     * clears it.
     */
    private Runnable autoDismissRunnable;

    public AutoLoginDialog(Context context,String text,
            TgPlatFormListener tgPlatFormListener,
            InitBeanmayi initBeanmayi,
            RequestManager requestManager,TgListener_real_name_single tgListener_real_name_single) {
        super(context);
        this.mContext = context;
        this.text = text;
        this.tgPlatFormListener = tgPlatFormListener;
        this.initBeanmayi = initBeanmayi;
        this.requestManager = requestManager;
        this.tgListener_real_name_single = tgListener_real_name_single;
    }
    public AutoLoginDialog(Context context,String text,
            TgPlatFormListener tgPlatFormListener,
            InitBeanmayi initBeanmayi,
            RequestManager requestManager,
            String uid, String token,String pdata,TgListener_real_name_single tgListener_real_name_single) {
        super(context);
        this.mContext = context;
        this.text = text;
        this.tgPlatFormListener = tgPlatFormListener;
        this.initBeanmayi = initBeanmayi;
        this.requestManager = requestManager;
        this.tgListener_real_name_single = tgListener_real_name_single;
        this.uid = uid;
        this.token = token;
        this.pdata = pdata;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setAttributes(getWindow().getAttributes());
        super.onCreate(savedInstanceState);
        // The theme is applied before the layout is inflated so the inflated views pick it up.
        this.getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_autodialog", "style", mContext.getPackageName(),mContext));
        LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(OutilTool.getIdByName("miya_login_auto_dialog", "layout", mContext.getPackageName(),mContext), null);
        tv_auto_login_tip = view.findViewById(OutilTool.getIdByName("tv_auto_login_tip", "id", mContext.getPackageName(),mContext));
        btn_change_user = view.findViewById(OutilTool.getIdByName("btn_change_user", "id", mContext.getPackageName(),mContext));
        this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv_auto_login_tip.setText(text);
        btn_change_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer is cancelled and changeFlag is set to 1 before dismiss(), so dismiss
                // reports nothing; the account change starts only after the dialog has closed.
                if (autoDismissRunnable != null){
                    mainHandler.removeCallbacks(autoDismissRunnable);
                }
                changeFlag = 1;
                System.out.println("changeFlag 已设为 " + changeFlag);
                System.out.println("后调用关闭");
                dismiss();
                ZSwanCore.getInstance().changeAccount(mContext);
            }
        });
    }

    @Override
    protected LoginPresenter createPresenter() {
        // This assigns the inherited presenter field as well as returning it, and show() relies on
        // that field.
        presenter = new LoginPresenter(this);
        return presenter;
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener tgPlatFormListener, Bundle bundle) {
        // A success that arrives after a switch is dropped, which leaves loginFlag false and
        // loginBundle unchanged.
        if (changeFlag == 1) {
            System.out.println("用户已切换，忽略自动登录成功");
            return;
        }
        this.loginBundle = bundle;
        loginFlag = true;
    }

    @Override
    public void registOnsuccess(TgPlatFormListener tgPlatFormListener, Bundle bundle) {
    }

    @Override
    public void getCodeOnsuccess(int flag, Bundle bundle) {

    }

    @Override
    public void setOnfailture(int errorCode, String msg) {
        // Clearing the flag makes a later dismiss report failure; the message is also shown in a
        // TipDialog.
        loginFlag = false;
        new TipDialog(mContext,msg).show();
    }

    @Override
    public void setAutoAccount(TgPlatFormListener tgPlatFormListener, Bundle bundle, String username, String password) {
    }
    @Override
    public void show() {
        // super.show() runs first because the first show triggers onCreate; the state reset
        // afterwards lets a reused dialog start clean.
        super.show();
        changeFlag = 0;
        loginFlag = false;
        isDismissing = false;
        // 自动登录
        presenter.my_autoLogin(mContext, uid, token, requestManager,
                initBeanmayi, pdata, tgPlatFormListener);
        System.out.println("show() instance=" + this.hashCode());
        // A timer left from an earlier show is cancelled so that only one auto-close is ever
        // pending.
        if (this.autoDismissRunnable != null) {
            mainHandler.removeCallbacks(this.autoDismissRunnable);
        }
        this.autoDismissRunnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("Runnable run, instance=" + AutoLoginDialog.this.hashCode() + ", runnable=" + this.hashCode());
                // The isDismissing check makes a timer that fires after another path has closed
                // the dialog do nothing.
                if (AutoLoginDialog.this.isShowing() && !AutoLoginDialog.this.isDismissing) {
                    System.out.println("自动关闭弹框");
                    AutoLoginDialog.this.dismiss();
                }
            }
        };
        System.out.println("postDelayed runnable=" + this.autoDismissRunnable.hashCode());
        // Example: shown at 0 ms with success reported at 1200 ms, the 3000 ms timer dismisses and
        // reports success with the bundle; if success came only at 3500 ms, dismiss would already
        // have reported failure.
        mainHandler.postDelayed(this.autoDismissRunnable, 3000);
    }

    @Override
    public void dismiss() {
        // 防止多次调用 dismiss
        if (isDismissing) {
            return;
        }
        // Set before super.dismiss() and the callbacks so that re-entrant calls return
        // immediately; only show() clears it.
        isDismissing = true;
        System.out.println("dismiss() instance=" + AutoLoginDialog.this.hashCode() + ", autoDismissRunnable=" + (autoDismissRunnable != null ? autoDismissRunnable.hashCode() : "null"));
        if (autoDismissRunnable != null) {
            mainHandler.removeCallbacks(autoDismissRunnable);
            autoDismissRunnable = null;
        }
        super.dismiss();
        // Outcomes: with changeFlag 0 and loginFlag true, success is reported with loginBundle;
        // with changeFlag 0 and loginFlag false, failure is reported with an empty Bundle; with
        // changeFlag 1 there is no callback. A loginType of 1 sends type 1, and any other value
        // sends type 2.
        if (changeFlag == 0) {
            if (loginFlag) {
                System.out.println("进入回调--登录成功");
                if (loginType == 1) {
                    tgListener_real_name_single.onCallback_sucees(1,loginBundle);
                } else {
                    tgListener_real_name_single.onCallback_sucees(2,loginBundle);
                }
            } else {
                if (loginType == 1) {
                    tgListener_real_name_single.onCallback_fail(1,new Bundle());
                } else {
                    tgListener_real_name_single.onCallback_fail(2,new Bundle());
                }
            }
        } else {
            System.out.println("用户切换账号，不触发登录回调");
        }
    }
}
