/*
 * onCreate builds the dialog in order: theme, layout, view lookup, click handlers, and then a
 * request to LoginPresenter.savedAccount, whose answer in setAutoAccount fills both fields. Login
 * and quick-register clicks go to the presenter together with the RequestManager, the InitBeanmayi
 * and a common-info string from pdata. The presenter reports back through the TgLoginView
 * callbacks, and both success paths pass loginType along to the next step.
 */
package com.zalbetro.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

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

/**
 * 登录框（切换账号时）：输入账号密码登录，或快速注册。打开时填入本地保存的最新账号。
 * 登录成功后关闭并经 tgListener_real_name_single 回调（loginType 1 普通登陆，2 切换账号）；失败只提示，登录框留着。
 */
public class LoginDialog extends TgBaseDialog<TgLoginView, LoginPresenter> implements TgLoginView {
    private EditText et_account, et_password;
    private Button btn_login, btn_quick_register;

    private Context mContext;
    private TgPlatFormListener tgPlatFormListener;
    private InitBeanmayi initBeanmayi;
    private RequestManager requestManager;
    private TgListener_real_name_single tgListener_real_name_single;
    private TipDialog tipDialog;

    public LoginDialog(Context context, TgPlatFormListener tgPlatFormListener, InitBeanmayi initBeanmayi, RequestManager requestManager, TgListener_real_name_single tgListener_real_name_single) {
        super(context);
        this.mContext = context;
        this.tgPlatFormListener = tgPlatFormListener;
        this.initBeanmayi = initBeanmayi;
        this.requestManager = requestManager;
        this.tgListener_real_name_single = tgListener_real_name_single;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme goes on the context before setContentView inflates the layout.
        getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_floatViewDialog", "style", mContext.getPackageName(), mContext));
        setContentView(OutilTool.getIdByName("miya_login_dialog", "layout", mContext.getPackageName(), mContext));
        oncreateView();
        oncreateListener();
        // Runs after oncreateView so that setAutoAccount can write into et_account and
        // et_password; called any earlier, those fields would still be null.
        presenter.savedAccount(mContext, tgPlatFormListener);
    }

    private void oncreateView() {
        et_account = findViewById(OutilTool.getIdByName("et_account", "id", mContext.getPackageName(), mContext));
        et_password = findViewById(OutilTool.getIdByName("et_password", "id", mContext.getPackageName(), mContext));
        btn_login = findViewById(OutilTool.getIdByName("btn_login", "id", mContext.getPackageName(), mContext));
        btn_quick_register = findViewById(OutilTool.getIdByName("btn_quick_register", "id", mContext.getPackageName(), mContext));
    }

    private void oncreateListener() {
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed values are both the ones checked and the ones sent, so leading or
                // trailing spaces never reach the request.
                String account = et_account.getText().toString().trim();
                String password = et_password.getText().toString().trim();
                if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
                    tipDialog = new TipDialog(mContext, "请将数据填写完整");
                    tipDialog.show();
                    return;
                }
                // pdata is built afresh on each click, and every argument is handed to
                // LoginPresenter.login as is.
                presenter.login(mContext, account, password, requestManager, initBeanmayi, pdata(), tgPlatFormListener, false);
            }
        });
        btn_quick_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Quick register needs no typed input, so nothing from the form is sent.
                presenter.quickRegister(mContext, requestManager, initBeanmayi, pdata(), tgPlatFormListener);
            }
        });
    }

    private String pdata() {
        // Built on each call from the context and from the Wi-Fi IP and version that initBeanmayi
        // holds at that moment.
        return OutilTool.addcommantinfo(mContext, initBeanmayi.getWifiIp(), initBeanmayi.getversion());
    }

    @Override
    protected LoginPresenter createPresenter() {
        // Assigns the field directly as well as returning it.
        presenter = new LoginPresenter(this);
        return presenter;
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener tgPlatFormListener, Bundle bundle) {
        // Dismissed before the callback, so whatever the listener shows next is not covered by
        // this dialog.
        dismiss();
        tgListener_real_name_single.onCallback_sucees(loginType, bundle);
    }

    @Override
    public void registOnsuccess(TgPlatFormListener tgPlatFormListener, Bundle bundle) {
        dismiss();
        // A registration success goes to ZSwanCore's register-succeed screen with the same bundle
        // and loginType, not to tgListener_real_name_single.
        ZSwanCore.getInstance().showRegisterSucceed(mContext, bundle, loginType);
    }

    @Override
    public void getCodeOnsuccess(int flag, Bundle bundle) {
    }

    @Override
    public void setOnfailture(int errorCode, String msg) {
        // Each failure opens a new TipDialog on top of the login dialog; only msg is shown, and
        // errorCode is not displayed.
        tipDialog = new TipDialog(mContext, msg);
        tipDialog.show();
    }

    @Override
    public void setAutoAccount(TgPlatFormListener tgPlatFormListener, Bundle bundle, String username, String password) {
        // Called with the reply to the savedAccount request made in onCreate; a null username or
        // password leaves that field empty.
        et_account.setText(username);
        et_password.setText(password);
    }
}
