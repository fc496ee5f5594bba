package com.lanvadex.means;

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

/**
 * 定时轮询订单状态的服务
 */
public class OrderPollingService extends Service {
    protected RequestManager requestManager = null;// 网络请求类

    //定时查询时间配置
    private static final long TT_POLL_INTERVAL = 1000L * 60;  // 头条轮询间隔
    private static final long GDT_POLL_INTERVAL = 1000L * 65; // 广点通轮询间隔
    private static final long KS_POLL_INTERVAL = 1000L * 60; // 快手轮询间隔

    //Notification的ID
    private static final int NOTIFICATION_ID = 1;
    //Notification的channel的ID
    private static final String CHANNEL_ID = "order_polling_channel";

    //定时任务执行器
    private static ScheduledExecutorService scheduledExecutorService_tt;
    /**
     * One single-thread executor per channel, so a tick of one channel never waits behind a run of
     * another. Created anew in onCreate and shut down in onDestroy.
     */
    private static ScheduledExecutorService scheduledExecutorService_gdt;
    private static ScheduledExecutorService scheduledExecutorService_ks;

    private static final String KS_ORDER_DATA= "KSOrderDATA";
    private static final String TT_ORDER_DATA = "TTOrderDATA";
    private static final String GDT_ORDER_DATA = "GDTOrderDATA";

    //上下文---服务的上下文
    private Context context;
    //头条工具类   广点通工具类
    private TouTiaoUtil touTiaoUtil;
    private GdtUtil gdtUtil;
    //shared表
    private SharedPreferences  preferences_tt;
    private SharedPreferences  preferences_gdt;
    private SharedPreferences  preferences_ks;

    //配置信息
    private static Properties prop;

    //每个订单流程执行锁，防止上一轮未完成时重复执行
    private static AtomicBoolean tt_isProcessing;
    /**
     * Each flag is taken by compareAndSet in the scheduled run and must be set back to false on
     * every path through the matching processOrders method. That happens in the early returns, in
     * the outer catch, or on the first call to its callback1. A path that reaches none of these
     * leaves the flag true, and every later tick of that channel only logs that an order is still
     * in progress.
     */
    private static AtomicBoolean gdt_isProcessing;
    private static AtomicBoolean ks_isProcessing;

    //索引下标位置
    private static int index_tt=0;
    /**
     * Position in the stored order list of the next order to check; one order is checked per tick.
     * It moves forward once per response or failure. On the tick after it reaches the list size it
     * is set back to 0 and nothing is checked. With 3 stored orders the ticks check 0, 1 and 2,
     * then reset, so a full pass takes 4 ticks, or 4 minutes at 60 s. Being static, the position
     * outlives a recreated service instance within the same process.
     */
    private static int index_gdt=0;
    private static int index_ks=0;

    //头条日志TAG
    private static final String TT_TAG = "TTOrderPollingService";
    //广点通日志TAG
    private static final String GDT_TAG = "GDTOrderPollingService";
    //快手日志TAG
    private static final String KS_TAG = "KSOrderPollingService";

    private static final String TAG = "OrderPollingService";

    // 定义一个任务
    private final Runnable tt_pollTask = new Runnable() {
        @Override
        public void run() {

        }
    };
    // 定义一个任务
    private final Runnable gdt_pollTask = new Runnable() {
        @Override
        public void run() {

        }
    };

    @Override
    public void onCreate() {
        context = this;
        touTiaoUtil = new TouTiaoUtil(this);
        gdtUtil = new GdtUtil(this);
        // Read once per onCreate into the static prop; startPolling takes the isOpenTT, isOpenGDT
        // and isOpenKS switches from it.
        prop = OutilTool.readPropertites(this, OutilString.CONFIG_FILE);
        Log.d(TT_TAG,"重新onCreate----订单服务");
        Log.d(GDT_TAG,"重新onCreate----订单服务");
        Log.d(KS_TAG,"重新onCreate----订单服务");
        requestManager = new RequestManager(this);

        //初始化轮询锁值初始
        tt_isProcessing = new AtomicBoolean(false);
        gdt_isProcessing = new AtomicBoolean(false);
        ks_isProcessing =  new AtomicBoolean(false);

        //轮询任务初始
        scheduledExecutorService_tt = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService_gdt = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService_ks = Executors.newSingleThreadScheduledExecutor();

        if (NetworkUtils.isNetworkAvailable(context)){
            startPolling();
            Log.d(TT_TAG,"有网络开启轮询");
            Log.d(GDT_TAG,"有网络开启轮询");
            Log.d(KS_TAG,"有网络开启轮询");
        }else {
            Log.d(TT_TAG,"没有网络不开启轮询");
            Log.d(GDT_TAG,"没有网络不开启轮询");
            Log.d(KS_TAG,"没有网络不开启轮询");
        }

        super.onCreate();
    }

    /**
     * 启动服务时只记录日志，进程被杀后不自动重启服务
     * @param intent
     * @param flags
     * @param startId
     * @return
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"重新执行");
        // START_NOT_STICKY: after the process is killed, the system does not recreate the service
        // until a new start request arrives.
        return START_NOT_STICKY;
    }

    /**
     * 开启队列任务
     */
    private void startPolling() {
        // Enabled only when the value trims to exactly "1". prop.get returns null for a missing
        // key, and toString() then throws NullPointerException.
        if (prop.get("isOpenTT").toString().trim().equals("1")) {
            // First run 6 s after scheduling, then one run every TT_POLL_INTERVAL (60 s), measured
            // start to start. An exception escaping run() would cancel all later runs of this
            // schedule; processOrders_tt catches Exception itself.
            scheduledExecutorService_tt.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    //如果定时任务没有在执行，才执行一次定时任务。否则不执行
                    if (tt_isProcessing.compareAndSet(false, true)) {
                        long start = SystemClock.elapsedRealtime();
                        Log.d(TT_TAG,"任务开始时间"+start);
                        processOrders_tt();
                        Log.d(TT_TAG,"任务耗时时间"+(SystemClock.elapsedRealtime() - start)+"ms");
                        Log.d(TT_TAG,"订单处理完毕开启下一轮订单");
                    } else {
                        Log.d(TT_TAG,"当前订单正在处理中");
                    }
                }
            }, 6000, TT_POLL_INTERVAL, TimeUnit.MILLISECONDS);
        }
        else{
            Log.d(TT_TAG,"不开启头条定时查单任务");
        }
        if(prop.get("isOpenGDT").toString().trim().equals("1")){
            // Same pattern as the tt schedule: first run after 8 s, then every 65 s.
            scheduledExecutorService_gdt.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    //如果定时任务没有在执行，才执行一次定时任务。否则不执行
                    if (gdt_isProcessing.compareAndSet(false, true)) {
                        long start = SystemClock.elapsedRealtime();
                        Log.d(GDT_TAG,"任务开始时间"+start);
                        processOrders_gdt();
                        Log.d(GDT_TAG,"任务耗时时间"+(SystemClock.elapsedRealtime() - start)+"ms");
                        Log.d(GDT_TAG,"订单处理完毕开启下一轮订单");
                    } else {
                        Log.d(GDT_TAG,"当前订单正在处理中");
                    }
                }
            }, 8000, GDT_POLL_INTERVAL, TimeUnit.MILLISECONDS);
        }
        else {
            Log.d(GDT_TAG,"不开启广点通定时查单任务");
        }
        if(prop.get("isOpenKS").toString().trim().equals("1")){
            scheduledExecutorService_ks.scheduleAtFixedRate(new Runnable() {
                @Override
                public void run() {
                    if (ks_isProcessing.compareAndSet(false, true)) {
                        processOrders_ks();
                    } else {
                        Log.d(KS_TAG,"当前订单正在处理中");
                    }
                }
            }, 7000, KS_POLL_INTERVAL, TimeUnit.MILLISECONDS);
        }
        else {
            Log.d(KS_TAG,"不开启头条定时查单任务");
        }
    }//startPolling

    /**
     * 计算距离下一次任务开始的延迟。
     * @param startTime
     * @param now
     * @return
     */
    private long calculateDelay(long startTime, long now) {
        // Time left until the next run, never negative. Started at 10 000 ms with now at 30 000 ms
        // gives 60 000 − 20 000 = 40 000 ms. Any elapsed time of 60 000 ms or more gives 0.
        return Math.max(0, TT_POLL_INTERVAL - (now - startTime));
    }

    /**
     * 重写onBind方法
     * @param intent
     * @return
     */
    @Override
    public IBinder onBind(Intent intent) {
        // Binding returns no interface; the service works as a started service.
        return null;
    }

    /**
     * 队列轮询查询订单
     */
    private void processOrders_tt() {
        // Checks at most one order per call, the one at index_tt. The result is handled in the
        // RequestCallBack, and tt_isProcessing is released there or on one of the early exits
        // below.
        try {
            //订单（往里面加入数据）
            List<HashMap<String, Object>>  orderList=new ArrayList<>();
            //读取本地保存的订单
            if(OrderSpUtils.getOrderToList_tt(context)!=null &&(OrderSpUtils.getOrderToList_tt(context).size())>=1){
                for (int i = 0; i < OrderSpUtils.getOrderToList_tt(context).size(); i++){
                    orderList.add(OrderSpUtils.getOrderToList_tt(context).get(i));
                }
            }
            Log.d(TT_TAG,"待查订单轮询列表条数----"+orderList.size());
            // Nothing stored: the lock is released at once and index_tt is left unchanged.
            if (orderList.size()<=0) {
                Log.d(TT_TAG,"没有待处理订单");
                Log.d(TT_TAG, "执行任务完毕，开启下一轮");
                tt_isProcessing.set(false);
                return;
            }
            //队列里面有订单
            if(orderList.size()>0) {
                //当执行完了所有订单重制为0
                if(index_tt >= orderList.size()) {
                    index_tt=0;
                    tt_isProcessing.set(false);
                    Log.d(TT_TAG,"处理了一个循环订单，重置位置为首个订单");
                    Log.d(TT_TAG,"执行任务完毕，开启下一轮");
                    return;
                }

                Log.d(TT_TAG,"待查订单----"+orderList.get(index_tt).getOrDefault("gameOrder","000000"));
                HashMap<String, Object>  finalInfo = orderList.get(index_tt);//订单基础信息拿出方便

//==================订单数据拿出==========================================================
                //订单号
                final String order=finalInfo.getOrDefault("gameOrder","01").toString();
                final String  finalStatus=  finalInfo.getOrDefault("status","").toString();
                final String  money=  finalInfo.getOrDefault("money","0").toString();
                final String  gooddec=  finalInfo.getOrDefault("gooddescribe","1").toString(); //商品的描述
                final String  goodName=  finalInfo.getOrDefault("goodName","钻石").toString(); //商品的名字
                final String  goodId=  finalInfo.getOrDefault("goodsId","1").toString(); //商品id
                final String  goodNum=  finalInfo.getOrDefault("goodsNum","1").toString(); //商品的数量
                final String  payName=  finalInfo.getOrDefault("payName","23").toString(); //支付类型

                //用计数等待异步查单回调完成
                AtomicInteger reportCount1 = new AtomicInteger(1);
                final String  checkNum=  finalInfo.getOrDefault("checkNum","0").toString();
                final ReportCallback  callback1=new ReportCallback() {
                    @Override
                    public void onReportComplete(boolean success) {
                        if (reportCount1.decrementAndGet() == 0) {
                            Log.d(TT_TAG,"完成异步查单任务");
                            tt_isProcessing.set(false);
                            Log.d(TT_TAG, "执行任务完毕，开启下一轮");
                        }
                    }
                };

                //查询订单
                requestManager.checkOrderStatus(order, false, new RequestCallBack() {
                    @Override
                    public void success(String result) {
                        //移到下一个订单
                        index_tt++;
                        try {
                            //保存上报信息
                            final String[] pkid = {""};
                            //获取kpid
                            new ZsConfig(context, new ZSResultListener() {
                                @Override
                                public void onSuccess(Bundle result) {
                                    pkid[0] = result.getString("kpid");
                                }
                                @Override
                                public void onFailture(String Msg) {
                                }
                            });
                            //获取did
                            OutilInfo outilInfo=new OutilInfo();
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("type", "purchase");
                            map.put("pkid", pkid[0]);
                            map.put("channel", "toutiao");
                            map.put("content", result);
                            map.put("money", money);
                            map.put("order", order);
                            map.put("status", "1");
                            // Stored as a long; its toString form is also passed as the time
                            // argument of the retry record.
                            map.put("time", System.currentTimeMillis());
                            map.put("pkname", context.getPackageName().trim());//游戏包名
                            map.put("uid", LoginInfomayi.zhognshangUid);
                            map.put("did", outilInfo.getZsandroidid(context));
                            // With pkid "abc" the flag is "1ttpayabcversion=2".
                            map.put("flag", "1ttpay"+pkid[0]+"version=2");//渠道

                            JSONObject jsonObject = new JSONObject(map);
                            //首次查单加入上报重试列表，并更新查单次数
                            if (checkNum.equals("0")) {
                                TTRetryReportDataSpUtils.putReportDataToList("tt",context, jsonObject.toString(),map.get("time").toString(), "1");
                                Log.d(TT_TAG,"只添加一次成功查询日志");
                                //首次查单更新查单状态为1
                                int checkNum2=Integer.parseInt(checkNum)+1;
                                //保存到队列
                                OrderSpUtils.putOrderToList("tt",context,LoginInfomayi.zhognshangUid, order,finalStatus,money, gooddec, goodNum,goodName, goodId, payName,String.valueOf(checkNum2));
                            }else{
                                int  checkNum2=Integer.parseInt(checkNum)+1;
                                //保存到队列
                                OrderSpUtils.putOrderToList("tt",context,LoginInfomayi.zhognshangUid, order,finalStatus,money, gooddec, goodNum,goodName, goodId, payName,String.valueOf(checkNum2));
                                Log.d(TT_TAG,"增加查询次数到列表");
                            }
                            // getBoolean and getInt throw JSONException when status, ispay or
                            // is_report is missing or of another type, which ends in the catch
                            // below. is_del and report_state use optBoolean and read as false when
                            // absent.
                            JSONObject jsonObject1 = new JSONObject(result);
                            if(jsonObject1.getBoolean("status")){
                                //支付结果
                                int paystatus=jsonObject1.getInt("ispay");
                                //是否需要上报
                                boolean is_report=jsonObject1.getBoolean("is_report");
                                //订单是否删除
                                boolean is_del = jsonObject1.optBoolean("is_del");
                                //服务器是否已经进行上报
                                boolean report_state = jsonObject1.optBoolean("report_state");
                                // The server reports the order as deleted: the local copy is
                                // removed and the lock released.
                                if(is_del){
                                    OrderSpUtils.removeOrder("tt",context, order);
                                    //必须回调，否则锁不会释放
                                    callback1.onReportComplete(true);
                                }
                                else {
                                    //支付是1
                                    if (paystatus == 1) {
                                        Log.d(TT_TAG,"立即支付查单成功--"+result);
                                        //需要上报
                                        if(is_report){
                                            Log.d(TT_TAG,"需要上报的订单--");
                                            AtomicInteger reportCount;
                                            // The counter below must reach zero before callback1
                                            // runs and the lock is released. With status "1" it
                                            // starts at 3. Its decrements come from calls into
                                            // callback made by touTiaoUtil.onEventPurchase and,
                                            // when report_state is false, one more from the
                                            // re-check below. If fewer than three arrive, the lock
                                            // is never released.
                                            if (finalStatus.equals("1")) {
                                                //status为1时等待三次上报回调
                                                reportCount = new AtomicInteger(3);
                                            }
                                            else {
                                                //服务器已经上报结果
                                                if (report_state) {
                                                    Log.d(TT_TAG,"服务器已经知道结果");
                                                    callback1.onReportComplete(true);
                                                    return;
                                                }
                                                //只等待一次补上报回调
                                                reportCount = new AtomicInteger(1);
                                            }
                                            final ReportCallback  callback=new ReportCallback() {
                                                @Override
                                                public void onReportComplete(boolean success) {
                                                    if (reportCount.decrementAndGet() == 0) {
                                                        callback1.onReportComplete(true);
                                                    }
                                                }
                                            };
                                            //status为1时本地上报购买事件
                                            if (finalStatus.equals("1")) {
                                                touTiaoUtil.onEventPurchase(finalInfo, true, LoginInfomayi.zhognshangUid,order,"2",requestManager,callback,result);
                                            }
                                            //服务器未上报补上报一次
                                            if (!report_state) {
                                                try {
                                                    requestManager.checkOrderStatus(order, true, new RequestCallBack() {
                                                        @Override
                                                        public void success(String result) {
                                                            //补发起的上报
                                                            callback.onReportComplete(true);
                                                        }
                                                        @Override
                                                        public void failed(String processResult, IOException e) {
                                                            callback.onReportComplete(false);
                                                        }
                                                    }, false);

                                                }
                                                catch (Exception e){
                                                    callback.onReportComplete(false);
                                                    e.printStackTrace();
                                                }
                                            }
                                        }//is_report
                                        else {
                                            //不需要上报也要释放锁
                                            Log.d(TT_TAG,"支付结果不需要上报的时候false重置");
                                            callback1.onReportComplete(true);
                                        }
                                    }//paytype
                                    else {
                                        //支付结果支付的时候false重置
                                        Log.d(TT_TAG,"支付结果支付的时候false重置");
                                        callback1.onReportComplete(true);
                                    }//paytype
                                }//del的时候
                            }//支付请求成功
                            else {
                                //结果false重置
                                Log.d(TT_TAG,"结果为false重置");
                                callback1.onReportComplete(false);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Log.d(TT_TAG,"已查单--异常重置");
                            //异常重置
                            callback1.onReportComplete(false);
                        }
                    }
                    @Override
                    public void failed(String processResult, IOException e) {
                            Log.d(TT_TAG,"查询订单状态错误  头条上报失败");
                            index_tt++;
                            callback1.onReportComplete(false);
                    }
                }, false);
            }
        }//try
        catch (Exception e){
            Log.e(TT_TAG,"查单异常--"+e);
            index_tt++;
            Log.d(TT_TAG, "执行任务完毕，开启下一轮");
            tt_isProcessing.set(false);
        }
    }

    /**
     * 队列轮询查询订单
     */
    private void processOrders_ks() {
        // Same flow as processOrders_tt, using the "ks" store, ks_isProcessing, index_ks and
        // KuaiShouUtil.onPay for the local report; the comments there apply here.
        try {
            //订单（往里面加入数据）
            List<HashMap<String, Object>>  orderList=new ArrayList<>();
            //读取本地保存的订单
            if(OrderSpUtils.getOrderToList_ks(context)!=null &&(OrderSpUtils.getOrderToList_ks(context).size())>=1){
                for (int i = 0; i < OrderSpUtils.getOrderToList_ks(context).size(); i++){
                    orderList.add(OrderSpUtils.getOrderToList_ks(context).get(i));
                }
            }
            Log.d(KS_TAG,"待查订单轮询列表条数----"+orderList.size());
            if (orderList.size()<=0) {
                Log.d(KS_TAG,"没有待处理订单");
                Log.d(KS_TAG, "执行任务完毕，开启下一轮");
                ks_isProcessing.set(false);
                return;
            }
            //队列里面有订单
            if(orderList.size()>0) {
                //当执行完了所有订单重制为0
                if(index_ks >= orderList.size()) {
                    index_ks=0;
                    ks_isProcessing.set(false);
                    Log.d(KS_TAG,"处理了一个循环订单，重置位置为首个订单");
                    Log.d(KS_TAG,"执行任务完毕，开启下一轮");
                    return;
                }

                Log.d(KS_TAG,"待查订单----"+orderList.get(index_ks).getOrDefault("gameOrder","000000"));
                HashMap<String, Object>  finalInfo = orderList.get(index_ks);//订单基础信息拿出方便

//==================订单数据拿出==========================================================
                //订单号
                final String order=finalInfo.getOrDefault("gameOrder","01").toString();
                final String  finalStatus=  finalInfo.getOrDefault("status","").toString();
                final String  money=  finalInfo.getOrDefault("money","0").toString();
                final String  gooddec=  finalInfo.getOrDefault("gooddescribe","1").toString(); //商品的描述
                final String  goodName=  finalInfo.getOrDefault("goodName","钻石").toString(); //商品的名字
                final String  goodId=  finalInfo.getOrDefault("goodsId","1").toString(); //商品id
                final String  goodNum=  finalInfo.getOrDefault("goodsNum","1").toString(); //商品的数量
                final String  payName=  finalInfo.getOrDefault("payName","23").toString(); //支付类型

                //用计数等待异步查单回调完成
                AtomicInteger reportCount1 = new AtomicInteger(1);
                final String  checkNum=  finalInfo.getOrDefault("checkNum","0").toString();
                final ReportCallback  callback1=new ReportCallback() {
                    @Override
                    public void onReportComplete(boolean success) {
                        if (reportCount1.decrementAndGet() == 0) {
                            Log.d(KS_TAG,"完成异步查单任务");
                            ks_isProcessing.set(false);
                            Log.d(KS_TAG, "执行任务完毕，开启下一轮");
                        }
                    }
                };

                //查询订单
                requestManager.checkOrderStatus(order, false, new RequestCallBack() {
                    @Override
                    public void success(String result) {
                        //移到下一个订单
                        index_ks++;
                        try {
                            //保存上报信息
                            final String[] pkid = {""};
                            //获取kpid
                            new ZsConfig(context, new ZSResultListener() {
                                @Override
                                public void onSuccess(Bundle result) {
                                    pkid[0] = result.getString("kpid");
                                }
                                @Override
                                public void onFailture(String Msg) {
                                }
                            });
                            //获取did
                            OutilInfo outilInfo=new OutilInfo();
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("type", "purchase");
                            map.put("pkid", pkid[0]);
                            map.put("channel", "kuaishou");
                            map.put("content", result);
                            map.put("money", money);
                            map.put("order", order);
                            map.put("status", "1");
                            map.put("time", System.currentTimeMillis());
                            map.put("pkname", context.getPackageName().trim());//游戏包名
                            map.put("uid", LoginInfomayi.zhognshangUid);
                            map.put("did", outilInfo.getZsandroidid(context));
                            map.put("flag", "1kspay"+pkid[0]+"version=2");//渠道

                            JSONObject jsonObject = new JSONObject(map);
                            //首次查单加入上报重试列表，并更新查单次数
                            if (checkNum.equals("0")) {
                                TTRetryReportDataSpUtils.putReportDataToList("ks",context, jsonObject.toString(),map.get("time").toString(), "1");
                                Log.d(KS_TAG,"只添加一次成功查询日志");
                                //首次查单更新查单状态为1
                                int checkNum2=Integer.parseInt(checkNum)+1;
                                //保存到队列
                                OrderSpUtils.putOrderToList("ks",context,LoginInfomayi.zhognshangUid, order,finalStatus,money, gooddec, goodNum,goodName, goodId, payName,String.valueOf(checkNum2));
                            }else{
                                int  checkNum2=Integer.parseInt(checkNum)+1;
                                //保存到队列
                                OrderSpUtils.putOrderToList("ks",context,LoginInfomayi.zhognshangUid, order,finalStatus,money, gooddec, goodNum,goodName, goodId, payName,String.valueOf(checkNum2));
                                Log.d(KS_TAG,"增加查询次数到列表");
                            }
                            JSONObject jsonObject1 = new JSONObject(result);
                            if(jsonObject1.getBoolean("status")){
                                //支付结果
                                int paystatus=jsonObject1.getInt("ispay");
                                //是否需要上报
                                boolean is_report=jsonObject1.getBoolean("is_report");
                                //订单是否删除
                                boolean is_del = jsonObject1.optBoolean("is_del");
                                //服务器是否已经进行上报
                                boolean report_state = jsonObject1.optBoolean("report_state");
                                if(is_del){
                                    OrderSpUtils.removeOrder("ks",context, order);
                                    //必须回调，否则锁不会释放
                                    callback1.onReportComplete(true);
                                }
                                else {
                                    //支付是1
                                    if (paystatus == 1) {
                                        Log.d(KS_TAG,"立即支付查单成功--"+result);
                                        //需要上报
                                        if(is_report){
                                            Log.d(KS_TAG,"需要上报的订单--");
                                            AtomicInteger reportCount;
                                            if (finalStatus.equals("1")) {
                                                //status为1时等待三次上报回调
                                                reportCount = new AtomicInteger(3);
                                            }
                                            else {
                                                //服务器已经上报结果
                                                if (report_state) {
                                                    Log.d(KS_TAG,"服务器已经知道结果");
                                                    callback1.onReportComplete(true);
                                                    return;
                                                }
                                                //只等待一次补上报回调
                                                reportCount = new AtomicInteger(1);
                                            }
                                            final ReportCallback  callback=new ReportCallback() {
                                                @Override
                                                public void onReportComplete(boolean success) {
                                                    if (reportCount.decrementAndGet() == 0) {
                                                        callback1.onReportComplete(true);
                                                    }
                                                }
                                            };
                                            //status为1时本地上报支付事件
                                            if (finalStatus.equals("1")) {
                                                // The counter of 3 set above relies on decrements
                                                // from this call and from the re-check below, as in
                                                // the tt flow.
                                                KuaiShouUtil.getInstance(context).onPay(finalInfo, true, LoginInfomayi.zhognshangUid,order,"2",requestManager,callback,result);
                                            }
                                            //服务器未上报补上报一次
                                            if (!report_state) {
                                                try {
                                                    requestManager.checkOrderStatus(order, true, new RequestCallBack() {
                                                        @Override
                                                        public void success(String result) {
                                                            //补发起的上报
                                                            callback.onReportComplete(true);
                                                        }
                                                        @Override
                                                        public void failed(String processResult, IOException e) {
                                                            callback.onReportComplete(false);
                                                        }
                                                    }, false);

                                                }
                                                catch (Exception e){
                                                    callback.onReportComplete(false);
                                                    e.printStackTrace();
                                                }
                                            }
                                        }//is_report
                                        else {
                                            //不需要上报也要释放锁
                                            Log.d(KS_TAG,"支付结果不需要上报的时候false重置");
                                            callback1.onReportComplete(true);
                                        }
                                    }//paytype
                                    else {
                                        //支付结果支付的时候false重置
                                        Log.d(KS_TAG,"支付结果支付的时候false重置");
                                        callback1.onReportComplete(true);
                                    }//paytype
                                }//del的时候
                            }//支付请求成功
                            else {
                                //结果false重置
                                Log.d(KS_TAG,"结果为false重置");
                                callback1.onReportComplete(false);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Log.d(KS_TAG,"已查单--异常重置");
                            //异常重置
                            callback1.onReportComplete(false);
                        }
                    }
                    @Override
                    public void failed(String processResult, IOException e) {
                        Log.d(KS_TAG,"查询订单状态错误  快手上报失败");
                        index_ks++;
                        callback1.onReportComplete(false);
                    }
                }, false);
            }
        }//try
        catch (Exception e){
            Log.e(KS_TAG,"查单异常--"+e);
            index_ks++;
            Log.d(KS_TAG, "执行任务完毕，开启下一轮");
            ks_isProcessing.set(false);
        }
    }


    /**
     * 队列轮询查询订单
     */
    private void processOrders_gdt() {
        // Same flow as processOrders_tt, using the "gdt" store, gdt_isProcessing, index_gdt and
        // gdtUtil.onPurchase. Here the index check sits before the size check, which behaves the
        // same.
        try {
            //订单（往里面加入数据）
            List<HashMap<String, Object>>  orderList=new ArrayList<>();
            //读取本地保存的订单
            if(OrderSpUtils.getOrderToList_gdt(context)!=null &&(OrderSpUtils.getOrderToList_gdt(context).size())>=1){
                for (int i = 0; i < OrderSpUtils.getOrderToList_gdt(context).size(); i++){
                    orderList.add(OrderSpUtils.getOrderToList_gdt(context).get(i));
                }
            }
            Log.d(GDT_TAG,"待查订单轮询列表条数----"+orderList.size());
            if (orderList.size()<=0) {
                Log.d(GDT_TAG,"没有待处理订单");
                Log.d(GDT_TAG, "执行任务完毕，开启下一轮");
                gdt_isProcessing.set(false);
                return;
            }

            //当执行完了所有订单重制为0
            if(index_gdt >= orderList.size()) {
                index_gdt=0;
                Log.d(GDT_TAG,"处理了一个循环订单，重置位置为首个订单");
                Log.d(GDT_TAG, "执行任务完毕，开启下一轮");
                gdt_isProcessing.set(false);
                return;
            }
            //队列里面有订单
            if(orderList.size()>0) {
                Log.d(GDT_TAG,"待查订单----"+orderList.get(index_gdt).getOrDefault("gameOrder","000000"));
                HashMap<String, Object>  finalInfo = orderList.get(index_gdt);

//==================订单数据拿出==========================================================
                //订单号
                final String order=finalInfo.getOrDefault("gameOrder","000000").toString();
                final String  finalStatus=  finalInfo.getOrDefault("status","").toString();
                final String  money=  finalInfo.getOrDefault("money","0").toString();
                final String  gooddec=  finalInfo.getOrDefault("gooddescribe","1").toString(); //商品的描述
                final String  goodName=  finalInfo.getOrDefault("goodName","钻石").toString(); //商品的名字
                final String  goodId=  finalInfo.getOrDefault("goodsId","1").toString(); //商品id
                final String  goodNum=  finalInfo.getOrDefault("goodsNum","1").toString(); //商品的数量
                final String  payName=  finalInfo.getOrDefault("payName","23").toString(); //支付类型
                //用计数等待异步查单回调完成
                AtomicInteger reportCount1 = new AtomicInteger(1);
                final String  checkNum=  finalInfo.getOrDefault("checkNum","0").toString();
                final ReportCallback  callback1=new ReportCallback() {
                    @Override
                    public void onReportComplete(boolean success) {
                        if (reportCount1.decrementAndGet() == 0) {
                            Log.d(GDT_TAG,"完成异步查单任务");
                            Log.d(GDT_TAG, "执行任务完毕，开启下一轮");
                            gdt_isProcessing.set(false);
                        }
                    }
                };

                //查询订单
                requestManager.checkOrderStatus(order, false, new RequestCallBack() {
                    @Override
                    public void success(String result) {
                        //添加指针
                        index_gdt++;
                        try {
                            //保存上报信息
                            final String[] pkid = {""};
                            new ZsConfig(context, new ZSResultListener() {
                                @Override
                                public void onSuccess(Bundle result) {
                                    pkid[0] = result.getString("kpid");

                                }

                                @Override
                                public void onFailture(String Msg) {

                                }
                            });
                            OutilInfo outilInfo=new OutilInfo();
                            HashMap<String, Object> map = new HashMap<>();
                            map.put("type", "purchase");
                            map.put("pkid", pkid[0]);
                            map.put("channel", "toutiao");
                            map.put("content", result);
                            map.put("money", money);
                            map.put("order", order);
                            map.put("status", "1");
                            map.put("time", System.currentTimeMillis());
                            map.put("pkname", context.getPackageName().trim());//游戏包名
                            map.put("uid", LoginInfomayi.zhognshangUid);
                            map.put("did", outilInfo.getZsandroidid(context));
                            map.put("flag", "1ttpay"+pkid[0]+"version=2");//渠道

                            JSONObject jsonObject = new JSONObject(map);
                            //首次查单加入上报重试列表，并更新查单次数
                            if (checkNum.equals("0")) {
                                TTRetryReportDataSpUtils.putReportDataToList("gdt",context, jsonObject.toString(),map.get("time").toString(), "1");
                                Log.d(GDT_TAG,"只添加一次成功查询日志");
                                //首次查单更新查单状态为1
                                int  checkNum2=Integer.parseInt(checkNum)+1;
                                //保存到队列
                                OrderSpUtils.putOrderToList("gdt",context,LoginInfomayi.zhognshangUid, order,finalStatus,money, gooddec, goodNum,goodName, goodId, payName,String.valueOf(checkNum2));

                            }else{
                                int  checkNum2=Integer.parseInt(checkNum)+1;
                                //保存到队列
                                OrderSpUtils.putOrderToList("gdt",context,LoginInfomayi.zhognshangUid, order,finalStatus,money, gooddec, goodNum,goodName, goodId, payName,String.valueOf(checkNum2));
                                Log.d(GDT_TAG,"增加查询次数保存");
                            }
                            JSONObject jsonObject1 = new JSONObject(result);
                            if(jsonObject1.getBoolean("status")){//支付请求成功
                                int paystatus=jsonObject1.getInt("ispay");//支付结果
                                boolean is_report=jsonObject1.getBoolean("is_report");//是否需要上报
                                boolean is_del = jsonObject1.optBoolean("is_del");//订单是否删除
                                boolean report_state = jsonObject1.optBoolean("report_state");//服务器是否已经进行上报
                                //订单删除的情况下移除本地订单
                                if(is_del){
                                    OrderSpUtils.removeOrder("gdt",context, order);
                                    Log.d(GDT_TAG,"移除订单完成");
                                    callback1.onReportComplete(true);
                                }else{
                                    //支付是1
                                    if (paystatus == 1) {
                                        Log.d(GDT_TAG,"立即支付查单成功--"+result);
                                        //需要上报
                                        if(is_report){
                                            Log.d(GDT_TAG,"需要上报的订单--");
                                            AtomicInteger reportCount;
                                            if (finalStatus.equals("1")) {
                                                //status为1时等待三次上报回调
                                                reportCount = new AtomicInteger(3);
                                            }
                                            else {
                                                //服务器已经上报结果
                                                if (report_state) {
                                                    Log.d(GDT_TAG,"不需要上报结果了");
                                                    callback1.onReportComplete(true);
                                                    return;
                                                }
                                                //只等待一次补上报回调
                                                reportCount = new AtomicInteger(1);
                                            }
                                            final ReportCallback  callback=new ReportCallback() {
                                                @Override
                                                public void onReportComplete(boolean success) {
                                                    if (reportCount.decrementAndGet() == 0) {
                                                        callback1.onReportComplete(true);
                                                    }
                                                }
                                            };
                                            if (finalStatus.equals("1")) {
                                                gdtUtil.onPurchase(order, finalInfo, requestManager, "2", true,callback,result);
                                            }
                                            //服务器未上报补上报一次
                                            if (!report_state){
                                                try {
                                                    requestManager.checkOrderStatus(order, true, new RequestCallBack() {
                                                        @Override
                                                        public void success(String result) {
                                                            //补发起的上报
                                                            callback.onReportComplete(true);
                                                        }
                                                        @Override
                                                        public void failed(String processResult, IOException e) {
                                                            callback.onReportComplete(false);
                                                        }
                                                    }, false);
                                                }
                                                catch (Exception e){
                                                    callback.onReportComplete(false);
                                                    e.printStackTrace();
                                                }
                                            }
                                        }//is_report
                                        else
                                        {
                                            Log.d(GDT_TAG,"支付结果不需要上报的时候false重置");
                                            callback1.onReportComplete(true );
                                        }
                                    }//paytype
                                    else
                                    {
                                        Log.d(GDT_TAG,"支付结果未支付的时候false重置");
                                        callback1.onReportComplete(true );
                                    }//paytype
                                }

                            }//支付请求成功
                            else
                            {
                                Log.d(GDT_TAG,"结果为false重置");
                                // Passes true where the tt flow passes false. callback1 ignores
                                // the flag, so both only release the lock.
                                callback1.onReportComplete(true );
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                            Log.d(GDT_TAG,"已查单--json异常重置");
                            callback1.onReportComplete(false );
                        }
                    }
                    @Override
                    public void failed(String processResult, IOException e) {
                        //添加指针
                        index_gdt++;
                        Log.d(GDT_TAG,"查询订单状态错误  头条上报失败");
                        callback1.onReportComplete(false);

                    }
                }, false);
            }

        }//try
        catch (Exception e){
            //添加指针
            index_gdt++;
            Log.e(GDT_TAG,"查单异常--"+e);
            Log.d(GDT_TAG, "执行任务完毕，开启下一轮");
            gdt_isProcessing.set(false);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // With the default ScheduledThreadPoolExecutor policy, shutdown cancels the periodic
        // schedules and lets a run already in progress finish.
        scheduledExecutorService_tt.shutdown();
        scheduledExecutorService_gdt.shutdown();
        scheduledExecutorService_ks.shutdown();
        // Reset so that the flags read false even if a check was still waiting for its response
        // when the service stopped.
        tt_isProcessing.set(false);
        gdt_isProcessing.set(false);
        ks_isProcessing.set(false);
        Log.d(TT_TAG,"移除消息---释放锁");
        Log.d(GDT_TAG,"移除消息--释放锁");
        Log.d(KS_TAG,"移除消息--释放锁");
    }

    private void startAsForeground() {
        createNotificationChannel();  // 创建通知渠道

        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentTitle("订单同步服务运行中")
                .setContentText("正在后台同步订单状态")
                .setSmallIcon(R.drawable.ic_stat_name) // 必须设置图标
                .setPriority(NotificationCompat.PRIORITY_LOW) // 低优先级
                .setOngoing(true)  // 保持通知常驻
                .setSilent(true)
                .setVisibility(Notification.VISIBILITY_SECRET) // 锁屏上不显示
                .build();

        // Both branches call startForeground the same way; only the log text differs. Without the
        // notification permission, startForeground still succeeds and the notification is simply
        // not shown. On failure, stopForeground(true) also removes any notification already
        // posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (checkSelfPermission("android.permission.POST_NOTIFICATIONS") !=
                    PackageManager.PERMISSION_GRANTED) {
                // 未获得权限但仍尝试启动
                Log.w(TT_TAG,"Android 13+ 未授予通知权限");
                try {
                    startForeground(NOTIFICATION_ID, notification);
                } catch(Exception e){
                    Log.d(TT_TAG,"启动前台服务失败13+"+e);
                    stopForeground(true);
                }
            }
            else {
                // 已获得通知权限
                try {
                    startForeground(NOTIFICATION_ID, notification);
                } catch (Exception e) {
                    Log.d(TT_TAG,"启动前台服务失败8.0"+e);
                    stopForeground(true);
                }
            }
        } else {
            // Android 9以下版本
            try {
                startForeground(NOTIFICATION_ID, notification);
            } catch (Exception e) {
                Log.d(TT_TAG,"启动前台服务失败8.0"+e);
                stopForeground(true);
            }
        }

    }

    private void createNotificationChannel() {
        try {
            // For a channel ID that already exists, this call updates only the name and
            // description. Importance, sound and lock-screen visibility keep the values from the
            // first creation.
            NotificationChannel channel = new NotificationChannel(
                    CHANNEL_ID,
                    "订单同步服务",
                    NotificationManager.IMPORTANCE_LOW  // 低重要性
            );
            channel.setDescription("后台订单状态同步");
            channel.setShowBadge(false);  // 不显示角标
            // 锁屏上不显示
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setSound(null, null);  // 禁用声音
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(channel);
        }catch (Exception e){
            Log.d(TT_TAG,"创建通知异常了");
            Log.d(GDT_TAG,"创建通知异常了");
            Log.d(KS_TAG,"创建通知异常了");
        }
    }
}
