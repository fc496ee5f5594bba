/*
 * Three user-center actions each make one form-encoded RequestManager call and pass an Answer
 * built with that action's failure code. Answer parses the {status, info} reply, puts info into a
 * fresh Bundle and calls the action's ok on success; rejections, parse errors and network failures
 * all reach onfailture with the code, so the view can tell which action failed.
 */
package com.bravaRa.view.presenter;

import android.content.Context;
import android.os.Bundle;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.bravaRa.view.imview.TgFloatWindowUserCenterView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 悬浮窗用户中心：获取验证码、绑定手机、修改密码，结果回给 TgFloatWindowUserCenterView。
 */
public class TgFloatWindowPresenter extends TgBasePresenter<TgFloatWindowUserCenterView> {

    /**
     * Failure codes passed to onfailture, one per action: 3 for getCode, 4 for bandingPhone, 5 for
     * updatePws.
     */
    public static final int GET_CODE_FAIL = 3;
    public static final int BANDING_PHONE_FAIL = 4;
    /** 与 FloatViewChangePasswordDialog.UPDATE_PWS_FAIL 相同 */
    public static final int UPDATE_PWS_FAIL = 5;

    public TgFloatWindowPresenter(TgFloatWindowUserCenterView view) {
        super(view);
    }

    /** 给手机号发验证码，成功时 getCodeOnsuccess(1, bundle{phone}) */
    public void getCode(RequestManager requestManager, Context context, final String phone) {
        requestManager.getPhoneCode(phone, new Answer(GET_CODE_FAIL) {
            @Override
            void ok(Bundle bundle) {
                // The phone is copied from the argument, since the reply carries only info.
                bundle.putString("phone", phone);
                // 1 is the only type passed to getCodeOnsuccess from this presenter.
                view.getCodeOnsuccess(1, bundle);
            }
        }, true);
    }

    /** 当前账号绑定手机号 */
    public void bandingPhone(RequestManager requestManager, Context context, final String phone, String code) {
        // bindPhone adds uid and token from the current login itself; only the phone and code come
        // from here.
        requestManager.bindPhone(phone, code, new Answer(BANDING_PHONE_FAIL) {
            @Override
            void ok(Bundle bundle) {
                bundle.putString("phone", phone);
                view.bandingPhoneOnSuccess(bundle);
            }
        }, true);
    }

    /** 修改当前账号的密码，新旧密码加密后发送 */
    public void updatePws(RequestManager requestManager, Context context, String oldPassword, String newPassword) throws JSONException {
        // uid and token are read from LoginInfomayi at call time, so this depends on an earlier
        // successful login; both passwords are encrypted before they are sent.
        requestManager.updatePws(LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, OutilTool.encryptByPublic(oldPassword),
                OutilTool.encryptByPublic(newPassword), new Answer(UPDATE_PWS_FAIL) {
            @Override
            void ok(Bundle bundle) {
                view.updatePwsONSuccess(bundle);
            }
        }, true);
    }

    /** 服务器的 {status, flag, info}：status 为 true 时 ok，否则 onfailture(failType, info) */
    private abstract class Answer implements RequestCallBack {
        private final int failType;

        Answer(int failType) {
            this.failType = failType;
        }

        abstract void ok(Bundle bundle);

        @Override
        public void success(String result) {
            try {
                JSONObject json = new JSONObject(result);
                if (json.getBoolean("status")) {
                    Bundle bundle = new Bundle();
                    // optString gives "" when info is absent, so every success bundle has an info
                    // entry.
                    bundle.putString("info", json.optString("info"));
                    ok(bundle);
                } else {
                    // The server's message goes to the view with this action's code, so the view
                    // can show it as is.
                    view.onfailture(failType, json.optString("info"));
                }
            } catch (JSONException e) {
                view.onfailture(failType, "数据解析异常");
            }
        }

        @Override
        public void failed(String info, IOException e) {
            // Network failure uses the same failType as a rejection and differs only in the fixed
            // message.
            view.onfailture(failType, "网络错误！");
        }
    }
}
