/*
 * Holds the text until onCreate, where the layout is inflated and the text is put into its view.
 * The OK button only dismisses the dialog; nothing is reported back to whoever opened it.
 */
package com.zalbetro.floatview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvadex.means.OutilTool;
import com.bravaRa.view.com.BaseDialog;

/**
 * 提示框：显示一条提示信息，点击确定关闭。
 */
public class TipDialog extends BaseDialog {
    private Context mContext;
    /**
     * Set in the constructor and displayed once onCreate runs; null shows an empty text view.
     */
    private String tip;

    public TipDialog(Context context, String tip) {
        super(context);
        this.mContext = context;
        this.tip = tip;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and the views are found by resource name, so the layout must define tv_tip and
        // btn_tip_ok.
        getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_floatViewDialog", "style", mContext.getPackageName(), mContext));
        setContentView(OutilTool.getIdByName("miya_tip_dialog", "layout", mContext.getPackageName(), mContext));
        TextView tv_tip = findViewById(OutilTool.getIdByName("tv_tip", "id", mContext.getPackageName(), mContext));
        tv_tip.setText(tip);
        findViewById(OutilTool.getIdByName("btn_tip_ok", "id", mContext.getPackageName(), mContext)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
