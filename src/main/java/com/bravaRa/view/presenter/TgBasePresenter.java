/*
 * Holds the view passed in; subclasses report request results through it.
 */
package com.bravaRa.view.presenter;

/**
 * Presenter 基类：持有它服务的界面（view），请求的结果通过 view 的方法回给界面。
 */
public class TgBasePresenter<V> {

    protected V view;

    public TgBasePresenter(V view) {
        this.view = view;
    }
}
