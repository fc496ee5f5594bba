package com.bravaRa.view.com;

import android.app.Dialog;
import android.content.Context;

/**
 * SDK 弹框的基类：各弹框在 onCreate 里按名字找样式和布局，再 setContentView。
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }
}
