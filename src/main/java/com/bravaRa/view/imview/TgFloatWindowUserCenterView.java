/*
 * Callbacks for the floating user center; TgFloatWindowPresenter calls getCodeOnsuccess,
 * bandingPhoneOnSuccess, updatePwsONSuccess, and onfailture with type 3, 4 or 5 naming the failed
 * action.
 */
package com.bravaRa.view.imview;

import android.os.Bundle;

/**
 * 悬浮窗用户中心界面（绑定手机、修改密码）：TgFloatWindowPresenter 把结果回给它。
 */
public interface TgFloatWindowUserCenterView {

    void ChangeBandingPhoneOnSuccess(Bundle bundle);

    void bandingPhoneOnSuccess(Bundle bundle);

    void deletePhoneOnSuccess(Bundle bundle);

    void updatePwsONSuccess(Bundle bundle);

    void onfailture(int type, String message);

    void getCodeOnsuccess(int type, Bundle bundle);

    void tempAccountToFormalSuccess(Bundle bundle);

    void getUserInfo(Bundle bundle);
}
