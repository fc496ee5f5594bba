/*
 * Shows a full-screen notice for a QR-code payment with its method label, amount and order number.
 * The six-argument constructor stores the order, type, listeners and order map, and loads the
 * config properties. onCreate applies the theme and layout by name, resolves the views, and fills
 * them from those fields. The close icon, the back button and the back key each simply dismiss the
 * dialog.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.TgSdkResultListener;

import java.util.HashMap;
import java.util.Properties;

/**
 * 支付功能
 * 弹出支付二维码界面然后等待支付成功的回调
 */
public class PayDialogTip extends BaseDialog{
    private Context mContext;
    private ImageView iv_close;
    private TextView tv_pay_type, tv_money, tv_order;
    private Button btn_back;

    private String payType = "1";
    private TgPlatFormListener tgPlatFormListener;
    private HashMap<String,Object> info;
    String order = "";
    /**
     * Static, so every six-argument construction replaces the Properties shared by all instances.
     */
    private static Properties prop;
    private static final String TAG = "PayDialogTip";
    private TgSdkResultListener tgSdkResultListener;

    /**
     * onCreate dereferences mContext and info, which only the six-argument constructor sets.
     */
    public PayDialogTip(Context context) {
        super(context);
    }

    public PayDialogTip(Context context, String out_trade_no_str, TgPlatFormListener listener, HashMap<String, Object> map, String type, TgSdkResultListener tgSdkResultListener) {
        super(context);
        mContext = context;
        order = out_trade_no_str;
        payType = type;
        tgPlatFormListener = listener;
        this.tgSdkResultListener = tgSdkResultListener;
        info = map;
        prop = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_FullScreenTheme", "style", mContext.getPackageName(), mContext));
        setContentView(OutilTool.getIdByName("miya_pay_dialog_tip","layout", mContext.getPackageName(),mContext));
        iv_close = findViewById(OutilTool.getIdByName("iv_close","id",mContext.getPackageName(),mContext));
        tv_pay_type = findViewById(OutilTool.getIdByName("tv_pay_type","id",mContext.getPackageName(),mContext));
        tv_money = findViewById(OutilTool.getIdByName("tv_money","id",mContext.getPackageName(),mContext));
        tv_order = findViewById(OutilTool.getIdByName("tv_order","id",mContext.getPackageName(),mContext));
        btn_back = findViewById(OutilTool.getIdByName("btn_back","id",mContext.getPackageName(),mContext));
        // "1" selects the WeChat QR label, and any other value, such as "2", selects the Alipay QR
        // label. setText receives a string resource id here.
        if(payType.equals("1")){
            tv_pay_type.setText(OutilTool.getIdByName("miya_sdk_string_pay_wechat_qrcode", "string", mContext.getPackageName(), mContext));
        }else {
            tv_pay_type.setText(OutilTool.getIdByName("miya_sdk_string_pay_ali_qrcode", "string", mContext.getPackageName(), mContext));
        }
        tv_order.setText(order);
        // Appends the yuan sign, so money 6 is shown as "6元". The map must contain money, because
        // toString is called on the value.
        tv_money.setText(info.get("money").toString()+"元");
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dismiss();
            }
        });
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Unlike the chooser dialog, a first back press here closes the dialog, and repeated back
        // events go to default handling.
        if((keyCode==KeyEvent.KEYCODE_BACK) && (event.getRepeatCount())==0){
            dismiss();
            return true;
        }
        return super.onKeyDown(keyCode,event);
    }
}
