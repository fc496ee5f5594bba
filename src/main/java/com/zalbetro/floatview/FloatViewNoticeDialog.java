/*
 * A notice dialog for the floating window that fetches notice text each time it is shown and
 * displays it in a scrollable TextView. show() first lets the dialog build its views, then
 * getNoticeContent requests the notice with initBeanmayi and "3". A true state shows data.content,
 * and a false state shows a fixed no-notice text. Parse and network failures are reported through
 * showTost.
 */
package com.zalbetro.floatview;

import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.bravaRa.view.com.BaseDialog;
import com.bravaRa.view.com.FloatShowActionDialog;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FloatViewNoticeDialog extends BaseDialog {
    private Context mContext;

    private TextView tv_content;
    private ImageView iv_close;
    private InitBeanmayi initBeanmayi;
    /**
     * This constructor leaves initBeanmayi null, and getNoticeContent passes that null on to the
     * request.
     */
    public FloatViewNoticeDialog(Context mContext) {
        super(mContext);
        this.mContext =mContext;
    }

    public FloatViewNoticeDialog(Context mContext, InitBeanmayi initBeanmayi) {
        super(mContext);
        this.mContext =mContext;
        this.initBeanmayi=initBeanmayi;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_floatViewDialog", "style", mContext.getPackageName(),mContext));
        setContentView(OutilTool.getIdByName("miya_floatview_notice_dialog", "layout", mContext.getPackageName(),mContext));
        oncreateView();
        oncreateListener();
    }

    private void oncreateView(){

        tv_content=findViewById(OutilTool.getIdByName("tv_content","id",mContext.getPackageName(),mContext));
        // Lets long notice text scroll inside the TextView instead of being cut off.
        tv_content.setMovementMethod(ScrollingMovementMethod.getInstance());
        iv_close=findViewById(OutilTool.getIdByName("iv_close","id",mContext.getPackageName(),mContext));
    }

    private void oncreateListener(){
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first show, so tv_content exists before the request is
        // sent.
        super.show();
        getNoticeContent();
    }

    public void getNoticeContent(){
        new RequestManager(mContext).getFloatViewNoticeAndAgreement(initBeanmayi, new RequestCallBack() {
            @Override
            public void success(String result) throws IOException {
                boolean state = false;
                try {
                    // Strict getters are used here. A missing "state", "data" or "content" throws,
                    // the text stays unchanged and the parse-error message is shown. For example,
                    // {"state":true,"data":{}} ends at that message.
                    state = new JSONObject(result).getBoolean("state");
                    if(state){
                        JSONObject data = new JSONObject(result).getJSONObject("data");
                        String content=data.getString("content");

                        tv_content.setText(content);
                        System.out.println("悬浮窗公告返回的data"+data);


                    }else {

                        tv_content.setText("暂时没有公告");
                    }
                } catch (JSONException e) {
                    System.out.println("请求公告异常"+e);
                    e.printStackTrace();
                    showTost("数据解析异常");
                }

            }

            @Override
            public void failed(String content, IOException e) {
                // The content string passed to the failure callback is shown as the message.
                showTost(content);
            }
        },"3",true);
    }

    public void showTost(String str){
        // A new FloatShowActionDialog is built for each message, and its text is set after show().
        FloatShowActionDialog  dialog = new FloatShowActionDialog(mContext);
        dialog.show();
        dialog.setActionText(str);
    }


}
