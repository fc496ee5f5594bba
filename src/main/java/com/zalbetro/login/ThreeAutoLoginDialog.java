/*
 * Shows an auto-login notice, starts a third-party-account login through the presenter each time
 * it is shown, and closes itself after three seconds unless the user taps the change-account
 * button first. The presenter reports back through loginOnsuccess or setOnfailture, which set
 * loginFlag and loginBundle. dismiss reads changeFlag and loginFlag to choose which real-name
 * listener callback to fire. The result therefore depends on whether the presenter's success
 * callback arrives before the dialog closes. changeFlag, loginFlag and isDismissing are instance
 * state that show() resets, so one instance can be shown again.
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
import com.lanvadex.msdk.api.listener.TgListener_real_name_single;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.zalbetro.floatview.TipDialog;
import com.bravaRa.view.TgBaseDialog;
import com.bravaRa.view.imview.TgLoginView;
import com.bravaRa.view.presenter.LoginPresenter;

public class ThreeAutoLoginDialog extends TgBaseDialog<TgLoginView, LoginPresenter> implements TgLoginView {

    private Button btn_change_user;
    private TextView tv_auto_login_tip;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    private String text;
    private TgPlatFormListener tgPlatFormListener;
    private InitBeanmayi initBeanmayi;
    private TgListener_real_name_single tgListener_real_name_single;
    private RequestManager requestManager;
    private String threelogin_uid = "";
    private String threelogin_token = "";
    private String pdata;
    private Bundle loginBundle;
    /**
     * Guards dismiss so that the close, and its listener callback, happen at most once per show.
     */
    private boolean isDismissing = false;

    /**
     * 0 means a normal close, and 1 means the user chose to change account, which suppresses every
     * login callback.
     */
    private int changeFlag = 0;
    /**
     * Only loginOnsuccess sets this to true; dismiss reports failure whenever it is still false.
     */
    private boolean loginFlag=false;
    /**
     * Holds the pending three-second close so it can be removed from mainHandler before it fires.
     */
    private Runnable autoDismissRunnable;

    public ThreeAutoLoginDialog(Context context) {
        super(context);
    }

    public ThreeAutoLoginDialog(Context mContext, String text, TgPlatFormListener tgPlatFormListener, InitBeanmayi initBeanmayi, RequestManager requestManager, String uid, String token, String pdata, TgListener_real_name_single tgListener_real_name_single) {
        super(mContext);
       this.mContext=mContext;
        this.text=text;
        this.tgPlatFormListener=tgPlatFormListener;
        this.initBeanmayi=initBeanmayi;
        this.requestManager=requestManager;
        this.tgListener_real_name_single=tgListener_real_name_single;
        this.pdata=pdata;
        this.threelogin_uid=uid;
        // The uid and token are passed unchanged to presenter.threeAutoLogin on each show().
        this.threelogin_token=token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setAttributes(getWindow().getAttributes());
        super.onCreate(savedInstanceState);
        // The style id is looked up by name in the host app's package at runtime, not through a
        // generated R constant.
        this.getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_autodialog", "style", mContext.getPackageName(), mContext));
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(OutilTool.getIdByName("miya_login_auto_dialog", "layout", mContext.getPackageName(), mContext), null);

        tv_auto_login_tip = view.findViewById(OutilTool.getIdByName("tv_auto_login_tip", "id", mContext.getPackageName(), mContext));
        btn_change_user = view.findViewById(OutilTool.getIdByName("btn_change_user", "id", mContext.getPackageName(), mContext));

        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tv_auto_login_tip.setText(text);
        btn_change_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the timer first stops it from firing later against this dialog.
                if (autoDismissRunnable != null) {
                    mainHandler.removeCallbacks(autoDismissRunnable);
                }
                // This must be set before dismiss(), because dismiss reads it to skip the success
                // and failure callbacks.
                changeFlag = 1;
                System.out.println("changeFlag 已设为 " + changeFlag);
                System.out.println("后调用关闭");
                dismiss(); // 关闭不走登录回调
                ZSwanCore.getInstance().changeAccount(mContext);
            }
        });


    }

    @Override
         public void show() {
        super.show();
        // These are cleared after super.show(), so a reused instance does not carry over a
        // previous switch, result or closed state.
        changeFlag = 0;
        loginFlag = false;
        isDismissing = false; //每次show复位标识

        // The request is asynchronous; its result arrives later through loginOnsuccess or
        // setOnfailture.
        presenter.threeAutoLogin(mContext,threelogin_uid,threelogin_token,requestManager,initBeanmayi,pdata,tgPlatFormListener);

        System.out.println("show() instance=" + this.hashCode());

        // Dropping any older runnable leaves at most one close timer pending per instance.
        if (autoDismissRunnable != null) {
            mainHandler.removeCallbacks(autoDismissRunnable);
        }

        autoDismissRunnable = new Runnable() {
            @Override
            public void run() {
                System.out.println("Runnable run, instance=" + ThreeAutoLoginDialog.this.hashCode() + ", runnable=" + this.hashCode());
                // This is checked again at fire time because the user may already have closed the
                // dialog through the change-account button.
                if (ThreeAutoLoginDialog.this.isShowing() && !isDismissing) {
                    System.out.println("自动关闭弹框");
                    ThreeAutoLoginDialog.this.dismiss();
                }
            }
        };
        System.out.println("postDelayed runnable=" + autoDismissRunnable.hashCode());
        // For example, if the login succeeds at 1 s, the timer fires at 3 s and reports success.
        // If nothing has arrived by 3 s, dismiss reports failure.
        mainHandler.postDelayed(autoDismissRunnable, 3000);

    }

    @Override
    public void dismiss() {
        if (isDismissing) return; // 防止重复调用

        isDismissing = true;
        System.out.println("dismiss() instance=" + this.hashCode() + ", autoDismissRunnable=" + (autoDismissRunnable == null ? "null" : autoDismissRunnable.hashCode()));
        if (autoDismissRunnable != null) {
            mainHandler.removeCallbacks(autoDismissRunnable);
            // Clearing the reference lets a later show() start from a fresh runnable.
            autoDismissRunnable = null; // 清理引用
        }


        super.dismiss();


        // For example, with changeFlag 0, loginFlag true and loginType 1, the listener gets
        // onCallback_sucees(1, loginBundle). With loginType 3, it gets code 2.
        if (changeFlag == 0) {
            if (loginFlag) {
                System.out.println("进入回调--登录成功");

                if(loginType==1){
                    tgListener_real_name_single.onCallback_sucees(1,loginBundle);
                }else{
                    tgListener_real_name_single.onCallback_sucees(2,loginBundle);
                }

            } else {

                // Failures carry an empty Bundle rather than the presenter's data.
                if(loginType==1){
                    tgListener_real_name_single.onCallback_fail(1,new Bundle());
                }else{
                    tgListener_real_name_single.onCallback_fail(2,new Bundle());
                }
            }
        }
        else{
            System.out.println("用户切换账号，不触发登录回调");
        }
    }


    @Override //创建
    protected LoginPresenter createPresenter() {
        // The presenter field is assigned here as well as returned, so it can be used by show().
        presenter = new LoginPresenter(this);

        return presenter;
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener listener, Bundle loginBundle) {
        // A success that arrives after a change-account tap is dropped, so loginFlag stays false.
        if (changeFlag == 1) {
            System.out.println("用户已切换，忽略自动登录成功");
            return;
        }
            this.loginBundle=loginBundle;
            loginFlag=true;
    }

    @Override
    public void setOnfailture(int errorCode, String msg) {
        // This only records the failure and shows the message; the pending timer still closes the
        // dialog and sends the failure callback.
        loginFlag=false;
        new TipDialog(mContext,msg).show();
    }

    @Override
    public void getCodeOnsuccess(int flag, Bundle bundle) {
    }

    @Override
    public void registOnsuccess(TgPlatFormListener listener, Bundle loginBundle) {

    }

    @Override
    public void setAutoAccount(TgPlatFormListener listener, Bundle loginBundle, String username, String pwd) {

    }


}
