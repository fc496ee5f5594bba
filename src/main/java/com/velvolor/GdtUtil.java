/*
 * Forwards game events (SDK start, login, register, role creation, level-up, checkout, purchase)
 * to the GDTAction SDK, and for register and purchase also posts a custom log through
 * RequestManager. The constructor loads the config into the shared static prop, asks ZsConfig for
 * pkid and reads the device id. Every public method reads prop's isOpenGDT value, so an instance
 * must be built before any other call. Register and purchase payloads are stored through
 * TTRetryReportDataSpUtils, keyed by their time value, before sending, and are removed only when
 * the server answers "200", so a failed send stays stored. Purchases also write order records
 * through OrderSpUtils.
 */
package com.velvolor;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.ReportCallback;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsAplication;
import com.zalbetro.util.OrderSpUtils;
import com.zalbetro.util.TTRetryReportDataSpUtils;
import com.zalbetro.util.TTRetryReportRegisterSpUtils;
import com.qq.gdt.action.ActionUtils;
import com.qq.gdt.action.GDTAction;
import com.tencent.vasdolly.helper.ChannelReaderUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;


public class GdtUtil {

	/**
	 * Set by the ZsConfig success callback from the bundle key "kpid". It stays "" until that
	 * callback runs, so reports built earlier carry an empty pkid and a flag with no pkid suffix.
	 */
	private static String  pkid = "";
	/**
	 * Static and shared by all instances; each constructor call replaces it. If the isOpenGDT key
	 * is absent, prop.get returns null and every flag check throws NullPointerException.
	 */
	private static Properties prop;
	/**
	 * UASID and SecretKey are filled only by init when the flag is on, and both are passed to
	 * GDTAction.init.
	 */
	private static String UASID = "";
	private static String SecretKey = "";
	private static String Channel = "";
	private static String ChannelId = "";
	/**
	 * Instance cache for getChannel; it keeps its last value when context is null or the flag is
	 * off.
	 */
	private String gdtChannel = "";
	/**
	 * Static, so the most recent constructor's context is the one used by toasts, retry stores and
	 * callbacks of every instance.
	 */
	private static Context context;
    /**
     * Device id from OutilInfo, sent as "did" in every custom log.
     */
    private static String android_id = "";

	public GdtUtil(Context mContext) {
		context = mContext;

		// Loaded before anything else because every other method reads prop.
		prop = OutilTool.readPropertites(mContext, OutilString.CONFIG_FILE);
		new ZsConfig(context, new ZSResultListener() {

			@Override
			public void onFailture(String message) {
			}

			@Override
			public void onSuccess(Bundle bundle) {
				// A failure callback leaves pkid unchanged, "" on first construction.
				pkid = bundle.getString("kpid");
			}
		});

        android_id = new OutilInfo().getZsandroidid(context);
	}
	
	/**
	 * 广点通初始化
	 * 
	 * @param requestManager
	 */
	public void init(RequestManager requestManager) {
		// prop.get returns an Object, which is stringified and trimmed, so a value of " 1 " also
		// counts as enabled; getProperty(...).trim() below throws if a key is missing.
		if (prop.get("isOpenGDT").toString().trim().equals("1")) {

			UASID = prop.getProperty("UASID").trim();
			SecretKey = prop.getProperty("SecretKey").trim();
			Channel = prop.getProperty("Channel").trim();
			ChannelId = prop.getProperty("ChannelId").trim();

			// Only UASID and SecretKey gate initialization; empty Channel or ChannelId values do
			// not stop it.
			if (!UASID.isEmpty() && !SecretKey.isEmpty()) {

				toSendLogInit(requestManager);

			} else {
				System.out.println("广点通：UASID或者SecretKey 没有配置参数");
				Toast.makeText(context, "请在zsmultil配置广点通参数", Toast.LENGTH_SHORT).show();
			}
		} else {

			System.out.println("没开启广点通");
		}
	}
	

	/**
	 * 日志请求SDK初始化日志
	 * 
	 * @param requestManager
	 */
	private void toSendLogInit(RequestManager requestManager) {
		// A null requestManager returns before GDTAction.init, so the SDK stays uninitialized,
		// although the manager is not otherwise used here.
		if (requestManager == null) {
			System.out.println("requestManager为空");
			return;
		}

		// 初始化广点通sdk-SDK 初始化
		GDTAction.init(ZsAplication.getInstance(), UASID, SecretKey);
		// Called only after GDTAction.init has received the credentials.
		GDTAction.start();// Gdtaction.start() 激活
		System.out.println("广点通初始化完毕---init");
	}

	/**
	 * 设置用户唯一标识
	 * 
	 * @param requestManager
	 */
	public void setUserUniqueId(RequestManager requestManager) {
		// Reads LoginInfomayi.zhognshangUid at call time, so it must run after that uid is set;
		// onLogin calls it after reporting the login.
		if (prop.get("isOpenGDT").toString().trim().equals("1")) {
			//设置用户uid
			GDTAction.setUserUniqueId(LoginInfomayi.zhognshangUid);
			System.out.println("设置软用户完毕");
		}
	}

	/**
	 * 注册行为上报
	 * 
	 * @param requestManager
	 * @param userid
	 */
	public void onRegister(Context context,RequestManager requestManager, final String userid,String realName) {
		if (prop.get("isOpenGDT").toString().trim().equals("1")) {
			// The SDK event fires first; the custom server log below is built and sent
			// independently of it.
			ActionUtils.onRegister("examplestudio", true);
			System.out.println("广点通注册完毕");
            TTRetryReportRegisterSpUtils.putRegisterToList("gdt", context, userid, realName, "1");
            // Final so the anonymous callback can read the same map's time value as the removal
            // key.
            final HashMap<String, Object> params2 = new HashMap<>();
            params2.put("type", "register");
            params2.put("pkid", pkid);
            params2.put("channel", "gdt");
            params2.put("realName", realName);
            // The time value is both the retry-store key and a payload field; the callback reads
            // it back from params2 so the removal key matches the stored key exactly.
            params2.put("time", System.currentTimeMillis());
            params2.put("pkname", context.getPackageName().trim());
            params2.put("uid", userid);
            params2.put("did", android_id);
            // With pkid "abc" the flag becomes "2gdtrabc"; with pkid still empty it is just
            // "2gdtr".
            params2.put("flag", "2gdtr" + pkid);
            JSONObject zidingyi2 = new JSONObject(params2);
            System.out.println("广点通自定义register2--" + zidingyi2);
            // Stored before the request so that a failure, a non-"200" reply or a JSONException
            // leaves the payload in the retry store.
            TTRetryReportDataSpUtils.putReportDataToList("gdt", context, zidingyi2.toString(), params2.get("time").toString(), "0");
            try {
                requestManager.saveGuangGaoActionLog(params2, new RequestCallBack() {
                    @Override
                    public void success(String result) throws IOException {
                        System.out.println("广点通注册调用成功后发送日志" + result);
                        // Only the exact string "200" clears the record; any other reply keeps it.
                        if(result.equals("200")) {
                            TTRetryReportDataSpUtils.removeReportData("gdt", context, params2.get("time").toString());
                        }
                    }

                    @Override
                    public void failed(String error, IOException e) {
                    }
                }, false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
		}
	}

	/**
	 * 登录行为上报
	 * 
	 * @param requestManager
	 */
	public void onLogin(RequestManager requestManager) {
		if (prop.get("isOpenGDT").toString().trim().equals("1")) {
			System.out.println("广点通--登录行为打点");
			// onLogin reports the login and then sets the user id, so the uid must already be set
			// when onLogin runs.
			ActionUtils.onLogin("examplestudio", true);
			setUserUniqueId(requestManager);
		}
	}

	/**
	 * 创角行为上报
	 * 
	 * @param requestManager
	 */
	public void onCreateRole(RequestManager requestManager, String roleName) {
		if (prop.get("isOpenGDT").toString().trim().equals("1")) {
			System.out.println("广点通--创角行为打点");
			ActionUtils.onCreateRole(roleName);
		}
	}

	/**
	 * 升级行为上报
	 * 
	 * @param requestManager
	 */
	public void onUpdateLevel(RequestManager requestManager, int level,
			String rolename) {
		if (prop.get("isOpenGDT").toString().trim().equals("1")) {
			System.out.println("广点通--升级行为打点");
			// Only the level reaches the SDK.
			ActionUtils.onUpdateLevel(level);
		}
	}

	/**
	 * 下单行为上报
	 * 
	 * @param requestManager
	 */
	public void onCheckout(RequestManager requestManager,String orderid,
			String goodName, String gooddescribe, int goodPrice,boolean isPaid,String goodId,String excInfo, String vedioUid, boolean isSuccess) {
		if (prop.get("isOpenGDT").toString().trim().equals("1")) {
			System.out.println("广点通--下单行为打点");
			ActionUtils.onCheckout(orderid, goodName, gooddescribe, goodPrice, isPaid, goodId, excInfo, isSuccess);
		}

	}

	/**
	 * 付费行为上报
	 * 
	 * @param requestManager
	 */
	public void onPurchase(String orderid,HashMap<String, Object> payinfo,
			RequestManager requestManager,String status, boolean isSuccess, ReportCallback reportCallback, String content) {
	        // The same two keys are read twice with different defaults: with goodName missing,
	        // goodname is "钻石" and goodName is "1". The two values go into different SDK and
	        // order-record arguments.
	        String gooddescribe = payinfo.getOrDefault("gooddescribe","钻石").toString(); //商品描述
	        String goodname = payinfo.getOrDefault("goodName","钻石").toString(); //商品名称
	        String goodName = payinfo.getOrDefault("goodName","1").toString();
	        String goodDescribe = payinfo.getOrDefault("gooddescribe","1").toString();
	        int real_price;
	        try {//实际支付的金额
	            // A missing money key gives "0" and so 0. A non-integer such as "6.5" shows a
	            // toast and falls back to 1.
	            real_price = Integer.parseInt(payinfo.getOrDefault("money","0").toString());
	        } catch (Exception e) {
	            OutilTool.showTost_zs(context, "广点通金额转换异常了，请将金额设置为整数");
	            real_price = 1;
	        }
	        int goodcount = 1;
	        try {//购买商品的数量
	        	// A missing key or an unparsable goodsNum keeps the count at 1.
	        	goodcount = Integer.parseInt(payinfo.getOrDefault("goodsNum","1").toString());
			} catch (Exception e) {
			}
	        String payTo; //支付方式
			// String equality against five literals selects "alipay"; any other value, including a
			// non-String such as Integer 8, selects "wechat". A missing payName throws
			// NullPointerException here, even when the flag is off, because parsing runs before
			// the flag check.
			if ((payinfo.get("payName").equals( "8"))
					|| (payinfo.get("payName").equals("12"))
					|| (payinfo.get("payName").equals("21"))
					|| (payinfo.get("payName").equals("23"))
					|| (payinfo.get("payName").equals("24"))) {
				payTo = "alipay";
			}else {//微信
				payTo = "wechat";
			}
	        String iso = "CNY"  ; //iso
		
		if (prop.get("isOpenGDT").toString().trim().equals("1")) {
			System.out.println("广点通--支付完成行为打点");
			// The order is recorded with status "2" before any reporting; the finally block below
			// rewrites it with "4".
			OrderSpUtils.putOrderToList("gdt", context, LoginInfomayi.zhognshangUid, orderid, "2", String.valueOf(real_price), goodDescribe, String.valueOf(goodcount), goodname, goodName, payTo, "1");
			// The parsed amount is multiplied by 100 for the SDK, so money "6" is sent as 600.
			ActionUtils.onPurchase(gooddescribe, goodname, goodName, goodcount,
					payTo, iso, real_price * 100, isSuccess);

			// 广点通自定义日志
            final HashMap<String, Object> params = new HashMap<>();
            params.put("type", "purchase");
            params.put("pkid", pkid);
            params.put("channel", "gdt");
            params.put("content", content);
            params.put("money", real_price);
            params.put("order", orderid);
            params.put("status", status);
            params.put("time", System.currentTimeMillis());
            params.put("pkname", context.getPackageName().trim());
            params.put("uid", LoginInfomayi.zhognshangUid);
            params.put("did", android_id);
            params.put("flag", "3gdtpay" + pkid + "version=1");
            JSONObject zidingyi = new JSONObject(params);
            System.out.println("广点通自定义purchase--" + zidingyi);
            TTRetryReportDataSpUtils.putReportDataToList("gdt", context, zidingyi.toString(), params.get("time").toString(), "0");

            // info repeats params but with flag "gdtpay"+pkid+"version=1" and its own
            // currentTimeMillis, which can differ from params' time; removal after success uses
            // params' time, the key it was stored under.
            final HashMap<String, Object> info = new HashMap<>();
			info.put("type", "purchase");
			info.put("pkid", pkid);
			info.put("channel", "gdt");
			info.put("content", content);
			info.put("money", real_price);
			info.put("order", orderid);
			info.put("status", status);
			info.put("time", System.currentTimeMillis());
			info.put("pkname", context.getPackageName().trim());
			info.put("uid", LoginInfomayi.zhognshangUid);
			info.put("did", android_id);
			info.put("flag", "gdtpay" + pkid+ "version=1");
			JSONObject zidingyi1 = new JSONObject(info);
			System.out.println("广点通自定义purchase--" + zidingyi1);

			try {
				requestManager.saveGuangGaoActionLog(info,new RequestCallBack() {
					@Override
					public void success(String result) {
						System.out.println("广点通支付调用成功后发送日志");
						if(result.equals("200")) {
							TTRetryReportDataSpUtils.removeReportData("gdt", context, params.get("time").toString());
						}
						// reportCallback is also called by the checkOrderStatus callbacks below,
						// so a caller can receive more than one completion.
						reportCallback.onReportComplete(true);
					}
	
					@Override
					public void failed(String error, IOException e) {
	
						reportCallback.onReportComplete(false);
					}
				}, false);//广点通回调 false设置请求头

			} catch (JSONException e) {
				e.printStackTrace();
				reportCallback.onReportComplete(false);
			}
			try {
				// 		回调			订单号
				requestManager.checkOrderStatus(orderid, true,new RequestCallBack() {
					@Override
					public void success(String result) {
						reportCallback.onReportComplete(true);
					}
	
					@Override
					public void failed(String error, IOException e) {
						reportCallback.onReportComplete(false);
	
					}
	
				}, false);
			} catch (Exception e) {
				e.printStackTrace();
				reportCallback.onReportComplete(false);
			} finally {
	
				// finally runs as soon as checkOrderStatus returns or throws, whatever its
				// callbacks later report, so every enabled purchase writes status "4".
				OrderSpUtils.putOrderToList("gdt", context, LoginInfomayi.zhognshangUid, orderid, "4", String.valueOf(real_price), goodDescribe, String.valueOf(goodcount), goodname, goodName, payTo, "0");
	
			}
		}
	}
	
	
	/**
	 * Same parsing, SDK event, status "2" order record and retry storage as onPurchase, but with
	 * no checkOrderStatus call and no status "4" record. The stored payload's flag is
	 * "2gdtpay"+pkid and the sent payload's flag is "3gdtpay"+pkid.
	 */
	public void onPurchase_gravityEngine(String orderid,HashMap<String, Object> payinfo,
			RequestManager requestManager,String status, boolean isSuccess, ReportCallback reportCallback, String content) {
	        String gooddescribe = payinfo.getOrDefault("gooddescribe","钻石").toString(); //商品描述
	        String goodname = payinfo.getOrDefault("goodName","钻石").toString(); //商品名称
	        String goodName = payinfo.getOrDefault("goodName","1").toString();
	        String goodDescribe = payinfo.getOrDefault("gooddescribe", "1").toString();
	        int goodcount = 1;
	        int real_price;
	        try {//实际支付的金额
	            real_price = Integer.parseInt(payinfo.getOrDefault("money","0").toString());
	        } catch (Exception e) {
	            OutilTool.showTost_zs(context, "广点通金额转换异常了，请将金额设置为整数");
	            real_price = 1;
	        }
	        try {//购买商品的数量
	        	goodcount = Integer.parseInt(payinfo.getOrDefault("goodsNum", "1").toString());
			} catch (Exception e) {
			}
	        String payTo; //支付方式
			if ((payinfo.get("payName").equals( "8"))
					|| (payinfo.get("payName").equals("12"))
					|| (payinfo.get("payName").equals("21"))
					|| (payinfo.get("payName").equals("23"))
					|| (payinfo.get("payName").equals("24"))) {
				payTo = "alipay";
			}else {
				payTo = "wechat";
			}
	        String iso = "CNY"  ; //iso
		
		if (prop.get("isOpenGDT").toString().trim().equals("1")) {
			System.out.println("广点通--支付完成行为打点");
			OrderSpUtils.putOrderToList("gdt", context, LoginInfomayi.zhognshangUid, orderid, "2", String.valueOf(real_price), goodDescribe, String.valueOf(goodcount), goodname, goodName, payTo, "1");
			ActionUtils.onPurchase(gooddescribe, goodname, goodName, goodcount,
					payTo, iso, real_price * 100, isSuccess);

			// 广点通自定义日志
			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", "purchase");
			params.put("pkid", pkid);
			params.put("channel", "gdt");
			params.put("content", content);
			params.put("money", real_price);
			params.put("order", orderid);
			params.put("status", status);
			params.put("time", System.currentTimeMillis());
			params.put("pkname", context.getPackageName().trim());
			params.put("uid", LoginInfomayi.zhognshangUid);
            params.put("did", android_id);
			params.put("flag", "2gdtpay" + pkid);
			JSONObject zidingyi = new JSONObject(params);
			System.out.println("广点通自定义purchase--"+zidingyi);
            TTRetryReportDataSpUtils.putReportDataToList("gdt", context, zidingyi.toString(), params.get("time").toString(), "0");

            final HashMap<String, Object> info = new HashMap<>();
			info.put("type", "purchase");
			info.put("pkid", pkid);
			info.put("channel", "gdt");
			info.put("content", content);
			info.put("money", real_price);
			info.put("order", orderid);
			info.put("status", status);
			info.put("time", System.currentTimeMillis());
			info.put("pkname", context.getPackageName().trim());
			info.put("uid", LoginInfomayi.zhognshangUid);
            info.put("did", android_id);

			info.put("flag", "3gdtpay" + pkid);
			JSONObject zidingyi1 = new JSONObject(info);
			System.out.println("广点通自定义purchase--"+zidingyi1);

			//广点通回调 false设置请求头
			try {
				requestManager.saveGuangGaoActionLog(info,new RequestCallBack() {
					@Override
					public void success(final String result) {
						System.out.println("广点通支付调用成功后发送日志");
						if(result.equals("200")) {
							TTRetryReportDataSpUtils.removeReportData("gdt", context, params.get("time").toString());
						}
						reportCallback.onReportComplete(true);
					}

					@Override
					public void failed(String error, IOException e) {
						reportCallback.onReportComplete(false);
					}
				}, false);
			} catch (JSONException e) {
				e.printStackTrace();
				reportCallback.onReportComplete(false);
			}
			//日志
			System.out.println("广点通付费上报完成");
		}
	}


	/**
	 * A variant with no result callback: an unparsable money value stays 0 with no toast, and the
	 * saved order record is removed rather than written.
	 */
	public void onPurchase2(String orderid,HashMap<String, Object> payinfo,
			RequestManager requestManager,String status, boolean isSuccess) {
	        String gooddescribe = payinfo.getOrDefault("gooddescribe", "钻石").toString(); //商品描述
	        String goodname = payinfo.getOrDefault("goodName", "钻石").toString(); //商品名称
	        String goodName = payinfo.getOrDefault("goodName", "1").toString();
	        int real_price = 0;
	        try {//实际支付的金额
	        	real_price = Integer.parseInt(payinfo.getOrDefault("money", "0").toString());
			} catch (Exception e) {
			}
	        int goodcount = 1;
	        try {//购买商品的数量
				goodcount = Integer.parseInt(payinfo.getOrDefault("goodsNum","1").toString());
			} catch (Exception e) {
			}
	        String payTo; //支付方式
			if ((payinfo.get("payName").equals( "8"))
					|| (payinfo.get("payName").equals("12"))
					|| (payinfo.get("payName").equals("21"))
					|| (payinfo.get("payName").equals("23"))
					|| (payinfo.get("payName").equals("24"))) {
				payTo = "alipay";
			}else {
				payTo = "wechat";
			}
	        String iso = "CNY"  ; //iso
		
		// Unlike the other methods, this check is neither stringified nor trimmed, so " 1" or a
		// non-String value counts as disabled.
		if (prop.get("isOpenGDT").equals("1")) {
			System.out.println("广点通--支付完成行为打点");
			ActionUtils.onPurchase(gooddescribe, goodname, goodName, goodcount,
					payTo, iso, real_price * 100, isSuccess);

			// Removes the saved order record for orderid before the custom log is built.
			OrderSpUtils.removeOrder("gdt", context, orderid);


			// 广点通自定义日志
			final HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("type", "purchase");
			params.put("pkid", pkid);
			params.put("channel", "gdt");
			// realName is sent as an empty string, and no content field is included.
			params.put("realName", "");
			params.put("money", real_price);
			params.put("order", orderid);
			params.put("status", status);
			params.put("time", System.currentTimeMillis());
			params.put("pkname", context.getPackageName().trim());
			params.put("uid", LoginInfomayi.zhognshangUid);
            params.put("did", android_id);

			params.put("flag", "4gdtpay" + pkid);
			JSONObject zidingyi2 = new JSONObject(params);
			System.out.println("广点通自定义purchase4--"+zidingyi2);
            TTRetryReportDataSpUtils.putReportDataToList("gdt", context, zidingyi2.toString(), params.get("time").toString(), "0");

			//广点通回调 false设置请求头
			try {
				// The same params map is both stored and sent, so the removal key always matches
				// the sent payload's time.
				requestManager.saveGuangGaoActionLog(params,new RequestCallBack() {
					@Override
					public void success(String result) {
						System.out.println("广点通支付调用成功后发送日志");
						if(result.equals("200")) {
                            TTRetryReportDataSpUtils.removeReportData("gdt", context, params.get("time").toString());
                        }
					}

					@Override
					public void failed(String error, IOException e) {

					}
				}, false);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Returns "" until a read succeeds, and the cached value while the flag is off or context is
	 * null.
	 */
	public String getChannel(Context context) {
		if (prop.get("isOpenGDT").toString().trim().equals("1")) {

			if (context != null) {
				// Reads the channel written into the installed package by VasDolly; a null result
				// is stored as "" so callers never receive null.
				gdtChannel = ChannelReaderUtil.getChannel(context);
				if (gdtChannel == null) {
					gdtChannel = "";
				}
				System.out.println("当前广点通渠道为==" + gdtChannel);
			} else {
				System.out.println("当前上下文为null");
			}
		}
		return gdtChannel;
	}



}
