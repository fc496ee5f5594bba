/*
 * Callbacks TgFindPresenter uses: changPwsSuccess with the account, or onfailture with code 2.
 */
package com.bravaRa.view.imview;

import android.os.Bundle;

/**
 * 找回/重置密码界面：TgFindPresenter 把结果回给它。
 */
public interface TgFindView {

    void getCodeOnsuccess(int type, Bundle send);

    void verifyCodesuccess(Bundle send);

    void onfailture(int type, String info);

    void changPwsSuccess(Bundle send);
}
