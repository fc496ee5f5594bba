/*
 * Dialog base that creates its presenter in onCreate by calling createPresenter after BaseDialog's
 * own onCreate, and keeps a loginType for subclasses.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;

import com.bravaRa.view.com.BaseDialog;
import com.bravaRa.view.presenter.TgBasePresenter;

/**
 * 带 Presenter 的弹框基类：onCreate 时由 createPresenter() 创建 presenter。
 * loginType 1 代表普通登陆，2 代表切换账号的登陆。
 */
public abstract class TgBaseDialog<V, P extends TgBasePresenter<V>> extends BaseDialog {

    /**
     * Null until onCreate has run, so subclass constructors and field initialisers cannot use it.
     */
    protected P presenter;
    protected int loginType = 1;

    public TgBaseDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = createPresenter();
    }

    protected abstract P createPresenter();

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }
}
