/*
 * A customer-service dialog that shows a help page in a WebView and fills a title text with
 * contact lines fetched from the server. Three frames take turns: loading while progress is below
 * 100, then at 100 either the page or the failure frame. The choice at 100 depends on the isErro
 * flag, which onReceivedError sets and the reload button clears. Each call to show() triggers a
 * contact request, and dismiss() destroys the WebView before the window closes.
 */
package com.zalbetro.floatview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.bravaRa.view.com.BaseDialog;
import com.bravaRa.view.com.FloatShowActionDialog;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatViewCustomerServiceDialog extends BaseDialog {
    private Context mContext;
    private TextView  tv_service_title ;
    /**客服界面*/
    private static String[] numbers  = new String[]{"","","",""};
    private static String[] contactWays  = new String[]{"","","",""};
    private ImageView iv_close,iv_close2;
    private WebView cs_wv ;

    private FrameLayout fl_load_fail,fl_loading,fl_load_wv;
    Button btn_load_again;
    private boolean isErro = false;


    public FloatViewCustomerServiceDialog(Context mContext) {
        super(mContext);
        this.mContext =mContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("miya_sdk_style_floatViewDialog", "style", mContext.getPackageName(),mContext));
        setContentView(OutilTool.getIdByName("miya_floatview_customer_service_dialog", "layout", mContext.getPackageName(),mContext));
        oncreateView();
        oncreateListener();
    }
    private void oncreateView(){

        tv_service_title=findViewById(OutilTool.getIdByName("tv_service_title","id",mContext.getPackageName(),mContext));
        cs_wv=findViewById(OutilTool.getIdByName("cs_wv","id",mContext.getPackageName(),mContext));

        btn_load_again=findViewById(OutilTool.getIdByName("btn_load_again", "id", mContext.getPackageName(), mContext));
        fl_loading= findViewById(OutilTool.getIdByName("fl_loading", "id", mContext.getPackageName(), mContext));
        fl_load_fail= findViewById(OutilTool.getIdByName("fl_load_fail", "id", mContext.getPackageName(), mContext));
        fl_load_wv= findViewById(OutilTool.getIdByName("fl_load_wv", "id", mContext.getPackageName(), mContext));
        // The loading frame is made visible before loadUrl, ahead of any progress event.
        showLoadingView();
        // The cache is cleared and disabled, so every open fetches the page again from the
        // network.
        cs_wv. clearCache(true);
        cs_wv.clearHistory();
        cs_wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        // JavaScript and zoom controls are turned on for the service page.
        cs_wv.getSettings().setJavaScriptEnabled(true);
        cs_wv.getSettings().setSupportZoom(true);
        cs_wv.getSettings().setBuiltInZoomControls(true);

        cs_wv.getSettings().setUseWideViewPort(false);
        cs_wv.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        cs_wv.getSettings().setLoadWithOverviewMode(true);
        /** 监听webView加载进度 */
        cs_wv.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onJsAlert (WebView view, String url, String message, JsResult result){
                // Returning true after confirm() means the WebView shows no alert of its own and
                // the script continues at once.
                result.confirm();
                return true;
            }


            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                // Every confirm() in the page resolves as OK without asking the user.
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the choice rests on isErro having been set by onReceivedError for this
                // load. Below 100 the loading frame comes back, including during a reload.
                if (newProgress == 100) {
                    //加载完毕
                    if (!isErro) {
                        //当无错误时，再显示网页
                        showWebView();
                    }else {
                       showfaillayout();
                    }
                } else {
                    //进入加载中界面
                    showLoadingView();
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        cs_wv.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {


            }


            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returns false, so the WebView loads the link itself, for any URL starting with
                // "http", which also covers "https". Other schemes, such as "tel:123", return true
                // and are neither loaded nor passed on.
                boolean success = url.startsWith("http") || url.startsWith("https");
                if (success) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                //当发生错误时显示错误界面
                isErro = true;
            }
        });
        // The page address comes from OutilString.kefuUrl.
        cs_wv.loadUrl(OutilString.kefuUrl);
        iv_close=findViewById(OutilTool.getIdByName("iv_close","id",mContext.getPackageName(),mContext));
        iv_close2=findViewById(OutilTool.getIdByName("iv_close2","id",mContext.getPackageName(),mContext));
    }

    private void showLoadingView() {
        fl_loading.setVisibility(View.VISIBLE);
        fl_load_wv.setVisibility(View.GONE);
        fl_load_fail.setVisibility(View.GONE);
    }

    private void showWebView() {
        fl_loading.setVisibility(View.GONE);
        fl_load_fail.setVisibility(View.GONE);
        fl_load_wv.setVisibility(View.VISIBLE);
    }

    private void showfaillayout() {
        fl_loading.setVisibility(View.GONE);
        fl_load_fail.setVisibility(View.VISIBLE);
        fl_load_wv.setVisibility(View.GONE);
    }

    private void oncreateListener(){
        btn_load_again.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag must be cleared before reload; otherwise the finished reload would
                // still show the failure frame.
                isErro = false;
                cs_wv.reload();
            }
        });
        iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        iv_close2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        // Child views are removed and the WebView is destroyed before the window closes; after
        // this the WebView cannot load again.
        cs_wv.removeAllViews();
        cs_wv.destroy();
        super.dismiss();
    }

    @Override
    public void show() {
        // Dialog.show() runs onCreate on the first show, so tv_service_title already exists when
        // kefuGetinfo fills it.
        super.show();
        kefuGetinfo();
    }



    public void kefuGetinfo(){
        // The expected reply is {"status":true,"info":{"count":n,"data":[...]}}. With status false
        // the title text is left unchanged.
        new RequestManager(mContext).getFloatKefuInfo("all", new RequestCallBack() {
        @Override
        public void success(String result) throws IOException {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
                boolean status =jsonObject.optBoolean("status");
                if(status){
                    JSONObject data = new JSONObject(result).optJSONObject("info");
                    // count is taken from the response, not from the array length. If it exceeds
                    // the array, getString throws and the JSONException is only printed. The
                    // arrays then stay partly filled and the title is not set.
                    int count=data.optInt("count");


                    JSONArray jsonArray=  data.optJSONArray("data");
                    String contactText="";
                    numbers = new String[count];
                    contactWays = new String[count];
                    for (int i=0;i<count;i++){
                        // Each array element is read as a string and parsed again into its own
                        // JSONObject.
                        JSONObject item = new JSONObject(jsonArray.getString(i));
                        numbers[i]=(item.optString("number"));

                        contactWays[i]=(item.optString("contact_way"));

                        // Entries with an empty contact_way are stored but left out of the text.
                        // For example, {"contact_way":"Phone","number":"400"} and
                        // {"contact_way":"","number":"500"} give "Phone:400\n".
                        if(!contactWays[i].equals("")){


                            contactText+=contactWays[i]+":"+ numbers[i]+'\n' ;
                        }



                    }
                    System.out.println(contactText);

                    tv_service_title.setText(contactText);

                }


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void failed(String content, IOException e) {
            // Every failure shows the same network-timeout text, whatever content or exception was
            // passed.
            showTost("网络超时");
        }
    },true);
    }


    public void showTost(String str){
        // A new FloatShowActionDialog is built for each message, and its text is set after show().
        FloatShowActionDialog  dialog = new FloatShowActionDialog(mContext);
        dialog.show();
        dialog.setActionText(str);
    }


}
