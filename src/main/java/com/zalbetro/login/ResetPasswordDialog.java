/*
 * Lets a user set a new password for an account and, once the server accepts it, logs in again
 * with that password. The submit button checks the two fields locally and passes the account and
 * new password to the presenter created in createPresenter. The presenter reports back through the
 * TgFindView callbacks; only onfailture and changPwsSuccess act on them here. changPwsSuccess
 * records timing and memory figures on the init bean and sends a login request with the encrypted
 * password. On the reply it fills the shared login state, stores the credentials, fires statistics
 * requests, and tells the real-name listener whether login succeeded, using code 1 or 2 chosen by
 * loginType.
 */
package com.zalbetro.login;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgListener_real_name_single;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.zalbetro.floatview.TipDialog;
import com.zalbetro.util.TgSPUtils;
import com.bravaRa.view.TgBaseDialog;
import com.bravaRa.view.imview.TgFindView;
import com.bravaRa.view.presenter.TgBasePresenter;
import com.bravaRa.view.presenter.TgFindPresenter;

import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ResetPasswordDialog extends TgBaseDialog<TgFindView, TgBasePresenter<TgFindView>> implements TgFindView {
    private ImageView iv_close;
    private EditText et_new_password, et_new_password_confirm;
    private Button btn_submit;

    private Context mContext;
    /**
     * 登陆的用户名
     */
    private String account;
    private TgListener_real_name_single tgListener_real_name_single;
    private TgPlatFormListener tgPlatFormListener;
    private InitBeanmayi initBeanmayi;
    private RequestManager requestManager;
    private TgFindPresenter findPresenter;
    private TipDialog tipDialog;
    /**
     * The failure type that onfailture shows to the user in a tip; every other type is ignored.
     */
    public static final int RESETPASSWORD_FAIL = 2;

    /**
     * Leaves the listeners, init bean and request manager unset and the account empty. Submit and
     * changPwsSuccess read those fields, so the reset flow relies on the full constructor.
     */
    public ResetPasswordDialog(Context context) {
        super(context);
        this.mContext = context;
        account = "";
    }

    public ResetPasswordDialog(Context context, String account, TgPlatFormListener tgPlatFormListener, InitBeanmayi initBeanmayi, RequestManager requestManager, TgListener_real_name_single tgListener_real_name_single) {
        super(context);
        this.mContext = context;
        this.tgPlatFormListener = tgPlatFormListener;
        this.initBeanmayi = initBeanmayi;
        this.requestManager = requestManager;
        this.tgListener_real_name_single = tgListener_real_name_single;
        // The account is sent with the password change and reused as the user name for the
        // follow-up login.
        this.account = account;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style, layout and view ids are looked up by name in the host app's package, so these
        // resource names must exist there.
        getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_floatViewDialog","style",mContext.getPackageName(),mContext));
        setContentView(OutilTool.getIdByName("miya_reset_password_dialog", "layout", mContext.getPackageName(), mContext));
        oncreateView();
        oncreateListener();
    }

    private void oncreateView() {
        et_new_password = findViewById(
                OutilTool.getIdByName("et_new_password", "id", mContext.getPackageName(), mContext));
        et_new_password_confirm = findViewById(
                OutilTool.getIdByName("et_new_password_confirm", "id", mContext.getPackageName(), mContext));
        btn_submit = findViewById(
                OutilTool.getIdByName("btn_submit", "id", mContext.getPackageName(), mContext));
        iv_close = findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(), mContext));

    }

    private void oncreateListener() {
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First check: both fields must be non-empty. The raw text is tested before
                // trimming, so a field of spaces passes this check.
                if (!TextUtils.isEmpty(et_new_password.getText().toString()) && !TextUtils.isEmpty(et_new_password_confirm.getText().toString())) {
                } else {
                    tipDialog = new TipDialog(mContext, "请将数据填写完整");
                    tipDialog.show();
                    return;
                }
                // Second check: the fields are compared untrimmed, so "abc123" and "abc123 " count
                // as different and are rejected.
                if (et_new_password.getText().toString().equals(et_new_password_confirm.getText().toString())) {

                } else {
                    tipDialog = new TipDialog(mContext, "填写的新密码不一致");
                    tipDialog.show();
                    return;
                }
                // Third check: the trimmed length must be 6 to 16 inclusive. For example, "abc123"
                // (6) passes and "abc12" (5) fails.
                if (et_new_password_confirm.getText().toString().trim().length() >= 6 && et_new_password_confirm.getText().toString().trim().length() <= 16) {
                } else {
                    tipDialog = new TipDialog(mContext, "密码必须大于6小于16位");
                    tipDialog.show();
                    return;
                }
                // Sends the trimmed confirmation value. The result comes back asynchronously
                // through changPwsSuccess or onfailture.
                findPresenter.passWordChang(mContext, requestManager, account, et_new_password_confirm.getText().toString().trim());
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
    protected TgBasePresenter<TgFindView> createPresenter() {
        // findPresenter is assigned only here, and the submit handler calls it, so this must have
        // run before the first click.
        findPresenter = new TgFindPresenter(this);
        return findPresenter;
    }

    @Override
    public void getCodeOnsuccess(int type, Bundle send) {

    }

    @Override
    public void verifyCodesuccess(Bundle send) {

    }

    @Override
    public void onfailture(int type, String info) {
        if (type == RESETPASSWORD_FAIL) {
            tipDialog = new TipDialog(mContext, info);
            tipDialog.show();

        }
    }

    @Override
    public void changPwsSuccess(Bundle send) {
        // Dismisses before the login request, but the new password is still read from the dialog's
        // field later, for both encryption and local storage.
        dismiss();
        Date now = new Date(System.currentTimeMillis());
        // Logintime1 is set before the login request and Logintime2 when the reply arrives, both
        // in epoch milliseconds, for example 1000 and 1350 for a 350 ms round trip.
        initBeanmayi.setLogintime1(now.getTime());
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss:SS");
        java.util.Date date = new java.util.Date();
        String sendTime = formatter.format(date);
        initBeanmayi.setLogintime3(now.getTime() + "");
        // A memory reading is taken here before the request; a second reading is stored as
        // Loginmemory2 when the reply arrives.
        initBeanmayi.setLoginmemory1(OutilTool.getMemory(mContext));

        dismiss();
        LoginInfomayi infomayi = new LoginInfomayi();
        infomayi.putUserName(account);
        // Only the encrypted new password goes into the request; the plain trimmed value is what
        // TgSPUtils stores on success.
        infomayi.putpwWord(OutilTool.encryptByPublic(et_new_password_confirm.getText().toString().trim()));
        infomayi.putthisIp(initBeanmayi.getWifiIp());
        infomayi.putgameId(initBeanmayi.getGameid());
        infomayi.putplamId(initBeanmayi.getplatform());
        infomayi.putchannel(initBeanmayi.getchannel());
        infomayi.putareaId(initBeanmayi.getarea());
        // pdata is built once and reused for the login request and both statistics requests.
        final String pdata = OutilTool.addcommantinfo(mContext, initBeanmayi.getWifiIp(), initBeanmayi.getversion());
        infomayi.putPdata(pdata);

        requestManager.loginRequst(initBeanmayi, infomayi, new RequestCallBack() {
            @Override
            public void failed(String info, IOException ex) {
                // On a network failure, shows a tip and reports failure with the IOException
                // message appended to the error text.
                tipDialog = new TipDialog(mContext, "网络错误！");
                tipDialog.show();
                Bundle bundle = new Bundle();
                bundle.putString("errorMessage", "登陆失败登录请求失败" + ex.getMessage());
                // Here and below, loginType 1 reports code 1 and any other value reports code 2.
                if (loginType == 1) {
                    tgListener_real_name_single.onCallback_fail(1, bundle);
                } else {
                    tgListener_real_name_single.onCallback_fail(2, bundle);
                }
            }

            @Override
            public void success(String result) throws IOException {
                try {
                    Date now = new Date(System.currentTimeMillis());
                    initBeanmayi.setLogintime2(now.getTime());
                    initBeanmayi.setLoginmemory2(OutilTool.getMemory(mContext));
                    JSONObject resultjson = new JSONObject(result);
                    JSONObject objectjson = null;
                    // A true status means login succeeded; otherwise the info field holds the
                    // server's message.
                    if (resultjson.getBoolean("status")) {
                        initBeanmayi.setStatus("1");
                        objectjson = new JSONObject(result).getJSONObject("info");
                        Map<String, Object> mapjsoninfo = new HashMap<String, Object>();
                        Map<String, Object> mapjsondata = new HashMap<String, Object>();

                        // oufo keeps status, flag, url, and the uid and account from info, but not
                        // the token.
                        mapjsoninfo.put("status", resultjson.get("status"));
                        mapjsoninfo.put("flag", resultjson.get("flag"));
                        mapjsoninfo.put("url", resultjson.get("url"));
                        mapjsondata.put("uid", objectjson.get("uid"));
                        mapjsondata.put("account", objectjson.get("account"));
                        mapjsoninfo.put("info", mapjsondata);

                        initBeanmayi.setOufo(OutilTool.mapToJson(mapjsoninfo));
                        Bundle loginBundle = new Bundle();
                        loginBundle.putString("uid", "" + objectjson.getString("uid"));
                        loginBundle.putString("name", ("" + objectjson.getString("account")));
                        loginBundle.putString("token", ("" + objectjson.getString("token")));
                        // getInt throws if any of these keys is missing or not numeric. That sends
                        // control to the catch below, which reports failure.
                        loginBundle.putInt("is_auth", objectjson.getInt("is_auth"));
                        loginBundle.putInt("is_adult", objectjson.getInt("is_adult"));
                        loginBundle.putInt("allow_time", objectjson.getInt("allow_time"));

                        // Static fields hold the current account, uid and token; the failure
                        // branch clears only the token.
                        LoginInfomayi.zhognshangAccount = objectjson.getString("account");
                        LoginInfomayi.zhognshangUid = objectjson.getString("uid");
                        LoginInfomayi.zhognshangToken = objectjson.getString("token");

                        // 关闭三方登陆的保存信息
                        TgSPUtils.put(mContext, "wxdata", "");
                        TgSPUtils.put(mContext, "threelogin_type", "");
                        // 保存用户数据和密码到本地
                        TgSPUtils.putUserToList(mContext, objectjson.getString("account"), et_new_password_confirm.getText().toString().trim(), false);
                        logininfo(requestManager, mContext, initBeanmayi, pdata);


                        if (loginType == 1) {
                            // The bundle carries uid, name, token and the three int flags read
                            // above.
                            tgListener_real_name_single.onCallback_sucees(1, loginBundle);// 普通登陆时的回调
                        } else {
                            tgListener_real_name_single.onCallback_sucees(2, loginBundle);// 切换账号时的回调
                        }
                        // loginPower is sent after both server success and server failure, but not
                        // after a parse error or network failure.
                        loginPower(requestManager, mContext, initBeanmayi, pdata);
                    } else {
                        JSONObject json = new JSONObject(result);
                        initBeanmayi.setStatus("0");
                        // The server's info text is kept in oufo and shown to the user in the tip.
                        initBeanmayi.setOufo(json.getString("info") + "");
                        LoginInfomayi.zhognshangToken = "";
                        tipDialog = new TipDialog(mContext, json.get("info") + "");
                        tipDialog.show();
                        Bundle bundle = new Bundle();
                        if (loginType == 1) {
                            bundle.putString("errorMessage", "登陆失败" + result);
                            tgListener_real_name_single.onCallback_fail(1, bundle);// 普通登陆时的回调
                        } else {
                            bundle.putString("errorMessage", "切换账号失败" + result);
                            tgListener_real_name_single.onCallback_fail(2, bundle);// 切换账号时的回调
                        }
                        loginPower(requestManager, mContext, initBeanmayi, pdata);
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply, including a missing key, reports
                    // failure with the raw reply appended.
                    tipDialog = new TipDialog(mContext, "数据解析异常");
                    tipDialog.show();
                    TgSPUtils.put(mContext, "wxdata", "");
                    TgSPUtils.put(mContext, "threelogin_type", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("errorMessage", (loginType == 1 ? "登陆失败" : "切换账号失败") + result);
                    tgListener_real_name_single.onCallback_fail(loginType == 1 ? 1 : 2, bundle);
                }

            }
        }, true);
    }

    /**
     * Statistics request with empty callbacks, so its outcome never affects the login result.
     */
    public void logininfo(RequestManager requestManager, final Context mcontext, final InitBeanmayi initBeanmayi, String pdata) {
        requestManager.statisticsLoginInfo(initBeanmayi, new RequestCallBack() {
            @Override
            public void failed(String info, IOException ex) {
            }

            @Override
            public void success(String result) throws IOException {

            }
        }, pdata);
    }

    /**
     * Same as logininfo but for the login power statistics; the reply is ignored.
     */
    public void loginPower(RequestManager requestManager, final Context mcontext, final InitBeanmayi initBeanmayi, String pdata) {
        requestManager.statisticsLoginPower(initBeanmayi, new RequestCallBack() {
            @Override
            public void failed(String info, IOException ex) {
            }

            @Override
            public void success(String result) throws IOException {
            }
        }, pdata);
    }

}
