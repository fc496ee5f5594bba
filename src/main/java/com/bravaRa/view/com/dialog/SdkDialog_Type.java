/*
 * BaseDialog subclass that only passes its Context to the superclass constructor.
 */
package com.bravaRa.view.com.dialog;

import android.content.Context;

import com.bravaRa.view.com.BaseDialog;

/**
 * SDK 弹框类型（支付二维码界面持有的关闭弹框）。
 */
public class SdkDialog_Type extends BaseDialog {

    public SdkDialog_Type(Context context) {
        super(context);
    }
}
