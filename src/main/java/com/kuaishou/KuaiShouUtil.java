/*
 * Wraps the Kuaishou TurboAgent SDK for an app whose settings come from a properties file. The
 * constructor loads that file into shared static state and asks ZsConfig for a kpid value. init
 * then configures TurboAgent, and the activation, page and payment methods forward events to
 * TurboAgent only when the isOpenKS property is "1". The richer onPay overload also records the
 * order locally and stores a copy of the purchase report. It sends that report and an order-status
 * check through the given RequestManager and passes their outcomes to the ReportCallback.
 * Construct the object (or use getInstance) before init, and call init before the event methods.
 */
package com.kuaishou;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.kwai.monitor.log.TurboAgent;
import com.kwai.monitor.log.TurboConfig;
import com.kwai.monitor.payload.TurboHelper;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ReportCallback;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.zalbetro.util.OrderSpUtils;
import com.zalbetro.util.TTRetryReportDataSpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class KuaiShouUtil {
    /**
     * Static, so every construction of KuaiShouUtil replaces the context and properties seen by
     * all instances, including the singleton.
     */
    private static Context context = null;
    private static KuaiShouUtil instance = null;
    private static Properties prop = null;
    /**
     * Filled by init from the properties; they stay empty strings until init runs with isOpenKS
     * set to "1".
     */
    private static  String ksAPPID = "";
    private static  String ksAPPNAME = "";
    private static  String ksChannel = "";
    /**
     * Per-instance cache for getChannel; it keeps its last value when getChannel is given a null
     * context.
     */
    private String channel = "";
    private static  String debug = "0";
    private static  String pkid = "";

    /**
     * Loads the config file and makes the ZsConfig request on every construction, not only the
     * first.
     */
    public KuaiShouUtil(Context mcontext) {
        context = mcontext;
        prop = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);
        new ZsConfig(context, new ZSResultListener() {
            @Override
            public void onSuccess(Bundle bundle) {
                // pkid remains an empty string until this listener runs, so purchase reports built
                // before then carry an empty pkid and a flag such as "2kspayversion=2".
                pkid =  bundle.getString("kpid");
            }

            @Override
            public void onFailture(String s) {

            }
        });
        // init compares this value with "0" to decide whether TurboAgent debug mode is enabled.
        debug = prop.getProperty("debug");
    }

    public void init(Context context) {
        if(prop.get("isOpenKS").toString().trim().equals("1")) {
            ksAPPID = prop.getProperty("ksAPPID");
            ksAPPNAME = prop.getProperty("ksAPPNAME");
            ksChannel = prop.getProperty("ksChannel");
            // Missing ids only produce a log line and a toast; TurboAgent.init still runs below
            // with the empty values.
            if("".equals(ksAPPID) || "".equals(ksAPPNAME))
            {
                BaseZHwanCore.sendLog("快手：appid或者appname 没有配置参数 ");
                Toast.makeText(context,"请在zsmultil配置快手参数",Toast.LENGTH_SHORT).show();
            }
            // A debug value of "0" leaves SDK debug off; any other value turns it on, and both
            // branches pass the same id, name and channel.
            if(debug.equals("0"))
            {
                TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context)
                        .setAppId(ksAPPID)
                        .setAppName(ksAPPNAME)
                        .setAppChannel(ksChannel)
                        .build()
                );

            }
            else {
                TurboAgent.init(TurboConfig.TurboConfigBuilder.create(context)
                        .setAppId(ksAPPID)
                        .setAppName(ksAPPNAME)
                        .setAppChannel(ksChannel)
                        .setEnableDebug(true)
                        .build()
                );
            }
            System.out.println("快手初始化成功");
        }
    }
    /**
     * 请在您应用注册激活后调用
     */
    public void onAppActive() {
        // Each event method repeats this gate, so with isOpenKS other than "1" they do nothing and
        // print nothing.
        if(prop.get("isOpenKS").equals("1")) {
            TurboAgent.onAppActive();
            System.out.println("快手激活成功");
        }
    }


    // 成功支付上传
    public void onPay(double paynum) {
        if(prop.get("isOpenKS").equals("1")) {
            TurboAgent.onPay(paynum);
            System.out.println("快手付费成功" + paynum );
        }
    }
    /**
     * Does nothing unless isOpenKS is "1". Otherwise it reports the amount to TurboAgent, saves an
     * order record and a pending retry copy of the report, then issues the report request and the
     * order-status request. reportCallback can therefore be called once for each request.
     */
    public void onPay(HashMap<String, Object> payInfo,boolean isNeedPayCallbackResult,String uid, String order, String paystatus, RequestManager requestManager, ReportCallback reportCallback,String content) {

        try {
            String goodsDescription = "钻石";
            String goodsCategory = "钻石";
            String goodsName = "钻石";
            double money = 1;
            int goodsCount = 1;
            if(prop.get("isOpenKS").equals("1")) {
                // goodsCategory is assigned twice below, so the gooddescribe value (default "1")
                // is what gets recorded.
                goodsDescription = payInfo.getOrDefault("gooddescribe","钻石").toString();
                goodsCategory = payInfo.getOrDefault("goodName","钻石").toString();
                goodsName = payInfo.getOrDefault("goodName","1").toString();
                goodsCategory = payInfo.getOrDefault("gooddescribe","1").toString();
                String payType = "wechat";
                Object payId = payInfo.get("payName");
                // payName values 8, 12, 21, 23 and 24 select "alipay"; any other value keeps
                // "wechat".
                if(payId.equals("8") || payId.equals("12") || payId.equals("21") ||payId.equals("23") ||payId.equals("24")  ) {
                    payType = "alipay";
                }
                System.out.println("payflag=" + paystatus);
                try {
                    // A missing money key uses 1.0, and an unparsable value leaves money at 1; for
                    // example "6.00" gives 6.0 and "abc" gives 1.0.
                    money = Double.parseDouble(payInfo.getOrDefault("money",1.0).toString());
                } catch (Exception e) {}
                try {
                    // Same fallback for the count: "3" gives 3, while a non-numeric goodsNum
                    // leaves 1.
                    goodsCount =Integer.parseInt(payInfo.getOrDefault("goodsNum","1").toString());
                } catch (Exception e) {}
                OutilInfo outilInfo = new OutilInfo();
                // First record for this order uses status "2" and the defaulted values above; the
                // finally block later writes a second record with status "4".
                OrderSpUtils.putOrderToList("ks", context, LoginInfomayi.zhognshangUid, order, "2", String.valueOf(money), goodsCategory,
                        String.valueOf(goodsCount), payInfo.get("goodName").toString(), goodsName, payType, "0");
                TurboAgent.onPay(money);
                System.out.println("快手付费成功上报" + money );

                // Stored before the request is sent, so the report stays in storage if sending
                // fails; its time value is the key used to remove it.
                HashMap<String, Object> retryParams = new HashMap<>();
                retryParams.put("type", "purchase");
                retryParams.put("pkid", pkid);
                retryParams.put("channel", "kuaishou");
                retryParams.put("content", content);
                retryParams.put("money", money);
                retryParams.put("order", order);
                retryParams.put("status", paystatus);
                retryParams.put("time", System.currentTimeMillis());
                retryParams.put("pkname", context.getPackageName().trim());
                retryParams.put("uid", uid);
                retryParams.put("did", outilInfo.getZsandroidid(context));
                // With pkid "123" the flag becomes "2kspay123version=2"; the live request below
                // differs by the "3kspay" prefix and its own timestamp.
                retryParams.put("flag", "2kspay" + pkid + "version=2");

                TTRetryReportDataSpUtils.putReportDataToList("ks", context, new JSONObject(retryParams).toString(), retryParams.get("time").toString(), "0");
                HashMap<String, Object> params = new HashMap<>();
                params.put("type", "purchase");
                params.put("pkid", pkid);
                params.put("channel", "kuaishou");
                params.put("content", content);
                params.put("money", money);
                params.put("order", order);
                params.put("status", paystatus);
                params.put("time", System.currentTimeMillis());
                params.put("pkname", context.getPackageName().trim());
                params.put("uid", uid);
                params.put("did", outilInfo.getZsandroidid(context));
                params.put("flag", "3kspay" + pkid + "version=2");
                try {
                    requestManager.saveGuangGaoActionLog(params,
                            new RequestCallBack() {
                                @Override
                                public void success(String res) {
                                    System.out.println("快手支付成功调用成功后发送日志");
                                    // Any success response counts as complete for the callback,
                                    // but only "200" deletes the stored retry copy, so other
                                    // responses leave it in storage.
                                    if (res.equals("200")) {
                                        TTRetryReportDataSpUtils.removeReportData("ks", context, retryParams.get("time").toString());
                                        reportCallback.onReportComplete(true);
                                    } else {
                                        reportCallback.onReportComplete(true);
                                    }
                                }

                                @Override
                                public void failed(String res, IOException e) {
                                    reportCallback.onReportComplete(false);
                                }
                            },
                            false);
                } catch (JSONException e) {
                    reportCallback.onReportComplete(false);
                    e.printStackTrace();
                }

                try {
                    requestManager.checkOrderStatus(order,
                            true,
                            new RequestCallBack() {
                                @Override
                                public void success(String res) {
                                    reportCallback.onReportComplete(true);
                                }

                                @Override
                                public void failed(String res, IOException e) {
                                    reportCallback.onReportComplete(false);
                                }
                            },
                            false);
                } catch (Exception e) {
                    e.printStackTrace();
                    reportCallback.onReportComplete(false);
                } finally {
                    // Runs whether or not the status check throws. It reads payInfo with get, so
                    // money, gooddescribe, goodsNum, goodName, goodsId and payName must all be
                    // present.
                    OrderSpUtils.putOrderToList("ks", context, LoginInfomayi.zhognshangUid, order, "4", payInfo.get("money").toString(), payInfo.get("gooddescribe").toString(),
                            payInfo.get("goodsNum").toString(), payInfo.get("goodName").toString(), payInfo.get("goodsId").toString(), payInfo.get("payName").toString(), "0");
                }
            }
        } catch (Throwable th) {
            // Rethrows unchanged, so any exception from this method reaches the caller.
            throw th;
        }
    }

    public void onResume(Context context) {
        if(prop.get("isOpenKS").equals("1")) {
            // The context must be an Activity, since it is cast before being passed to TurboAgent.
            TurboAgent.onPageResume((Activity) context);
            System.out.println("快手onResume成功" );
        }
    }
    public void onPause(Context context) {
        if(prop.get("isOpenKS").equals("1")) {
            TurboAgent.onPagePause((Activity) context);
            System.out.println("快手onPause成功" );
        }
    }

    public String getChannel(Context context){
        if(context != null) {
              channel = TurboHelper.getChannel(context);
        }
        else {
            System.out.println("当前上下文为null");
        }
        return channel;
    }
    /**
     * Lazy singleton guarded by the class lock; only the first call's context is used, and later
     * arguments are ignored.
     */
    public static synchronized KuaiShouUtil getInstance(Context context) {
        if (instance == null) {
            instance = new KuaiShouUtil(context);
        }
        return instance;
    }
}
