/*
 * passWordChang encrypts the new password, sends it with the account as a form through
 * RequestManager.resetPassword, and reports to the TgFindView on the main thread: changPwsSuccess
 * with the account, or onfailture with RESETPASSWORD_FAIL.
 */
package com.bravaRa.view.presenter;

import android.content.Context;
import android.os.Bundle;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.bravaRa.view.imview.TgFindView;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码：把账号的新密码（加密后）发给服务器，结果回给 TgFindView。
 */
public class TgFindPresenter extends TgBasePresenter<TgFindView> {

    /** 重置密码失败（与 ResetPasswordDialog.RESETPASSWORD_FAIL 相同） */
    public static final int RESETPASSWORD_FAIL = 2;

    public TgFindPresenter(TgFindView view) {
        super(view);
    }

    public void passWordChang(Context context, RequestManager requestManager, final String account, String newPassword) {
        requestManager.resetPassword(account, OutilTool.encryptByPublic(newPassword), new RequestCallBack() {
            @Override
            public void success(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // A true status yields a bundle holding only the account argument; nothing
                    // from the reply is copied into it.
                    if (json.getBoolean("status")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("account", account);
                        view.changPwsSuccess(bundle);
                    } else {
                        // Server rejection, parse errors and network failure all use the same code
                        // and differ only in the message text.
                        view.onfailture(RESETPASSWORD_FAIL, json.optString("info"));
                    }
                } catch (JSONException e) {
                    view.onfailture(RESETPASSWORD_FAIL, "数据解析异常");
                }
            }

            @Override
            public void failed(String info, IOException e) {
                view.onfailture(RESETPASSWORD_FAIL, "网络错误！");
            }
        }, true);
    }
}
