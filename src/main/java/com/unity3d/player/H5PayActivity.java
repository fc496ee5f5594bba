/*
 * Shows a payment page in a WebView and reports the end of the payment to Unity. The starting
 * intent supplies a payPlatform code and a payUrl; the URL is encoded into a query parameter of a
 * fixed proxy page and loaded. The WebView client hands certain navigations to outside handlers
 * depending on the platform code. Each completion path ends in onH5PayComplete, which notifies the
 * NativeBridge object and closes the activity.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alipay.sdk.app.H5PayCallback;
import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.jalvevel.unityplayer.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class H5PayActivity extends Activity {
    private WebView _payWebView;
    /**
     * Stays -1 when the intent has no payPlatform extra, which matches neither branch below, so
     * every URL then loads inside the WebView.
     */
    private int _payPlatform = -1;
    private Handler _handler = new Handler();
    /**
     * Pending delayed completion for code 7, kept so onPause and a later onResume can cancel it.
     */
    private Runnable _runnable;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h5_pay_activity);

        _payWebView = findViewById(R.id.pay_webview);
        WebSettings settings = _payWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        _payPlatform = getIntent().getIntExtra("payPlatform", -1);
        String payUrl = getIntent().getStringExtra("payUrl");

        _payWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                if (_payPlatform == 7) {
                    if (url.startsWith("weixin://wap/pay?")) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction("android.intent.action.VIEW");
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                            overridePendingTransition(0, 0);
                        }catch (Exception e){
                            onH5PayComplete();
                        }
                        return true;
                    }
                } else if (_payPlatform == 8) {
                    // For code 8, PayTask decides whether the URL is one it handles; if so the
                    // WebView skips it, and the later callback ends the activity whatever the
                    // result holds.
                    PayTask task = new PayTask(H5PayActivity.this);
                    boolean isIntercepted = task.payInterceptorWithUrl(url, true, new H5PayCallback() {
                        @Override
                        public void onPayResult(H5PayResultModel result) {
                            onH5PayComplete();
                        }
                    });
                    if(isIntercepted) return true;
                }
                return false;
            }
        });

        try {
            // Encoding payUrl keeps its own ? and & from splitting the proxy page's query; if
            // encoding throws, nothing is loaded.
            String finalUrl = "https://game.example/open/proxy.html?pay_url=" + URLEncoder.encode(payUrl, "UTF-8");
            _payWebView.loadUrl(finalUrl);
        } catch (UnsupportedEncodingException e) {

        }
    }

    protected void onResume() {
        super.onResume();
        // Each resume schedules completion one second later; leaving the activity within that
        // second, such as when the outside handler opens, cancels it in onPause.
        if(_payPlatform != 7) return;

        // Removes any earlier pending runnable so at most one completion is queued.
        if(_runnable != null){
            _handler.removeCallbacks(_runnable);
        }

        _runnable = new Runnable() {
            @Override
            public void run() {
                onH5PayComplete();
            }
        };
        _handler.postDelayed(_runnable, 1000);
    }

    protected void onPause(){
        super.onPause();
        if(_runnable != null){
            _handler.removeCallbacks(_runnable);
        }
    }

    private void onH5PayComplete(){
        // The empty message carries no result, so Unity learns only that the flow ended; the
        // activity then closes with no transition animation.
        UnityPlayer.UnitySendMessage("NativeBridge", "OnH5PayComplete", "");
        finish();
        overridePendingTransition(0, 0);
    }
}
