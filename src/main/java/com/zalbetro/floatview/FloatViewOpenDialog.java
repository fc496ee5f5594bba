/*
 * A menu dialog whose theme, layout and view ids are all resolved by name at runtime through
 * OutilTool.getIdByName, using the context's package name. The account and notice rows close the
 * dialog and call FloatManager on ZSwanCore with 1 or 2. The customer-service row launches
 * CustomerThirdActivity. The close icon only dismisses. Each time the dialog is shown, the user
 * text is refreshed from LoginInfomayi.zhognshangAccount. onCreate must look the views up before
 * it wires the listeners.
 */
package com.zalbetro.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.bravaRa.view.com.BaseDialog;

public class FloatViewOpenDialog extends BaseDialog {
    /**
     * Kept because every by-name lookup needs its package name, and the customer-service launch
     * needs it as the starting context.
     */
    private Context mContext;

    private LinearLayout ll_account;
    private LinearLayout ll_notice;
    private LinearLayout ll_customer_service;

    private TextView tv_user;

    public FloatViewOpenDialog(Context context) {
        super(context);
        this.mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so that the layout is inflated with this style.
        this.getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_floatViewDialog", "style", mContext.getPackageName(),mContext));
        setContentView(OutilTool.getIdByName("miya_floatview_dialog", "layout", mContext.getPackageName(),mContext));
        // View lookup must come first, since oncreateListener dereferences the fields that it
        // fills.
        oncreateView();
        oncreateListener();
    }

    private ImageView iv_close;
    private void oncreateView() {
        // The layout must provide all five ids, because oncreateListener and show() use these
        // fields without null checks.
        ll_account = findViewById(OutilTool.getIdByName("ll_account", "id", mContext.getPackageName(),mContext));
        ll_notice = findViewById(OutilTool.getIdByName("ll_notice", "id", mContext.getPackageName(),mContext));
        ll_customer_service = findViewById(OutilTool.getIdByName("ll_customer_service", "id", mContext.getPackageName(),mContext));
        tv_user = findViewById(OutilTool.getIdByName("tv_user", "id", mContext.getPackageName(),mContext));
        iv_close = findViewById(OutilTool.getIdByName("iv_close", "id", mContext.getPackageName(),mContext));
    }


    private void oncreateListener() {
        ll_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes before the hand-off; the notice row below does the same but
                // passes 2.
                dismiss();
                ZSwanCore.getInstance().FloatManager(1);
            }
        });
        ll_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                ZSwanCore.getInstance().FloatManager(2);
            }
        });
        ll_customer_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, CustomerThirdActivity.class);
                try {
                    // 尝试作为 Activity 上下文启动
                    if (mContext instanceof Activity) {
                        ((Activity) mContext).startActivity(intent);
                    } else {
                        // 若不是 Activity 上下文，添加启动标记
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // A non-Activity context cannot start an activity without
                        // FLAG_ACTIVITY_NEW_TASK, which is why that branch adds the flag.
                        mContext.startActivity(intent);
                    }
                    // The dialog is dismissed only after the launch returns normally; if it
                    // throws, the dialog stays open and a short toast is shown.
                    dismiss();
                } catch (Exception e) {
                    Toast.makeText(mContext, "启动失败", Toast.LENGTH_SHORT).show();
                }
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        super.show();
        // Set after super.show(), because the first show runs onCreate, which assigns tv_user;
        // repeating it on every show picks up the current account.
        tv_user.setText(LoginInfomayi.zhognshangAccount);
    }
}
