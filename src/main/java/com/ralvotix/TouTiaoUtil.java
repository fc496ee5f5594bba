/*
 * Reports game conversion events (launch, purchase and registration) to the BDConvert SDK. It also
 * mirrors purchase and registration records to the app's own server through RequestManager,
 * keeping a local retry copy until the server answers "200". The constructor must run first,
 * because it loads the properties file and stores the context in static fields that later calls
 * read. init and the reporting methods act only when the trimmed isOpenTT property equals "1". The
 * purchase and register methods request pkid through a ZsConfig listener, write local records,
 * call ConvertReportHelper and then build the server payload.
 */
package com.ralvotix;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.bytedance.ads.convert.BDConvert;
import com.bytedance.ads.convert.config.BDConvertConfig;
import com.bytedance.ads.convert.event.ConvertReportHelper;
import com.bytedance.hume.readapk.HumeSDK;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ReportCallback;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.zalbetro.util.OrderSpUtils;
import com.zalbetro.util.TTRetryReportDataSpUtils;
import com.zalbetro.util.TTRetryReportRegisterSpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class TouTiaoUtil {

	/**
	 * Static, so each new instance reloads it and replaces the settings seen by every instance.
	 */
	private static Properties prop;
	private String channel="";
	private String humeVersion="";
	/**
	 * Static and overwritten by each constructor; the purchase methods use it for toasts, local
	 * stores and the package name, while onEventRegister uses its own parameter.
	 */
	private static Context context;
	private static String ttAPPID="";	
	private static String ttAPPNAME="";
	private static String debug="0";
	/**
	 * Holds the last "kpid" value delivered by a ZsConfig success callback, starting as "";
	 * payloads read whatever it holds when they are built.
	 */
	private static String pkid="";
	private static String payType="";

    /**
     * Must be called before any other method, since init and the report methods dereference prop.
     */
    public TouTiaoUtil(Context context) {

    	TouTiaoUtil.context = context;
		prop = OutilTool.readPropertites(context, OutilString.CONFIG_FILE);

	}

	public void init(Context context,RequestManager requestManager) {

		// The isOpenTT key must exist in the properties; because the value is trimmed, " 1 " also
		// enables reporting.
		if (prop.get("isOpenTT").toString().trim().equals("1")) {



			debug = prop.getProperty("debug");

			/**
			 * 1、BDConvertConfig 为转化配置类
			 * 2、setAutoSendLaunchEvent(true) 设置自动上报激活事件
			 * 3、setEnableOAID(true) 设置获取OAID
			 */
			BDConvertConfig convertConfig = new BDConvertConfig();
			convertConfig.setAutoSendLaunchEvent(true);

            convertConfig.setEnableLog(false);
			/**
			 * 启用游戏时长
			 */
			convertConfig.setPlaySessionEnable(true);
			// The SDK init call that follows casts the context to Activity, so init must receive
			// an Activity or the cast throws ClassCastException.
			convertConfig.setEnableOAID(true);

			/**
			 * 1、标准版初始化
			 * BDConvert类提供初始化方法
			 */
			BDConvert.INSTANCE.init(context, convertConfig, (Activity) context);

	}
	}
	public void onEventPurchase(HashMap<String, Object> mapzs, boolean first, String uid,
								String order_no,String payflag, final RequestManager requestManager, final ReportCallback reportCallback, final String content){

		// Missing name or description keys fall back to "1".
		String goodName = mapzs.getOrDefault("goodName","1").toString();
		String goodDescribe =    mapzs.getOrDefault("gooddescribe","1").toString();

		System.out.println("payflag="+payflag);
		int money =1;
		try {
			// For example, "30" gives 30, while "30.5" or "abc" throws, shows a toast and reports
			// 1; a missing key parses as 1.
			money  = Integer.parseInt(mapzs.getOrDefault("money","1").toString());
		} catch (Exception e) {
			OutilTool.showTost_zs(context, "头条金额转换异常了，请将金额设置为整数");
			money =1;
		}



		int Item_number =1;
		try {
			// A bad goodsNum falls back to 1 silently, with no toast.
			Item_number = Integer.parseInt(mapzs.getOrDefault("goodsNum","1").toString());
		} catch (Exception e) {
			Item_number =1;
		}
		if(prop.get("isOpenTT").toString().trim().equals("1")) {

			// Only String values match: payName "12" gives alipay, "3" gives wechat, and an
			// Integer 12 also gives wechat. The payName key must be present.
			payType = mapzs.get("payName").equals("8") || mapzs.get("payName").equals("12")
					|| mapzs.get("payName").equals("21") || mapzs.get("payName").equals("23")
					|| mapzs.get("payName").equals("24") ? "alipay" : "wechat";
			// The listener writes the shared static pkid; the payloads below use whatever pkid
			// holds at the moment they are filled.
			new ZsConfig(context, new ZSResultListener() {
				@Override
				public void onSuccess(Bundle bundle) {
					pkid = bundle.getString("kpid");
				}

				@Override
				public void onFailture(String error) {

				}
			});

			// The order record is saved with status "2" before any network call, using the parsed
			// money and count, so it exists even if reporting fails.
			OutilInfo outilInfo = new OutilInfo();

			//支付时将订单存储到sp
			OrderSpUtils.putOrderToList("tt",context, LoginInfomayi.zhognshangUid,order_no,"2",
					String.valueOf(money),goodDescribe,String.valueOf(Item_number
					),mapzs.get("goodName").toString(),goodName,payType,"1");


			// Sends the purchase to the SDK in "¥" with the parsed amount and count; the first
			// flag is passed through unchanged.
			ConvertReportHelper.onEventPurchase(
					mapzs.get("gooddescribe").toString(),
					mapzs.get("goodName").toString(),
					mapzs.get("goodsId").toString(),
					Item_number,
					payType,
					"¥", first, money);


			// map1 is the retry copy: its time value is both the key it is stored under and the
			// key later used to remove it.
			HashMap<String, Object> map1 = new HashMap<>();
			map1.put("type","purchase");
			map1.put("pkid", pkid);
			map1.put("channel","toutiao");
			map1.put("content", content);
			map1.put("money", money);
			map1.put("order", order_no);
			map1.put("status", payflag);
			//获取当前系统时间戳
			map1.put("time",System.currentTimeMillis());
			map1.put("pkname", context.getPackageName().trim());

			map1.put("uid", uid);
			map1.put("did", outilInfo.getZsandroidid(context));
			// The stored copy is tagged "3ttpay" plus pkid plus "version=2", while the sent
			// payload uses "2ttpay".
			map1.put("flag","3ttpay"+pkid+"version=2");



			//存储发送数据的，如果请求失败，下次从sp里面获取自动上报
			TTRetryReportDataSpUtils.putReportDataToList("tt",context,new JSONObject(map1).toString(),map1.get("time").toString(),"0");

			// map is what is sent; it repeats map1's fields but takes its own timestamp.
			HashMap<String, Object> map = new HashMap<>();
			map.put("type","purchase");
			map.put("pkid", pkid);
			map.put("channel","toutiao");
			map.put("content", content);
			map.put("money", money);
			map.put("order", order_no);
			map.put("status", payflag);
			//获取当前系统时间戳
			map.put("time",System.currentTimeMillis());
			map.put("pkname", context.getPackageName().trim());
			map.put("uid", uid);
			map.put("did", outilInfo.getZsandroidid(context));
			map.put("flag","2ttpay"+pkid+"version=2");
			try {

				requestManager.saveGuangGaoActionLog(map, new RequestCallBack() {
					@Override
					public void success(String data) {
						System.out.println("头条支付调用成功后发送日志");
						// Only an exact "200" body deletes the stored copy, looked up by map1's
						// time. Any other body, or a failure, leaves it for the later automatic
						// retry.
						if(data.equals("200")){
							TTRetryReportDataSpUtils.removeReportData("tt",context,map1.get("time").toString());
						}

						// Completion is reported as true for any success body, not only "200".
						reportCallback.onReportComplete(true);
					}

					@Override
					public void failed(String data, IOException e) {
						reportCallback.onReportComplete(false);
					}
				},false);
			} catch (JSONException e) {
				reportCallback.onReportComplete(false);
				e.printStackTrace();
			}


			//判断状态
			try {
				// A second request whose outcome also reaches reportCallback, so the caller can
				// receive two results for one purchase.
				requestManager.checkOrderStatus(order_no,true, new RequestCallBack() {
					@Override
					public void success(String data) {
						reportCallback.onReportComplete(true);
					}

					@Override
					public void failed(String data, IOException e) {
						reportCallback.onReportComplete(false);
					}
				},false);

			} catch (Exception e) {
				e.printStackTrace();
				reportCallback.onReportComplete(false);
			}finally {

				// Runs whether or not checkOrderStatus throws, rewriting the order with status "4"
				// and final flag "0". It uses the raw map strings, so money "30.5" is stored as
				// is, where the earlier record had 1. All six keys must be present.
				OrderSpUtils.putOrderToList("tt",context, LoginInfomayi.zhognshangUid,order_no,"4",
						mapzs.get("money").toString(),mapzs.get("gooddescribe").toString(),mapzs.get("goodsNum").toString(),mapzs.get("goodName").toString(),
						mapzs.get("goodsId").toString(),mapzs.get("payName").toString(),"0");
			}

			System.out.println("头条上报支付完成");
		}

    }



	/**
	 * 支付上报
	 */
	public void onEventPurchase_gravityEngine(HashMap<String, Object> mapzs, boolean first, final String uid,
							   String order_no,String payflag, final RequestManager requestManager, final ReportCallback reportCallback, final String content){

		// Follows onEventPurchase up to the server log, but makes no order-status check and no
		// status-"4" rewrite afterwards.
		String goodName = mapzs.getOrDefault("goodName","1").toString();
		String goodDescribe =    mapzs.getOrDefault("gooddescribe","1").toString();

		System.out.println("payflag="+payflag);
		int money =1;
		try {
			money  = Integer.parseInt(mapzs.getOrDefault("money","1").toString());
		} catch (Exception e) {
			OutilTool.showTost_zs(context, "头条金额转换异常了，请将金额设置为整数");
			money =1;
		}



		int Item_number =1;
		try {
			Item_number = Integer.parseInt(mapzs.getOrDefault("goodsNum","1").toString());
		} catch (Exception e) {
			Item_number =1;
		}

        if(prop.get("isOpenTT").toString().trim().equals("1")) {
            payType = mapzs.get("payName").equals("8") || mapzs.get("payName").equals("12")
                    || mapzs.get("payName").equals("21") || mapzs.get("payName").equals("23")
                    || mapzs.get("payName").equals("24") ? "alipay" : "wechat";

            new ZsConfig(context, new ZSResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    pkid = bundle.getString("kpid");
                }

                @Override
                public void onFailture(String error) {

                }
            });

            OutilInfo outilInfo = new OutilInfo();

            //支付时将订单存储到sp
            OrderSpUtils.putOrderToList("tt", context, LoginInfomayi.zhognshangUid, order_no, "2",
                    String.valueOf(money), goodDescribe, String.valueOf(Item_number
                    ), mapzs.get("goodName").toString(), goodName, payType, "1");

            ConvertReportHelper.onEventPurchase(
                    mapzs.get("gooddescribe").toString(),
                    mapzs.get("goodName").toString(),
                    mapzs.get("goodsId").toString(),
                    Item_number,
                    payType,
                    "¥", first, money);



			HashMap<String, Object> map1 = new HashMap<>();
			map1.put("type","purchase");
			map1.put("pkid", pkid);
			map1.put("channel","toutiao");
			map1.put("content", content);
			map1.put("money", money);
			map1.put("order", order_no);
			map1.put("status", payflag);
			//获取当前系统时间戳
			map1.put("time",System.currentTimeMillis());
			map1.put("pkname", context.getPackageName().trim());
			map1.put("uid", uid);
			map1.put("did", outilInfo.getZsandroidid(context));
			// Here the stored copy is tagged "2ttpay" and the sent payload "3ttpay", both without
			// the version suffix.
			map1.put("flag","2ttpay"+pkid);



			//存储发送数据的，如果请求失败，下次从sp里面获取自动上报
			TTRetryReportDataSpUtils.putReportDataToList("tt",context,new JSONObject(map1).toString(),map1.get("time").toString(),"0");



			HashMap<String, Object> map = new HashMap<>();
			map.put("type","purchase");
			map.put("pkid", pkid);
			map.put("channel","toutiao");
			map.put("content", content);
			map.put("money", money);
			map.put("order", order_no);
			map.put("status", payflag);
			//获取当前系统时间戳
			map.put("time",System.currentTimeMillis());
			map.put("pkname", context.getPackageName().trim());
			map.put("uid", uid);
			map.put("did", outilInfo.getZsandroidid(context));
			map.put("flag","3ttpay"+pkid);

			try {

				requestManager.saveGuangGaoActionLog(map, new RequestCallBack() {
					@Override
					public void success(String data) {
						System.out.println("头条支付调用成功后发送日志");
						// As in onEventPurchase, removal uses map1's time, which may differ from
						// the time in the sent map.
						if(data.equals("200")){
							TTRetryReportDataSpUtils.removeReportData("tt",context,map1.get("time").toString());
						}

						reportCallback.onReportComplete(true);

					}

					@Override
					public void failed(String data, IOException e) {
						reportCallback.onReportComplete(false);
					}
				},false);
			} catch (JSONException e) {
				reportCallback.onReportComplete(false);
				e.printStackTrace();
			}

			System.out.println("头条上报支付完成");
		}

	}



	/**
	 * 注册接口
	 */
	public void onEventRegister(final Context context,final RequestManager requestManager, final String uid, final String realName){

		// Uses the context parameter for the ZsConfig request, the local stores and the package
		// name, not the static field.
		if (prop.get("isOpenTT").toString().trim().equals("1")) {
            new ZsConfig(context, new ZSResultListener() {
                @Override
                public void onSuccess(Bundle bundle) {
                    pkid = bundle.getString("kpid");
                }

                @Override
                public void onFailture(String error) {

                }
            });

			OutilInfo outilInfo = new OutilInfo();

			/**
			 * 上报注册事件
			 */
			ConvertReportHelper.onEventRegister("wechat", true);

			//注册时将注册数据存储到sp
			TTRetryReportRegisterSpUtils.putRegisterToList("tt",context, uid, realName,"1");

			// One map is both stored and sent, so the removal key equals the sent timestamp
			// exactly.
			final HashMap<String, Object> map1 = new HashMap<>();
			map1.put("type","register");
			map1.put("pkid", pkid);
			map1.put("channel","toutiao");
			map1.put("realName", realName);
			//获取当前系统时间戳
			map1.put("time",System.currentTimeMillis());
			map1.put("pkname", context.getPackageName().trim());
			map1.put("uid", uid);
			map1.put("did", outilInfo.getZsandroidid(context));
			map1.put("flag","ttr"+ pkid+"version=2");



			//存储发送数据的，如果请求失败，下次从sp里面获取自动上报
			TTRetryReportDataSpUtils.putReportDataToList("tt",context,new JSONObject(map1).toString(),map1.get("time").toString(),"0");

			try {
				requestManager.saveGuangGaoActionLog(map1, new RequestCallBack() {
					@Override
					public void success(String data) throws IOException {

						System.out.println("头条注册调用成功后发送日志"+data);

						// Only a "200" body removes the stored copy; other bodies leave it queued.
						if(data.equals("200")){
							TTRetryReportDataSpUtils.removeReportData("tt",context,map1.get("time").toString());
						}

					}

					// A failure does nothing, so the stored copy stays for retry and the caller is
					// never notified.
					@Override
					public void failed(String data, IOException e) {
					}
				},false);
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
			System.out.println("头条上报注册完成");
		}


	}

	/** 获取渠道 */
	public String getChannel(Context context) {

		// When disabled, or when context is null, the previous channel value is returned, which is
		// "" until set.
		if (prop.get("isOpenTT").toString().trim().equals("1")) {


			if (context != null) {

				// A null channel becomes the literal string "null"; every other value, including
				// "", is returned unchanged. HumeSDK.getChannel is called up to four times per
				// lookup.
				if (HumeSDK.getChannel(context)==null) {
					channel = "null";
				}else if(HumeSDK.getChannel(context).equals("")) {

					channel = "";
				}else if(HumeSDK.getChannel(context).equals("bytedance_hume")) {

					channel = "bytedance_hume";
				}else{
					channel = HumeSDK.getChannel(context);
				}
			} else {
				System.out.println("当前上下文为null");
			}
		}

		return channel;

	}


	/**
	 * hume版本号
	 */
	public String getHumeVersion() {

		return humeVersion;

	}

}
