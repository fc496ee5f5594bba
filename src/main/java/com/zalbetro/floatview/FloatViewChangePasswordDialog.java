/*
 * A password-change dialog for the floating window. It inflates its layout by resource name,
 * checks the three password fields on submit, and passes the old and new passwords to a
 * TgFloatWindowPresenter that holds this dialog as its view. The outcome is handled in the view
 * callbacks. updatePwsONSuccess closes the dialog, rewrites the saved account list with the new
 * password and then calls ZSwanCore's zhuxiao. onfailture shows a TipDialog only for type
 * UPDATE_PWS_FAIL. The newPassword field carries the submitted value from the click handler to the
 * success callback.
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
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.zalbetro.util.TgSPUtils;
import com.bravaRa.view.TgBaseDialog;
import com.bravaRa.view.imview.TgFloatWindowUserCenterView;
import com.bravaRa.view.presenter.TgBasePresenter;
import com.bravaRa.view.presenter.TgFloatWindowPresenter;

import java.util.Date;
import java.util.List;

import org.json.JSONException;

public class FloatViewChangePasswordDialog
        extends TgBaseDialog<TgFloatWindowUserCenterView, TgBasePresenter<TgFloatWindowUserCenterView>>
        implements TgFloatWindowUserCenterView {

    private Context mContext;
    private TgPlatFormListener tgPlatFormListener;
    private InitBeanmayi initBeanmayi;
    //修改密码界面
    private EditText et_old_password;
    private EditText et_new_password;
    private EditText et_confirm_new_password;
    private Button btn_submit;
    private ImageView iv_close;
    private TgFloatWindowPresenter tgFloatWindowPresenter;
    private RequestManager requestManager;
    /**
     * Holds the trimmed new password from the last submit. updatePwsONSuccess saves this value, so
     * it must be set before success is reported.
     */
    private String newPassword;

    private TipDialog tipDialog;
    /**
     * The only failure type onfailture reacts to; any other type is ignored without a message.
     */
    public static final int UPDATE_PWS_FAIL = 5;

    public FloatViewChangePasswordDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    public FloatViewChangePasswordDialog(Context mContext, RequestManager requestManager, TgPlatFormListener listener,
                                         InitBeanmayi initBeanmayi) {
        super(mContext);
        this.mContext = mContext;
        this.requestManager=requestManager;
        this.tgPlatFormListener=listener;
        this.initBeanmayi=initBeanmayi;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme and layout are looked up by name in the host package through
        // OutilTool.getIdByName. The views are found only after setContentView, because
        // oncreateView needs the inflated layout.
        getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_floatViewDialog", "style", mContext.getPackageName(),mContext));
        setContentView(OutilTool.getIdByName("miya_floatview_change_password_dialog", "layout", mContext.getPackageName(),mContext));
        oncreateView();
        oncreateListener();
    }

    @Override
    protected TgBasePresenter<TgFloatWindowUserCenterView> createPresenter() {
        // The presenter is kept in a field as well as returned, because the submit handler calls
        // updatePws on this concrete type.
        tgFloatWindowPresenter=new TgFloatWindowPresenter(this);
        System.out.println("创建了tgFloatWindowPresenter");
        return tgFloatWindowPresenter;
    }

    private void oncreateView(){
        et_new_password=findViewById(OutilTool.getIdByName("et_new_password","id",mContext.getPackageName(),mContext));
        et_old_password=findViewById(OutilTool.getIdByName("et_old_password","id",mContext.getPackageName(),mContext));
        et_confirm_new_password=findViewById(OutilTool.getIdByName("et_confirm_new_password","id",mContext.getPackageName(),mContext));
        btn_submit=findViewById(OutilTool.getIdByName("btn_submit","id",mContext.getPackageName(),mContext));
        iv_close=findViewById(OutilTool.getIdByName("iv_close","id",mContext.getPackageName(),mContext));
    }

    private void oncreateListener(){
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and the first failure wins: any empty field, then new
                // and confirm fields that differ, then length. Each failure shows a TipDialog and
                // sends nothing.
                if (TextUtils.isEmpty(et_new_password.getText().toString())
                        || TextUtils.isEmpty(et_old_password.getText().toString())
                        || TextUtils.isEmpty(et_confirm_new_password.getText().toString())){
                    tipDialog = new TipDialog(mContext,"请将数据填写完整");
                    tipDialog.show();
                    return;
                }
                // The fields are compared untrimmed, so "abc123" and "abc123 " count as different
                // here.
                if(!(et_new_password.getText().toString().equals(et_confirm_new_password.getText().toString()))){
                    tipDialog = new TipDialog(mContext, "填写的新密码不一致");
                    tipDialog.show();
                    return;
                }
                // The trimmed length must be 6 to 16 inclusive. For example, "abc12" (5
                // characters) is rejected and "abc123" (6) passes.
                if(!(et_confirm_new_password.getText().toString().trim().length()>=6&&et_confirm_new_password.getText().toString().trim().length()<=16)){
                    tipDialog=new TipDialog(mContext,"密码必须大于6小于16位");
                    tipDialog.show();
                }else {

                    try {

                        // The old password is sent as typed, while the new one is trimmed. A
                        // JSONException from this call is only logged and shows the user nothing.
                        newPassword=et_confirm_new_password.getText().toString().trim();
                        tgFloatWindowPresenter.updatePws(requestManager,mContext,et_old_password.getText().toString(),newPassword);

                    } catch (JSONException e) {
                        System.out.println("修改密码异常");
                        e.printStackTrace();
                    }
                }

            }
        });

        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Empty: this dialog reacts only to the password-change callbacks of the shared view
     * interface.
     */
    @Override
    public void ChangeBandingPhoneOnSuccess(Bundle bundle) {

    }

    @Override
    public void bandingPhoneOnSuccess(Bundle bundle) {

    }

    @Override
    public void deletePhoneOnSuccess(Bundle bundle) {

    }

    @Override
    public void updatePwsONSuccess(Bundle bundle) {
        dismiss();
        List<UserInfomayi> userInfomayiList = TgSPUtils.getUserToList(mContext);
        // The loop walks backwards so that removing index i never shifts an unvisited entry into a
        // skipped slot. For example, [A, B, A] for account A drops index 2, then index 0, leaving
        // [B]. The fresh entry then makes [B, A].
        for(int i = userInfomayiList.size()-1;i>=0;i--){

            if(LoginInfomayi.zhognshangAccount.equals(userInfomayiList.get(i).getUname())){
                userInfomayiList.remove(i);
            }
        }
        UserInfomayi userInfomayi = new UserInfomayi();
        userInfomayi.setUname(LoginInfomayi.zhognshangAccount);
        userInfomayi.setUpwd(newPassword);
        // The login time is stored as the current epoch milliseconds in string form.
        userInfomayi.setLoginTime(""+new Date().getTime());
        userInfomayi.setIstemp(false);
        userInfomayiList.add(userInfomayi);
        // The list is saved before zhuxiao runs, so the new password is already stored whatever
        // that call does.
        TgSPUtils.putUserList(mContext, userInfomayiList);

        ZSwanCore.getInstance().zhuxiao(mContext);

    }

    @Override
    public void onfailture(int type, String message) {
        if(type==UPDATE_PWS_FAIL){
            tipDialog=new TipDialog(mContext,message);
            tipDialog.show();
        }
    }

    @Override
    public void getCodeOnsuccess(int type, Bundle bundle) {

    }

    @Override
    public void tempAccountToFormalSuccess(Bundle bundle) {

    }

    @Override
    public void getUserInfo(Bundle bundle) {

    }
}
