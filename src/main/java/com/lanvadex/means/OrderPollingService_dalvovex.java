/*
 * Polls locally stored pending orders for the tt, gdt and ks channels, asks the server for each
 * order's payment status, and records or reports purchases through per-channel helpers. onCreate
 * loads the config properties, builds one single-thread scheduler per channel and starts the
 * schedules in startPolling. Each tick takes a static AtomicBoolean busy flag, queries exactly one
 * order at the channel's static cursor, and releases the flag only when a ReportCallback countdown
 * reaches zero. Every query rewrites the stored order with its check count plus one; the first
 * query also stores a retry report record, and orders are dropped after enough checks or on server
 * request.
 */
package com.lanvadex.means;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.example.administrator.miyamodule_x_yeeloo_gdt.R;
import com.velvolor.GdtUtil;
import com.kuaishou.KuaiShouUtil;
import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.ZsConfig;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.zalbetro.util.OrderSpUtils;
import com.zalbetro.util.TTRetryReportDataSpUtils;
import com.ralvotix.TouTiaoUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPollingService_dalvovex extends Service {
    /**
     * TT_TAG, GDT_TAG and KS_TAG keep each channel's log output under its own tag; TAG is used
     * only by onStartCommand.
     */
    private static final String TAG = "OrderPollingService_YL";
    private static final String TT_TAG = "TTOrderPollingService";
    private static final String GDT_TAG = "GDTOrderPollingService";
    private static final String KS_TAG = "KSOrderPollingService";
    private TouTiaoUtil touTiaoUtil;
    private GdtUtil gdtUtil;
    private SharedPreferences preferences_tt;
    private SharedPreferences preferences_gdt;
    private SharedPreferences preferences_ks;
    // 数据存储相关字段
    private static final String TT_ORDER_DATA = "TTOrderDATA";
    private static final String GDT_ORDER_DATA = "GDTOrderDATA";
    private static final String KS_ORDER_DATA = "KSOrderDATA";
    /**
     * Shared by every channel for both the status query and the follow-up report calls handed to
     * the channel helpers.
     */
    protected RequestManager requestManager = null;
    // 状态标记字段
    private static AtomicBoolean tt_isProcessing;
    private static AtomicBoolean gdt_isProcessing;
    private static AtomicBoolean ks_isProcessing;
    private Context context;
    /**
     * Static, so it is shared across service instances; it is replaced in onCreate before
     * startPolling reads the isOpen keys from it.
     */
    private static Properties prop;
    /**
     * One executor per channel, so a slow tt query never delays gdt ticks. Each is static and is
     * recreated whenever onCreate runs.
     */
    private static ScheduledExecutorService scheduledExecutorService_tt;
    private static ScheduledExecutorService scheduledExecutorService_gdt;
    private static ScheduledExecutorService scheduledExecutorService_ks;
    /**
     * Cursor into the channel's order list. It advances once per finished query (success, failure
     * or outer exception) and is reset to 0 by a tick that finds it at or past the list size; that
     * tick queries nothing. Example: with 3 orders, ticks query 0, 1, 2, the fourth tick resets,
     * and the fifth queries 0 again. A full cycle therefore takes size + 1 ticks.
     */
    private static int index_tt;
    private static int index_gdt;
    private static int index_ks;
    /**
     * Milliseconds between tick starts. gdt uses 65000, so over time its ticks drift away from the
     * tt ticks instead of firing together.
     */
    private static final long TT_POLL_INTERVAL = 60000;
    private static final long GDT_POLL_INTERVAL = 65000;
    private static final long KS_POLL_INTERVAL = 60000;
    @Override
    public void onCreate() {
        // Stored so the anonymous callbacks and the OrderSpUtils calls can reach the service as a
        // Context.
        context = this;
        touTiaoUtil = new TouTiaoUtil(this);
        gdtUtil = new GdtUtil(this);
        // Must be loaded before startPolling, which dereferences the isOpenTT, isOpenGDT and
        // isOpenKS values directly. Each of those keys must therefore be present in the config
        // file.
        prop = OutilTool.readPropertites(this, OutilString.CONFIG_FILE);
        requestManager = new RequestManager(this);


        // 初始化状态标记
         tt_isProcessing = new AtomicBoolean(false);
         gdt_isProcessing = new AtomicBoolean(false);
         ks_isProcessing = new AtomicBoolean(false);


       scheduledExecutorService_tt = Executors.newSingleThreadScheduledExecutor();
       scheduledExecutorService_gdt =Executors.newSingleThreadScheduledExecutor();
       scheduledExecutorService_ks= Executors.newSingleThreadScheduledExecutor();

        Log.d(TT_TAG, "重新onCreate----订单服务");
        Log.d(GDT_TAG, "重新onCreate----订单服务");
        Log.d(KS_TAG, "重新onCreate----订单服务");
        // Network availability is checked only once, here. Without a network at creation nothing
        // is scheduled, and nothing later in this class starts polling for the same instance.
        if(NetworkUtils.isNetworkAvailable(context)){
            startPolling();
            Log.d(TT_TAG, "有网络开启轮询");
            Log.d(GDT_TAG, "有网络开启轮询");
            Log.d(KS_TAG, "有网络开启轮询");
        }else{
            Log.d(TT_TAG, "没有网络不开启轮询");
            Log.d(GDT_TAG, "没有网络不开启轮询");
            Log.d(KS_TAG, "没有网络不开启轮询");
        }
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "重新执行");
        // Does no work per start request. Polling is set up only in onCreate, so repeated
        // startService calls never add extra schedules. START_NOT_STICKY means the system will not
        // recreate the service on its own after killing it.
        return START_NOT_STICKY;
    }

    private void startPolling() {
        // The value must equal "1" after trimming; any other value skips the tt schedule.
        if (prop.get("isOpenTT").toString().trim().equals("1")) {
            // Fixed-rate scheduling on a single-thread executor never runs two ticks at once. The
            // query's callbacks may still be outstanding when the next tick fires, and the
            // compareAndSet guard covers that case.
            scheduledExecutorService_tt.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // 使用 compareAndSet 确保原子性判断 即 isProcessing 为 false 则设置为 true 并执行任务
                    if (tt_isProcessing.compareAndSet(false, true)) {
                        // 执行任务
                        long startTime = SystemClock.elapsedRealtime();
                        Log.d(TT_TAG, "任务开始时间" + startTime);
                        processOrders_tt();
                        // 计算任务耗时
                        long endTime = SystemClock.elapsedRealtime(); // 任务结束后的时间戳
                        // Measures only the time until processOrders_tt returns. The busy flag may
                        // be held longer, until the query's callback countdown ends.
                        long elapsedTime = endTime - startTime;

                        Log.d(TT_TAG, "任务耗时时间" + elapsedTime +"ms");
                        Log.d(TT_TAG, "订单处理完毕开启下一轮订单");
                    }else{
                        Log.d(TT_TAG, "当前订单正在处理中");
                    }
                }
            },6000,TT_POLL_INTERVAL, TimeUnit.MILLISECONDS);
        } else {
            Log.d(TT_TAG, "不开启头条定时查单任务");
        }

        if (prop.get("isOpenGDT").toString().trim().equals("1")) {
            scheduledExecutorService_gdt.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    // 使用 compareAndSet 确保原子性判断 即 isProcessing 为 false 则设置为 true 并执行任务
                    if (gdt_isProcessing.compareAndSet(false, true)) {
                        // 执行任务
                        long startTime = SystemClock.elapsedRealtime();
                        Log.d(GDT_TAG, "任务开始时间" + startTime);
                        processOrders_gdt();
                        // 计算任务耗时
                        long endTime = SystemClock.elapsedRealtime(); // 任务结束后的时间戳
                        long elapsedTime = endTime - startTime;
                        Log.d(GDT_TAG, "任务耗时时间" + elapsedTime +"ms");
                        Log.d(GDT_TAG, "订单处理完毕开启下一轮订单");
                    }else{
                        Log.d(GDT_TAG, "当前订单正在处理中");
                    }
                }
            },8000,GDT_POLL_INTERVAL, TimeUnit.MILLISECONDS);
        } else {
            Log.d(GDT_TAG, "不开启广点通定时查单任务");
        }

        // The isOpenKS key must still be present in the config, because its value is dereferenced
        // here just like the other two.
        if (prop.get("isOpenKS").toString().trim().equals("1")) {
            scheduledExecutorService_ks.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (ks_isProcessing.compareAndSet(false, true)) {
                        processOrders_ks();
                    } else {
                        Log.d(KS_TAG, "当前订单正在处理中");
                    }
                }
            },7000,KS_POLL_INTERVAL, TimeUnit.MILLISECONDS);
        } else {
            Log.d(KS_TAG, "不开启头条定时查单任务");
        }
    }
    // 计算延迟时间
    private long calculateDelay(long startTime, long endTime) {
        long elapsedTime = endTime - startTime;
        return Math.max(0, TT_POLL_INTERVAL - elapsedTime);
    }
    // 头条订单处理
    private void processOrders_tt() {
        ReportCallback callback;
        try {

            // A fresh snapshot each tick, so index_tt indexes a list that may have shrunk since
            // the last tick through removeOrder. When that happens, the orders after the removed
            // one shift down and one of them can be passed over for that cycle.
            List<HashMap<String, Object>> orderList = new ArrayList();
            if (OrderSpUtils.getOrderToList_tt(context) != null && OrderSpUtils.getOrderToList_tt(context).size() >= 1) {
                for (int i = 0; i < OrderSpUtils.getOrderToList_tt(context).size(); i++) {
                    orderList.add(OrderSpUtils.getOrderToList_tt(context).get(i));
                }
            }
            Log.d(TT_TAG, "待查订单轮询列表条数----" + orderList.size());

            // With no orders, the flag is released immediately and index_tt is left unchanged.
            if (orderList.size() <= 0) {
                Log.d(TT_TAG, "没有待处理订单");
                // 重置状态，等待下一轮
                Log.d(TT_TAG, "执行任务完毕，开启下一轮");
                tt_isProcessing.set(false);
                return;
            } else {
                if (orderList.size() > 0 ) {
                    // Reaching the end of the list ends the tick without a query; the next tick
                    // starts again at order 0.
                    if (index_tt  >= orderList.size()){
                        index_tt = 0;
                        tt_isProcessing.set(false);
                        Log.d(TT_TAG, "处理了一个循环订单，重置位置为首个订单");
                        // 重置状态，等待下一轮
                        Log.d(TT_TAG, "执行任务完毕，开启下一轮");
                        return;
                    }
                    Log.d(TT_TAG, "待查订单----"+orderList.get(index_tt).getOrDefault("gameOrder", "000000"));
                    // All fields are read as strings with defaults, so a missing checkNum counts
                    // as "0" and a missing status as "", which never matches "1".
                    HashMap<String, Object> orderInfo = orderList.get(index_tt);
                    String order = orderInfo.getOrDefault("gameOrder", "01").toString();
                    String orderStatus = orderInfo.getOrDefault("status", "").toString();
                    String money = orderInfo.getOrDefault("money", "0").toString();
                    String checkNum = orderInfo.getOrDefault("checkNum", "0").toString();
                    String goodName = orderInfo.getOrDefault("goodName", "钻石").toString();
                    String goodId = orderInfo.getOrDefault("goodsId", "1").toString();
                    String gooddec = orderInfo.getOrDefault("gooddescribe", "1").toString();
                    String goodNum = orderInfo.getOrDefault("goodsNum", "1").toString();
                    String payName = orderInfo.getOrDefault("payName", "23").toString();
                    // 初始化计数器（原子类保证线程安全）
                    AtomicInteger reportCount = new AtomicInteger(1);
                    callback=new ReportCallback() {
                        @Override
                        public void onReportComplete(boolean isSuccess) {
                            if (reportCount.decrementAndGet() == 0) {
                                Log.d(TT_TAG, "完成异步查单任务");
                                Log.d(TT_TAG, "执行任务完毕，开启下一轮");
                                tt_isProcessing.set(false);
                            }
                        }
                    };
                    requestManager.checkOrderStatus(order, false, new RequestCallBack() {
                        @Override
                        public void success(String result) {
                            // Advanced before any parsing, so even an exception in this callback
                            // moves the next tick on to the following order.
                            index_tt = index_tt + 1;
                            try {
                                final String[] pkid = {""};
                                // pkid is read right after this config is built, so the map holds
                                // whatever the listener has stored by then, and the empty string
                                // otherwise.
                                new ZsConfig(context, new ZSResultListener() {
                                    @Override
                                    public void onSuccess(Bundle bundle) {
                                        pkid[0] = bundle.getString("kpid");
                                    }

                                    @Override
                                    public void onFailture(String s) {
                                    }
                                });

                                OutilInfo outilInfo = new OutilInfo();
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("type", "purchase");
                                map.put("pkid", pkid[0]);
                                map.put("channel", "toutiao");
                                map.put("content", result);
                                map.put("money", money);
                                map.put("order", order);
                                map.put("status", "1");
                                map.put("time", System.currentTimeMillis());
                                map.put("pkname", context.getPackageName().trim());
                                map.put("uid", LoginInfomayi.zhognshangUid);
                                //设备标识
                                map.put("did", outilInfo.getZsandroidid(context));
                                map.put("flag", "1"+"ttpay" + pkid[0]);
                                // Built from the map, including the raw server result under
                                // content and the time in milliseconds, which is also passed
                                // separately as the record's time.
                                JSONObject reportJson = new JSONObject(map);

                                // Only the first successful query (checkNum "0") stores a retry
                                // report record. Both branches rewrite the order with checkNum +
                                // 1, so "0" is saved as "1" and "5" as "6". A non-numeric checkNum
                                // throws NumberFormatException, which the catch below turns into a
                                // failed completion.
                                if (checkNum.equals("0")){
                                    TTRetryReportDataSpUtils.putReportDataToList("tt",context,reportJson.toString(),map.get("time").toString(),"1");
                                    Log.d(TT_TAG, "只添加一次成功查询日志");
                                    int checkCount = Integer.parseInt(checkNum);
                                    checkCount = checkCount +1;
                                    OrderSpUtils.putOrderToList("tt",
                                            context, LoginInfomayi.zhognshangUid, order, orderStatus, money,
                                            gooddec, goodNum, goodName, goodId, payName, String.valueOf(checkCount));
                                }else{
                                    int checkCount = Integer.parseInt(checkNum);
                                    checkCount = checkCount +1;
                                    OrderSpUtils.putOrderToList("tt",
                                            context, LoginInfomayi.zhognshangUid, order, orderStatus, money,
                                            gooddec, goodNum, goodName, goodId, payName, String.valueOf(checkCount));
                                    Log.d(TT_TAG, "增加查询次数到列表");
                                }
                                // getBoolean and getInt throw JSONException when the status or
                                // ispay keys are missing; the catch below handles that case.
                                JSONObject resultJson = new JSONObject(result);
                                if (resultJson.getBoolean("status")){
                                    if (resultJson.getInt("ispay") == 1) {
                                        Log.d(TT_TAG,("立即支付查单成功--" + result));
                                        // Only a paid order whose stored status is "1" is passed
                                        // to the tt helper, together with callback. The busy flag
                                        // is then released only when that helper calls back, and
                                        // no checkNum-based removal happens in this branch.
                                        if (orderStatus.equals("1")) {
                                            touTiaoUtil.onEventPurchase_gravityEngine(orderInfo,true,
                                                    LoginInfomayi.zhognshangUid, order,"2",requestManager,callback,result) ;
                                        }else{
                                            // Uses checkNum as read before this query's increment.
                                            // A value of 6 means this is at least the seventh
                                            // successful query, so the order is removed after its
                                            // count has just been saved as 7.
                                            if(Integer.parseInt(checkNum)>=6){
                                                OrderSpUtils.removeOrder("tt",context,order);
                                            }
                                            callback.onReportComplete(true);
                                        }
                                    } else {
                                        // An unpaid order follows the same removal rule and still
                                        // counts as a successful completion.
                                        if(Integer.parseInt(checkNum)>=6){
                                            OrderSpUtils.removeOrder("tt",context,order);
                                        }
                                        Log.d(TT_TAG, "未支付的时候重置");
                                        callback.onReportComplete(true);
                                    }
                                }else{
                                    Log.d(TT_TAG, "查询状态结果为false重置");
                                    // A false status from the server also counts toward removal,
                                    // but it completes the countdown with false.
                                    if(Integer.parseInt(checkNum)>=6){
                                        OrderSpUtils.removeOrder("tt",context,order);
                                    }
                                    callback.onReportComplete(false);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(TT_TAG, "已查单--异常重置");
                                callback.onReportComplete(false);
                            }
                        }
                        @Override
                        public void failed(String info, IOException e) {
                            Log.d(TT_TAG, "查询订单状态错误  头条上报失败");
                            index_tt = index_tt + 1;
                            callback.onReportComplete(false);
                        }
                    }, false);
                }
            }
        } catch (Exception e) {
            Log.e(TT_TAG, "查单异常--" + e);
            index_tt = index_tt + 1;
            // 重置状态，等待下一轮
            Log.d(TT_TAG, "执行任务完毕，开启下一轮");
            tt_isProcessing.set(false);

        }
    }

    // 快手订单处理
    private void processOrders_ks() {
        ReportCallback callback;
        try {

            List<HashMap<String, Object>> orderList = new ArrayList();
            if (OrderSpUtils.getOrderToList_ks(context) != null && OrderSpUtils.getOrderToList_ks(context).size() >= 1) {
                for (int i = 0; i < OrderSpUtils.getOrderToList_ks(context).size(); i++) {
                    orderList.add(OrderSpUtils.getOrderToList_ks(context).get(i));
                }
            }
            Log.d(KS_TAG, "待查订单轮询列表条数----" + orderList.size());

            if (orderList.size() <= 0) {
                Log.d(KS_TAG, "没有待处理订单");
                // 重置状态，等待下一轮
                Log.d(KS_TAG, "执行任务完毕，开启下一轮");
                ks_isProcessing.set(false);
                return;
            } else {
                if (orderList.size() > 0 ) {
                    if (index_ks  >= orderList.size()){
                        index_ks = 0;
                        ks_isProcessing.set(false);
                        Log.d(KS_TAG, "处理了一个循环订单，重置位置为首个订单");
                        // 重置状态，等待下一轮
                        Log.d(KS_TAG, "执行任务完毕，开启下一轮");
                        return;
                    }
                    Log.d(KS_TAG, "待查订单----"+orderList.get(index_ks).getOrDefault("gameOrder", "000000"));
                    HashMap<String, Object> orderInfo = orderList.get(index_ks);
                    String order = orderInfo.getOrDefault("gameOrder", "01").toString();
                    String orderStatus = orderInfo.getOrDefault("status", "").toString();
                    String money = orderInfo.getOrDefault("money", "0").toString();
                    String checkNum = orderInfo.getOrDefault("checkNum", "0").toString();
                    String goodName = orderInfo.getOrDefault("goodName", "钻石").toString();
                    String goodId = orderInfo.getOrDefault("goodsId", "1").toString();
                    String gooddec = orderInfo.getOrDefault("gooddescribe", "1").toString();
                    String goodNum = orderInfo.getOrDefault("goodsNum", "1").toString();
                    String payName = orderInfo.getOrDefault("payName", "23").toString();
                    // 初始化计数器（原子类保证线程安全）
                    AtomicInteger reportCount = new AtomicInteger(1);
                    callback=new ReportCallback() {
                        @Override
                        public void onReportComplete(boolean isSuccess) {
                            if (reportCount.decrementAndGet() == 0) {
                                Log.d(KS_TAG, "完成异步查单任务");
                                Log.d(KS_TAG, "执行任务完毕，开启下一轮");
                                ks_isProcessing.set(false);
                            }
                        }
                    };
                    requestManager.checkOrderStatus(order, false, new RequestCallBack() {
                        @Override
                        public void success(String result) {
                            // Advanced first, so the next tick moves to the following order even
                            // if this result fails to parse.
                            index_ks = index_ks + 1;
                            try {
                                final String[] pkid = {""};
                                new ZsConfig(context, new ZSResultListener() {
                                    @Override
                                    public void onSuccess(Bundle bundle) {
                                        pkid[0] = bundle.getString("kpid");
                                    }

                                    @Override
                                    public void onFailture(String s) {
                                    }
                                });

                                OutilInfo outilInfo = new OutilInfo();
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("type", "purchase");
                                map.put("pkid", pkid[0]);
                                map.put("channel", "kuaishou");
                                map.put("content", result);
                                map.put("money", money);
                                map.put("order", order);
                                map.put("status", "1");
                                map.put("time", System.currentTimeMillis());
                                map.put("pkname", context.getPackageName().trim());
                                map.put("uid", LoginInfomayi.zhognshangUid);
                                //设备标识
                                map.put("did", outilInfo.getZsandroidid(context));
                                // The ks flag value carries a version=2 suffix after the pkid.
                                map.put("flag", "1"+"kspay" + pkid[0]+"version=2");
                                JSONObject reportJson = new JSONObject(map);

                                // Same first-query rule as tt: a retry report record tagged "ks"
                                // is stored only when checkNum is "0", and the stored count is
                                // always raised by one.
                                if (checkNum.equals("0")){
                                    TTRetryReportDataSpUtils.putReportDataToList("ks",context,reportJson.toString(),map.get("time").toString(),"1");
                                    Log.d(KS_TAG, "只添加一次成功查询日志");
                                    int checkCount = Integer.parseInt(checkNum);
                                    checkCount = checkCount +1;
                                    OrderSpUtils.putOrderToList("ks",
                                            context, LoginInfomayi.zhognshangUid, order, orderStatus, money,
                                            gooddec, goodNum, goodName, goodId, payName, String.valueOf(checkCount));
                                }else{
                                    int checkCount = Integer.parseInt(checkNum);
                                    checkCount = checkCount +1;
                                    OrderSpUtils.putOrderToList("ks",
                                            context, LoginInfomayi.zhognshangUid, order, orderStatus, money,
                                            gooddec, goodNum, goodName, goodId, payName, String.valueOf(checkCount));
                                    Log.d(KS_TAG, "增加查询次数到列表");
                                }
                                JSONObject resultJson = new JSONObject(result);
                                if (resultJson.getBoolean("status")){
                                    // ispay and is_report are required and throw when absent.
                                    // is_del and report_state use optBoolean and default to false
                                    // when missing or not boolean.
                                    int payStatus = resultJson.getInt("ispay");
                                    boolean isReport = resultJson.getBoolean("is_report");
                                    boolean isDel= resultJson.optBoolean("is_del");//是否删除订单
                                    boolean reportState= resultJson.optBoolean("report_state");//服务器是否已知上报结果
                                    // A server delete request removes the order whatever its
                                    // payment state and ends the tick successfully. This is the
                                    // only removal path in the ks flow.
                                    if (isDel){
                                        OrderSpUtils.removeOrder("ks",context,order);
                                        callback.onReportComplete(true);
                                        return;
                                    }
                                    if (payStatus == 1) {
                                        Log.d(KS_TAG,("立即支付查单成功--" + result));
                                        if (isReport) {
                                            Log.d(KS_TAG,("需要上报的订单--"));
                                            // 初始化上报回调计数器
                                            final AtomicInteger reportCount;
                                            if (orderStatus.equals("1")) {
                                                // Status "1" waits for three completions. When
                                                // report_state is false, the second status query
                                                // below supplies one of them, so the KuaiShou helper
                                                // must call kscallback twice for the tick to finish.
                                                // When report_state is true, all three must come
                                                // from the helper.
                                                reportCount = new AtomicInteger(3);
                                            }else{
                                                // When the order is not in status "1" and the server
                                                // already knows the result, nothing is reported and
                                                // the tick ends at once.
                                                if (reportState){
                                                    Log.d(KS_TAG,("服务器已经知道结果"));
                                                    callback.onReportComplete(true);
                                                    return;
                                                }else{
                                                    // Status other than "1" with report_state false
                                                    // waits for one completion, which the second status
                                                    // query provides.
                                                    reportCount = new AtomicInteger(1);
                                                }
                                            }
                                            ReportCallback kscallback=new ReportCallback() {
                                                    @Override
                                                    public void onReportComplete(boolean isSuccess) {
                                                        if (reportCount.decrementAndGet() == 0) {
                                                            // 最后一次调用时调用父回调
                                                            callback.onReportComplete(true);
                                                        }
                                                    }
                                                };
                                                if (orderStatus.equals("1")) {
                                                    KuaiShouUtil.getInstance(context).onPay(orderInfo, true,
                                                            LoginInfomayi.zhognshangUid, order, "2",
                                                            requestManager, kscallback, result);
                                                }
                                                // The second query passes true where the first
                                                // passed false. Its result body is ignored; only
                                                // success or failure feeds the countdown.
                                                if (!reportState) {
                                                    try {
                                                        requestManager.checkOrderStatus(order, true,
                                                                new RequestCallBack() {
                                                                    @Override
                                                                    public void success(String result) {
                                                                        kscallback.onReportComplete(true);
                                                                    }

                                                                    @Override
                                                                    public void failed(String info, IOException e) {
                                                                        kscallback.onReportComplete(false);
                                                                    }
                                                                }, false);
                                                    } catch (Exception e) {
                                                        // A synchronous exception while issuing the second
                                                        // query still counts as one completion, so the
                                                        // countdown can finish.
                                                        kscallback.onReportComplete(false);
                                                        e.printStackTrace();
                                                    }

                                                }
                                        } else {
                                            // Paid orders that need no report, and unpaid orders,
                                            // are left in place without any check-count removal;
                                            // they are queried again on later cycles.
                                            Log.d(KS_TAG, "支付结果不需要上报的时候false重置");
                                            callback.onReportComplete(true);

                                        }
                                    } else {
                                        Log.d(KS_TAG, "支付结果支付的时候false重置");
                                        callback.onReportComplete(true);
                                    }
                                }else{
                                    Log.d(KS_TAG, "结果为false重置");
                                    // A false status completes with false, but the order stays
                                    // stored, since ks has no checkNum threshold.
                                    callback.onReportComplete(false);

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.d(KS_TAG, "已查单--异常重置");
                                callback.onReportComplete(false);
                            }
                        }
                        @Override
                        public void failed(String info, IOException e) {
                            Log.d(KS_TAG, "查询订单状态错误  快手上报失败");
                            // As in tt, a transport failure skips to the next order without
                            // changing checkNum.
                            index_ks = index_ks + 1;
                            callback.onReportComplete(false);

                        }
                    }, false);
                }
            }
        } catch (Exception e) {
            Log.e(KS_TAG, "查单异常--" + e);
            index_ks = index_ks + 1;
            // 重置状态，等待下一轮
            Log.d(KS_TAG, "执行任务完毕，开启下一轮");
            ks_isProcessing.set(false);

        }
    }

    // 广点通订单处理
    private void processOrders_gdt() {
        ReportCallback callback;
        try {
            List<HashMap<String, Object>> orderList = new ArrayList();
            if (OrderSpUtils.getOrderToList_gdt(context) != null && OrderSpUtils.getOrderToList_gdt(context).size() >= 1) {
                for (int i = 0; i < OrderSpUtils.getOrderToList_gdt(context).size(); i++) {
                    orderList.add(OrderSpUtils.getOrderToList_gdt(context).get(i));
                }
            }
            Log.d(GDT_TAG, "待查订单轮询列表条数----" + orderList.size());

            if (orderList.size() <= 0) {
                Log.d(GDT_TAG, "没有待处理订单");
                // 重置状态，等待下一轮
                Log.d(GDT_TAG, "执行任务完毕，开启下一轮");
                gdt_isProcessing.set(false);
                return;
            }if (index_gdt  >= orderList.size()){
                index_gdt = 0;
                Log.d(GDT_TAG, "处理了一个循环订单，重置位置为首个订单");
                // 重置状态，等待下一轮
                Log.d(GDT_TAG, "执行任务完毕，开启下一轮");
                gdt_isProcessing.set(false);
                return;
            }
              if (orderList.size() > 0 ) {
                  Log.d(GDT_TAG, "待查订单----"+orderList.get(index_gdt).getOrDefault("gameOrder", "000000"));
                HashMap<String, Object> orderInfo = orderList.get(index_gdt);
                // A missing gameOrder defaults to "000000" here, where tt and ks use "01".
                String order = orderInfo.getOrDefault("gameOrder", "000000").toString();
                String orderStatus = orderInfo.getOrDefault("status", "").toString();
                String money = orderInfo.getOrDefault("money", "0").toString();
                String checkNum = orderInfo.getOrDefault("checkNum", "0").toString();
                String goodName = orderInfo.getOrDefault("goodName", "钻石").toString();
                String goodId = orderInfo.getOrDefault("goodsId", "1").toString();
                String gooddec = orderInfo.getOrDefault("gooddescribe", "1").toString();
                String goodNum = orderInfo.getOrDefault("goodsNum", "1").toString();
                String payName = orderInfo.getOrDefault("payName", "23").toString();
                // Single completion releases gdt_isProcessing, as in tt.
                AtomicInteger reportCount = new AtomicInteger(1);
                callback=new ReportCallback() {
                      @Override
                      public void onReportComplete(boolean isSuccess) {
                          if (reportCount.decrementAndGet() == 0) {
                              Log.d(GDT_TAG, "完成异步查单任务");
                              Log.d(GDT_TAG, "执行任务完毕，开启下一轮");
                              gdt_isProcessing.set(false);
                          }
                      }
                  };
                requestManager.checkOrderStatus(order, false, new RequestCallBack() {
                    @Override
                    public void success(String result) {
                        // Advanced before parsing, so a malformed result never stalls the cursor
                        // on one order.
                        index_gdt = index_gdt + 1;
                        try {
                            final String[] pkid = {""};
                            new ZsConfig(context, new ZSResultListener() {
                                @Override
                                public void onSuccess(Bundle bundle) {
                                    pkid[0] = bundle.getString("kpid");
                                }

                                @Override
                                public void onFailture(String s) {
                                }
                            });
                            OutilInfo outilInfo = new OutilInfo();
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("type", "purchase");
                            map.put("pkid", pkid[0]);
                            map.put("channel", "gdt");
                            map.put("content", result);
                            map.put("money", money);
                            map.put("order", order);
                            map.put("status", "1");
                            map.put("time", System.currentTimeMillis());
                            map.put("pkname", context.getPackageName().trim());
                            map.put("uid", LoginInfomayi.zhognshangUid);
                            map.put("did", outilInfo.getZsandroidid(context));
                            map.put("flag", "1"+"ttpay" + pkid[0]);
                            JSONObject reportJson = new JSONObject(map);

                            if (checkNum.equals("0")){
                                // First successful query stores one retry report record tagged
                                // "gdt"; every query saves checkNum + 1 back to the stored order.
                                TTRetryReportDataSpUtils.putReportDataToList("gdt",context,reportJson.toString(),map.get("time").toString(),"1");
                                Log.d(GDT_TAG, "只添加一次成功查询日志");
                                int checkCount = Integer.parseInt(checkNum);
                                checkCount = checkCount +1;
                                OrderSpUtils.putOrderToList("gdt",
                                        context, LoginInfomayi.zhognshangUid, order, orderStatus, money,
                                        gooddec, goodNum, goodName, goodId, payName, String.valueOf(checkCount));
                            }else{
                                int checkCount = Integer.parseInt(checkNum);
                                checkCount = checkCount +1;
                                OrderSpUtils.putOrderToList("gdt",
                                        context, LoginInfomayi.zhognshangUid, order, orderStatus, money,
                                        gooddec, goodNum, goodName, goodId, payName, String.valueOf(checkCount));

                                Log.d(GDT_TAG, "增加查询次数保存");
                            }
                            JSONObject resultJson = new JSONObject(result);
                            if (resultJson.getBoolean("status")) {
                                if (resultJson.getInt("ispay") == 1) {
                                    Log.d(GDT_TAG, "立即支付查单成功--" + result);
                                    if (orderStatus.equals("1")) {
                                        // A paid order with stored status "1" is reported through
                                        // gdtUtil, which receives callback; the busy flag then
                                        // depends on gdtUtil completing it.
                                        gdtUtil.onPurchase_gravityEngine(order,orderInfo,requestManager,"2",true,callback,result);

                                    } else {
                                        Log.d(GDT_TAG, "已上报过--等待删除");
                                        // Same threshold as tt: a pre-increment checkNum of 6 or
                                        // more removes the order after this query.
                                        if(Integer.parseInt(checkNum)>=6){
                                            OrderSpUtils.removeOrder("gdt",context,order);
                                        }
                                        callback.onReportComplete(true);
                                    }
                                } else {
                                    Log.d(GDT_TAG, "支付结果未支付的时候false重置");
                                    if(Integer.parseInt(checkNum)>=6){
                                        OrderSpUtils.removeOrder("gdt",context,order);
                                    }
                                    callback.onReportComplete(true);
                                }
                            } else {
                                Log.d(GDT_TAG, "查询状态为false重置");
                                if(Integer.parseInt(checkNum)>=6){
                                    OrderSpUtils.removeOrder("gdt",context,order);
                                }
                                // Completes with true even though the server status was false,
                                // unlike the tt branch, which passes false.
                                callback.onReportComplete(true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Log.d(GDT_TAG, "已查单--json异常重置");
                            callback.onReportComplete(false);
                        }
                    }
                    @Override
                    public void failed(String info, IOException e) {
                        // Cursor advances and checkNum is unchanged, so transport failures do not
                        // count toward removal.
                        index_gdt = index_gdt + 1;
                        Log.d(GDT_TAG, "查询订单状态错误  头条上报失败");
                        callback.onReportComplete(false);
                     }
                }, false);
            }
        } catch (Exception e) {
            // Outer catch for synchronous failures: skip this order and release the flag, since no
            // query callback is pending.
            index_gdt = index_gdt + 1;
            Log.e(GDT_TAG, "查单异常--" + e);
            Log.d(GDT_TAG, "执行任务完毕，开启下一轮");
            gdt_isProcessing.set(false);

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind; the service only runs through start requests.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭定时任务和释放资源
        scheduledExecutorService_tt.shutdown();
        scheduledExecutorService_gdt.shutdown();
        scheduledExecutorService_ks.shutdown();

        // Cleared so no stale busy state is left behind, although onCreate replaces these flags
        // anyway.
        tt_isProcessing.set(false);
        gdt_isProcessing.set(false);
        ks_isProcessing.set(false);
        Log.d(TT_TAG, "移除消息---释放锁");
        Log.d(GDT_TAG, "移除消息--释放锁");
        Log.d(KS_TAG, "移除消息--释放锁");
    }
    /*---------------保活-----------------*/
    private final Runnable tt_pollTask = new Runnable() {
        @Override
        public void run() {

        }
    };
    private final Runnable gdt_pollTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    /**
     * startAsForeground()：启动前台服务，添加通知。
     * createNotificationChannel()：创建通知渠道（仅适用于Android 8.0及以上版本）。
     **/
    private static final String CHANNEL_ID = "order_polling_channel";
    /**
     * Fixed ID, so repeated startForeground calls replace the same notification instead of adding
     * new ones.
     */
    private static final int NOTIFICATION_ID = 1;

    private void startAsForeground() {
        // The channel must exist before the notification is posted; createNotificationChannel logs
        // any error and lets this method continue.
        createNotificationChannel();

        // Low priority, silent, ongoing and hidden on the lock screen, so the notification stays
        // as unobtrusive as a foreground service allows.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("订单同步服务运行中")
                .setContentText("正在后台同步订单状态")
                .setSmallIcon(R.drawable.ic_stat_name)
                .setPriority(NotificationCompat.PRIORITY_LOW)
                .setOngoing(true)          // 禁止手动清除
                .setSilent(true)
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .build();
        // 启动前台服务
        // 检查通知权限（Android 13+）
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Without the notification permission, startForeground is still attempted once. Any
            // exception is logged and stopForeground(true) removes the notification, and the
            // method returns before the general attempt below.
            if (checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                // 权限未授予时的处理
                Log.w(TT_TAG, "Android 13+ 未授予通知权限");
                // 不要直接return，继续尝试启动服务
                // 但使用安全的启动方式
                try {
                    startForeground(NOTIFICATION_ID, notification);
                } catch (Exception e) {
                    Log.d(TT_TAG, "启动前台服务失败13+"+e);
                    stopForeground(true);
                }
                return;
            }
        }
        // 启动前台服务
        try {
            // Reached when the version check does not apply or the permission is granted. A
            // failure is handled the same way, by logging and removing the notification.
            startForeground(NOTIFICATION_ID, notification);
        } catch (Exception e) {
            Log.d(TT_TAG, "启动前台服务失败8.0"+e);
            stopForeground(true);
        }
    }
    private void createNotificationChannel() {
        try {
            // Creating a channel that already exists with the same ID does not duplicate it, so
            // calling this on every start is harmless. Any exception is logged under all three
            // channel tags.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "订单同步服务",
                    NotificationManager.IMPORTANCE_LOW // 保持低重要级别
            );
            channel.setDescription("后台订单状态同步");
            channel.setShowBadge(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET); //  不在锁屏上显示
            channel.setSound(null, null); // 禁用通知声音
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }catch (Exception e){
            Log.d(TT_TAG,"创建通知异常了");
            Log.d(GDT_TAG,"创建通知异常了");
            Log.d(KS_TAG,"创建通知异常了");
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task stops the service, so onDestroy shuts down the schedulers
        // instead of leaving them polling.
        stopSelf(); // 停止自身以触发onDestroy释放资源
    }
}
