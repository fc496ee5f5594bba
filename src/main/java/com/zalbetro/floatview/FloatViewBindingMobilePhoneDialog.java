/*
 * Looks up its theme, layout and views by resource name through OutilTool. It sends both requests
 * through the TgFloatWindowPresenter made in createPresenter, which answers through the
 * TgFloatWindowUserCenterView callbacks this dialog implements. Input is trimmed and checked
 * before each request, so a blank field gets a TipDialog and no request. Success and failure
 * messages also appear in new TipDialogs; the callbacks for the other user-center actions do
 * nothing here.
 */
package com.zalbetro.floatview;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.bravaRa.view.TgBaseDialog;
import com.bravaRa.view.imview.TgFloatWindowUserCenterView;
import com.bravaRa.view.presenter.TgFloatWindowPresenter;

/**
 * 绑定手机：填手机号获取验证码，再填验证码绑定到当前登录的账号。
 */
public class FloatViewBindingMobilePhoneDialog
        extends TgBaseDialog<TgFloatWindowUserCenterView, TgFloatWindowPresenter>
        implements TgFloatWindowUserCenterView {

    private Context mContext;
    /**
     * Passed along with every presenter request this dialog sends.
     */
    private RequestManager requestManager;
    private TgPlatFormListener tgPlatFormListener;
    private InitBeanmayi initBeanmayi;

    private EditText et_phone;
    private EditText et_code;
    private Button btn_get_code;
    private Button btn_binding;
    private ImageView iv_close;
    private TipDialog tipDialog;

    public FloatViewBindingMobilePhoneDialog(Context context, RequestManager requestManager, TgPlatFormListener tgPlatFormListener, InitBeanmayi initBeanmayi) {
        super(context);
        this.mContext = context;
        this.requestManager = requestManager;
        this.tgPlatFormListener = tgPlatFormListener;
        this.initBeanmayi = initBeanmayi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, which inflates the layout with this context.
        getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_floatViewDialog", "style", mContext.getPackageName(), mContext));
        setContentView(OutilTool.getIdByName("miya_floatview_binding_phone_dialog", "layout", mContext.getPackageName(), mContext));
        et_phone = findViewById(OutilTool.getIdByName("et_phone", "id", mContext.getPackageName(), mContext));
        et_code = findViewById(OutilTool.getIdByName("et_code", "id", mContext.getPackageName(), mContext));
        btn_get_code = findViewById(OutilTool.getIdByName("btn_get_code", "id", mContext.getPackageName(), mContext));
        btn_binding = findViewById(OutilTool.getIdByName("btn_binding", "id", mContext.getPackageName(), mContext));
        iv_close = findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));

        btn_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number is checked here only for being non-blank; the same trimmed text is
                // read again for the request.
                if (TextUtils.isEmpty(et_phone.getText().toString().trim())) {
                    showTip("请填写手机号码");
                    return;
                }
                // The reply arrives in getCodeOnsuccess or onfailture.
                presenter.getCode(requestManager, mContext, et_phone.getText().toString().trim());
            }
        });
        btn_binding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both fields must be non-blank before bandingPhone is called.
                if (TextUtils.isEmpty(et_phone.getText().toString().trim()) || TextUtils.isEmpty(et_code.getText().toString().trim())) {
                    showTip("请将数据填写完整");
                    return;
                }
                // The result comes back through bandingPhoneOnSuccess or onfailture.
                presenter.bandingPhone(requestManager, mContext, et_phone.getText().toString().trim(), et_code.getText().toString().trim());
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected TgFloatWindowPresenter createPresenter() {
        // Passing this makes the dialog the presenter's view, so the presenter's replies reach the
        // callbacks below.
        return new TgFloatWindowPresenter(this);
    }

    private void showTip(String msg) {
        // Each call builds a new TipDialog; the field keeps only the latest one, and earlier tips
        // stay open until their own OK button is pressed.
        tipDialog = new TipDialog(mContext, msg);
        tipDialog.show();
    }

    @Override
    public void getCodeOnsuccess(int type, Bundle bundle) {
        showTip("验证码已发送");
    }

    @Override
    public void bandingPhoneOnSuccess(Bundle bundle) {
        // The form is dismissed before the tip is shown; the tip uses mContext rather than this
        // dialog, so it appears after the form has closed.
        dismiss();
        showTip("绑定成功");
    }

    @Override
    public void onfailture(int type, String message) {
        // Shows the message text as given, whichever request type failed.
        showTip(message);
    }

    /**
     * This dialog never sends this request, so the callback does nothing.
     */
    @Override
    public void ChangeBandingPhoneOnSuccess(Bundle bundle) {
    }

    @Override
    public void deletePhoneOnSuccess(Bundle bundle) {
    }

    @Override
    public void updatePwsONSuccess(Bundle bundle) {
    }

    @Override
    public void tempAccountToFormalSuccess(Bundle bundle) {
    }

    @Override
    public void getUserInfo(Bundle bundle) {
    }
}
