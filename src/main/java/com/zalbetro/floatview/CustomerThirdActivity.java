/*
 * Sets no content view, so the dialog shown in onCreate is all the user sees; the dialog is built
 * with this activity as its context.
 */
package com.zalbetro.floatview;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * 客服页：悬浮窗菜单的客服入口打开它，显示 FloatViewCustomerServiceDialog，弹框关闭时结束。
 */
public class CustomerThirdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FloatViewCustomerServiceDialog dialog = new FloatViewCustomerServiceDialog(this);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Without this, an empty activity would stay on screen after the dialog closes.
                finish();
            }
        });
        dialog.show();
    }
}
