/*
 * Message dialog that looks up its theme, layout and view ids by name in the host package through
 * OutilTool.getIdByName inside onCreate; its OK button dismisses it.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;

/**
 * 提示弹框：show() 之后用 setActionText 显示提示文字，点击确定关闭。
 */
public class FloatShowActionDialog extends BaseDialog {
    private Context mContext;
    private TextView tv_action;

    public FloatShowActionDialog(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set on the dialog's context before setContentView, so the layout inflated
        // next is styled by it.
        getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_floatViewDialog", "style", mContext.getPackageName(), mContext));
        setContentView(OutilTool.getIdByName("miya_show_action_dialog", "layout", mContext.getPackageName(), mContext));
        // Assigned only here, so setActionText has a view to write to only once onCreate has run.
        tv_action = findViewById(OutilTool.getIdByName("tv_action", "id", mContext.getPackageName(), mContext));
        findViewById(OutilTool.getIdByName("btn_action_ok", "id", mContext.getPackageName(), mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing only hides the dialog; the text stays in tv_action if it is shown
                // again.
                dismiss();
            }
        });
    }

    public void setActionText(String text) {
        tv_action.setText(text);
    }
}
