/*
 * Shows a modal dialog where the player picks a payment method and then starts that payment.
 * onCreate applies the style and layout, which are looked up by name at runtime, and then calls
 * initView. initView uses type to choose which payment rows are visible and selects a default
 * option. It wires four radio buttons so that at most one stays checked, and it fills in the
 * amount and account text. On submit, the checked option writes payType, payName and, for QR
 * options, tradetype into the shared infos map, then hands the map to one of four PayPresenter
 * methods. show and dismiss keep TgFloatManager.isshowing in step with the dialog's visibility.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.TgFloatManager;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.bravaRa.view.imview.TgPayView;
import com.bravaRa.view.presenter.PayPresenter;

import java.util.HashMap;

/***
 * 统一支付界面-充值界面
 * 充值界面布局
 */
public class TgPayChoseDialog2 extends TgBaseDialog<TgPayView, PayPresenter> implements TgPayView {

    Context context;
    /**
     * Order data from the caller: money and goodName are read for display, and submit adds keys to
     * this same map object, so the caller sees those writes.
     */
    HashMap<String, Object> infos;
    TgPlatFormListener tgPlatFormListener;
    private PayPresenter payPresenter;
    /**
     * Replaced in initView by the config file's payment_subject property, which falls back to "1".
     */
    private String payment_subject = "1";

    RequestManager requestManager;
    /**
     * 1 shows only the WeChat rows, 2 shows only the Alipay rows, and any other value shows all
     * four.
     */
    private int type;

    public TgPayChoseDialog2(Context context, RequestManager requestManager, HashMap<String, Object> infos, TgPlatFormListener tgPlatFormListener,int type) {
        super(context);
        this.context = context;
        this.infos = infos;
        this.tgPlatFormListener = tgPlatFormListener;
        this.requestManager = requestManager;
        this.type = type;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // FEATURE_NO_TITLE must be requested before super.onCreate and setContentView, because a
        // window feature cannot be requested once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The style and layout ids are resolved by name against the host package, so resources
        // with exactly these names must exist there.
        getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_PayDialog", "style", context.getPackageName(), context));
        setContentView(LayoutInflater.from(context).inflate(OutilTool.getIdByName("miya_pay_select2", "layout", context.getPackageName(), context),null));
        // Together with onKeyDown, this means the dialog can only be closed by the close icon or
        // by a submit.
        setCancelable(false);
        initView();

    }

    /**
     * 监听Back键按下事件
     * 注意:
     * super.onKeyDown(keyCode, event)表示默认进行按键事件的分配
     * 返回true表示不再继续分发该事件
     * 这里重写该方法的目的在于使dialog中返回按钮不起作用就可以通过在这里截获
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallowing the first back press keeps the dialog open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
        {
            return true;
        }
        // Key events other than a first back press, including repeated back events, get default
        // handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected PayPresenter createPresenter() {
        // The presenter is kept in a field because the submit handler calls it directly.
        payPresenter = new PayPresenter(this, context);
        return payPresenter;
    }

    public void initView()
    {
        LinearLayout ll_pay_ali = this.findViewById(OutilTool.getIdByName("ll_pay_ali", "id", context.getPackageName(), context));
        LinearLayout ll_pay_wechat = this.findViewById(OutilTool.getIdByName("ll_pay_wechat", "id", context.getPackageName(), context));
        LinearLayout ll_pay_ali_qrcode = this.findViewById(OutilTool.getIdByName("ll_pay_ali_qrcode", "id", context.getPackageName(), context));
        LinearLayout ll_pay_wechat_qrcode = this.findViewById(OutilTool.getIdByName("ll_pay_wechat_qrcode", "id", context.getPackageName(), context));


        TextView pay_select_balance = this.findViewById(OutilTool.getIdByName("pay_select_balance", "id", context.getPackageName(), context));
        TextView pay_select_account = this.findViewById(OutilTool.getIdByName("pay_select_account", "id", context.getPackageName(), context));


        RadioGroup pay_form_select_rg = this.findViewById(OutilTool.getIdByName("pay_form_select_rg", "id", context.getPackageName(), context));
        final RadioButton pay_ali_rb = this.findViewById(OutilTool.getIdByName("pay_ali_rb", "id", context.getPackageName(), context));
        final RadioButton pay_wechat_rb = this.findViewById(OutilTool.getIdByName("pay_wechat_rb", "id", context.getPackageName(), context));
        final RadioButton pay_ali_rb_qrcode = this.findViewById(OutilTool.getIdByName("pay_ali_rb_qrcode", "id", context.getPackageName(), context));
        final RadioButton pay_wechat_rb_qrcode = this.findViewById(OutilTool.getIdByName("pay_wechat_rb_qrcode", "id", context.getPackageName(), context));



        // These default checks run before the listeners below are attached, so they do not trigger
        // the mutual unchecking.
        if(type==1)
        {
            ll_pay_ali.setVisibility(View.GONE);
            ll_pay_ali_qrcode.setVisibility(View.GONE);
            ll_pay_wechat_qrcode.setVisibility(View.VISIBLE);
            ll_pay_wechat.setVisibility(View.VISIBLE);
            pay_wechat_rb.setChecked(true);
        }else if(type == 2)
        {
            ll_pay_wechat.setVisibility(View.GONE);
            ll_pay_wechat_qrcode.setVisibility(View.GONE);
            ll_pay_ali_qrcode.setVisibility(View.VISIBLE);
            ll_pay_ali.setVisibility(View.VISIBLE);
            pay_ali_rb.setChecked(true);
        }else {
            ll_pay_wechat.setVisibility(View.VISIBLE);
            ll_pay_wechat_qrcode.setVisibility(View.VISIBLE);
            ll_pay_ali_qrcode.setVisibility(View.VISIBLE);
            ll_pay_ali.setVisibility(View.VISIBLE);
            pay_wechat_rb.setChecked(true);
        }



        // Each of the four listeners unchecks the other three when its own button becomes checked.
        // The setChecked(false) calls fire the other listeners with isChecked false, which do
        // nothing, so there is no recursion.
        pay_wechat_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    pay_ali_rb.setChecked(false);
                    pay_wechat_rb_qrcode.setChecked(false);
                    pay_ali_rb_qrcode.setChecked(false);
                }
            }
        });
        
        pay_ali_rb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            	if (isChecked)
                {
                    pay_wechat_rb.setChecked(false);
                    pay_wechat_rb_qrcode.setChecked(false);
                    pay_ali_rb_qrcode.setChecked(false);
                }
            }
        });
        
        pay_ali_rb_qrcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            	if (isChecked)
                {
                    pay_wechat_rb.setChecked(false);
                    pay_wechat_rb_qrcode.setChecked(false);
                    pay_ali_rb.setChecked(false);
                }
            }
        });
        
        pay_wechat_rb_qrcode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
            	if (isChecked)
                {
                    pay_wechat_rb.setChecked(false);
                    pay_ali_rb_qrcode.setChecked(false);
                    pay_ali_rb.setChecked(false);
                }

            }
        });

        Button pay_select_btn_submit = this.findViewById(OutilTool.getIdByName("pay_select_btn_submit", "id", context.getPackageName(), context));

        ImageView img_close = findViewById(OutilTool.getIdByName("img_close", "id", context.getPackageName(), context));

        // Builds text such as "6(Gold)" from money 6 and goodName "Gold". A missing key is printed
        // as "null" through string concatenation.
        pay_select_balance.setText(infos.get("money")+"(" + infos.get("goodName") + ")");//总额，提字
        // Shows the account held in the static LoginInfomayi.zhognshangAccount at the time the
        // view is built.
        pay_select_account.setText(LoginInfomayi.zhognshangAccount);

        payment_subject = OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("payment_subject", "1");
        
        img_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Reports result code 2 with an empty Bundle before closing, so the caller learns
				// the player backed out.
				tgPlatFormListener.payCallback(2, new Bundle());
				dismiss();
			}
		});

        pay_select_btn_submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	System.out.println("OnClickListenerOnClickListenerOnClickListener");
                // The checks run in a fixed order and only the first checked option acts. If
                // nothing is checked, the click does nothing and the dialog stays open.
                if(pay_ali_rb.isChecked())
                {
                    // The dialog closes before the presenter call, so dismiss has already shown
                    // the floating view again and cleared isshowing.
                    dismiss();
                    BaseZHwanCore.sendLog("调用单平台支付支付宝");
                    infos.put("payType", "23");
                    infos.put("payName", "23");
                    payPresenter.singalPay(context, infos, tgPlatFormListener,requestManager);

                }
                else if(pay_wechat_rb.isChecked())
                {
                    dismiss();
                    BaseZHwanCore.sendLog("调用单平台支付微信");
                    infos.put("payType", "22");
                    infos.put("payName", "22");
                    payPresenter.singalPay_newweixin(context, infos, tgPlatFormListener,requestManager);

                }
                else if(pay_ali_rb_qrcode.isChecked())
                {
                	 dismiss();
                    BaseZHwanCore.sendLog("调用单平台支付支付宝扫码支付");
                    // Both QR branches add tradetype, QR_CODE for Alipay here and NATIVE for
                    // WeChat below. The app branches do not remove a tradetype left in the map by
                    // an earlier submit.
                    infos.put("tradetype", "QR_CODE");
                    infos.put("payType", "23");
                    infos.put("payName", "23");
                    payPresenter.singalPay_QRCODE(context, infos, tgPlatFormListener,requestManager);
                }
                else if(pay_wechat_rb_qrcode.isChecked())
                {
                    BaseZHwanCore.sendLog("调用单平台支付微信扫码支付");
                    infos.put("tradetype", "NATIVE");
                    infos.put("payType", "22");
                    infos.put("payName", "22");
                    // Here dismiss runs after the map writes, not before them; dismiss does not
                    // touch infos, so the presenter receives the same data either way.
                    dismiss();
                    payPresenter.singalPay_newweixin_QRCODE(context, infos, tgPlatFormListener,requestManager);
                }


            }
        });
    }

    @Override
    public void show() {
        super.show();
        // The flag is set only after super.show has displayed the dialog.
        TgFloatManager.isshowing = true;
    }

    @Override
    public void dismiss()
    {
        super.dismiss();
       // Every close path goes through this override, including the submit branches and the close
       // icon, so the floating view is always restored and the flag cleared.
       ZSwanCore.getInstance().showFloatcent();
        TgFloatManager.isshowing = false;
    }

}
