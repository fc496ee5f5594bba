/*
 * Runs a background Android service that keeps three kinds of periodic reporting alive while the
 * game runs. On the main-thread handler, it sends an online heartbeat and, when the platform asks
 * for it, a real-name play-time report. Three single-thread scheduled executors drain stored retry
 * queues for the tt, gdt and ks ad logs. Each tick sends at most one log entry from its queue. A
 * static AtomicBoolean per queue keeps a new tick from starting while the previous entry's request
 * has not called back. onCreate must run first, because it builds the request manager, the config
 * and those flags that everything else uses.
 */
package com.lanvadex.means;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.zalbetro.util.TTRetryReportDataSpUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class ZS_tongji_onlie_server extends Service
{
	//tt定时轮询服务，30秒间隔
	private static final long TT_POLL_INTERVAL = 30 * 1000;
	private static final String TT_TAG = "TTDATAPollingService";
	private ScheduledExecutorService scheduledExecutorService_tt;
	/**
	 * Gate for the tt queue. reportData_TT sets it with compareAndSet, and every exit path of
	 * processData_tt clears it, including the request callbacks. It is static, so all instances
	 * share it, and onCreate replaces it.
	 */
	private static AtomicBoolean tt_isProcessing = null;
	//gdt定时轮询服务，35秒间隔
	private static final long GDT_POLL_INTERVAL = 35 * 1000;
	private static final String GDT_TAG = "GDTDATAPollingService";
	private ScheduledExecutorService scheduledExecutorService_gdt;
	private static AtomicBoolean gdt_isProcessing = null;



	//快手定时轮询服务，40秒间隔
	private static final long KS_POLL_INTERVAL = 40 * 1000;
	private static final String KS_TAG = "KSDATAPollingService";
	private ScheduledExecutorService scheduledExecutorService_ks;
	private static AtomicBoolean ks_isProcessing = null;


	/**
	 * Set to this service in onCreate and used by the executor threads for store and network
	 * calls.
	 */
	private Context context;
	private static Properties prop = null;
	/**
	 * Created while the service object is constructed, so it is bound to the main looper.
	 * onlineTimeTask and realNameTimeTask run on the main thread.
	 */
	private Handler handler = new Handler();
			
	/**
	 * Session values read by onlineTimeTask and realNameTimeTask each time they run, so whatever
	 * is assigned here before a tick is what that tick sends.
	 */
	public static String pid = "";
	public static String uid = "";
	public static String cid = "";
	public static String aid = "";
	public static String game = "";
	public static String areaId = "";
	public static String server = "";
	public static String role = "";
	public static String roleId = "";
	public static String roleLevel = "";
	public static String adtype = "";
	public static String wifi = "";
	public static String version = "";
	public static String kpid = "0";
	
	private int millisPerSecond = 1000;
	
	private  int heartbeatCount = 0;
	/**
	 * Built in onCreate, and the heartbeat is posted only after it exists; the tasks would fail if
	 * they ran before onCreate.
	 */
	protected RequestManager requestManager = null;
	private String TAG = "MSG";
	
	/**
	 * First runs 1 s after onCreate, then every 300,000 ms (1000*60*5). Both callbacks ignore the
	 * result, so a failed heartbeat is not resent.
	 */
	private Runnable onlineTimeTask = new Runnable()
	{
		public void run() 
		{
			heartbeatCount++; 
			requestManager.onlineSend(pid, uid, cid, aid, game, 
					areaId, server, role, roleId, roleLevel, adtype, wifi, version,kpid, 
					new RequestCallBack(){
					
						@Override
						public void success(String result) throws IOException {
							
						}

						@Override
						public void failed(String msg, IOException e) {
							
						}
				
			});
			// Reposting at the end is what keeps the loop going; onDestroy stops it with
			// removeCallbacks.
			handler.postDelayed(onlineTimeTask, 1000*60*5);    //5分钟上报一次时长
		}
	};

	private  Runnable tt_task = new Runnable()
	{
		@Override
		public void run()
		{
		}
	};

	private  Runnable gdt_task = new Runnable()
	{
		@Override
		public void run()
		{
		}
	};
	//游戏防沉迷上报时长
	private Runnable realNameTimeTask = new Runnable()
	{
		public void run() 
		{
			// If the response JSON has status false, the anti-addiction real-name flow is started.
			// A body without a boolean "status" throws a JSONException, which is only printed.
			requestManager.real_online(pid, uid, aid, cid,game,
					"1", "300", new RequestCallBack(){

						@Override
						public void success(String result) throws IOException {
							try {
								if(!new JSONObject(result).getBoolean("status")) {
									ZSwanCore.getInstance().gameAntiAddiction_realname();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						@Override
						public void failed(String msg, IOException e) {

						}
				
			});
			// The period comes from ZsPlatform.Cycletime in seconds; for example, Cycletime 300
			// gives 300 * 1000 = 300,000 ms between reports.
			handler.postDelayed(realNameTimeTask, ZsPlatform.Cycletime*millisPerSecond);    
		}
	};

	//处理需要重试上报的数据
	private void processData_tt() {

		// Local copy of the stored tt queue. cleanOldLogs_tt removes expired entries from it
		// before an entry is picked.
		List<HashMap<String, Object>> cachedLogs = new ArrayList<>();
		if(TTRetryReportDataSpUtils.getReportDataToList_tt(context)!=null
				&&TTRetryReportDataSpUtils.getReportDataToList_tt(context).size()>0)
		{
			if (TTRetryReportDataSpUtils.getReportDataToList_tt(context).size() >= 1) {

				for (int i = 0; i < TTRetryReportDataSpUtils.getReportDataToList_tt(context).size(); i++)
				{
					cachedLogs.add(TTRetryReportDataSpUtils.getReportDataToList_tt(context).get(i));
				}
			}
			Log.d(TT_TAG,"待查日志轮询列表条数----"+cachedLogs.size());
			if (cachedLogs.size() > 0)
			{
				//清理掉大于一周的
				cleanOldLogs_tt(context, cachedLogs);
				if (cachedLogs.isEmpty())
				{
					tt_isProcessing.set(false);
					return;
				}

				// Only the first live entry is handled per tick. With three pending entries and a
				// 30 s poll, the last one is reached after at least three ticks, and later if any
				// stays queued.
				HashMap<String, Object> log = cachedLogs.get(0);
				// timeKey is the entry's creation time in epoch milliseconds and also its id for
				// putReportDataToList and removeReportData.
				final String time=log.get("timeKey").toString();
				int retry_count=0;
				try
				{
					retry_count=Integer.parseInt(log.get("retry_count").toString());
					Log.d(TT_TAG,"重试次数---"+retry_count+"id=="+time);
				}
				catch (Exception e){
					retry_count=0;//异常次数
					Log.d(TT_TAG,"次数异常---"+retry_count+"id=="+time);
					tt_isProcessing.set(false);
					return;
				}
				// Limit of ten attempts. For example, stored count 3 becomes 4 and is sent. A
				// stored count of 10 reaches the else branch and the entry is removed unsent.
				if(retry_count<10)
				{
					long now_time=System.currentTimeMillis();
					// Entries at most 30,000 ms old are left for a later tick, and the whole tick
					// ends here without looking at later entries.
					if(now_time-Long.parseLong(time)<=30*1000)
					{
						Log.d(TT_TAG,"相差时间少于30秒的---id=="+(now_time-Long.parseLong(time)));
						tt_isProcessing.set(false);
						return;
					}
					// The raised count is written back to the store before the request, so the
					// attempt is counted even when the callback reports failure.
					retry_count++;
					log.put("retry_count",retry_count);
					TTRetryReportDataSpUtils.putReportDataToList("tt",context,new JSONObject(log).toString(),time,String.valueOf(retry_count));

					try {
							//上报头条日志
						requestManager.saveGuangGaoActionLog(log, new RequestCallBack() {
							@Override
							public void success(String result){
								// Only the literal body "200" removes the entry. Any other body
								// keeps it for the next attempt, but the gate is opened either
								// way.
								if(result.equals("200"))
								{
									Log.d(TT_TAG,"上报成功---"+time);
									TTRetryReportDataSpUtils.removeReportData("tt",context,time);
								}
								// The gate opens only here or in failed on this path, so ticks
								// that arrive while the request is pending log "in progress" and
								// return.
								tt_isProcessing.set(false);
							}

							@Override
							public void failed(String info, IOException e) {
								Log.d(TT_TAG,"上报失败---"+time);
								tt_isProcessing.set(false);
							}
						},false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						tt_isProcessing.set(false);
					}
				}
				else {
					TTRetryReportDataSpUtils.removeReportData("tt",context,time);
					tt_isProcessing.set(false);
				}

			}

		}
		else
		{
			Log.d(TT_TAG,"没有待处理日志");
			tt_isProcessing.set(false);
		}
	}

	//处理需要重试上报的数据
	private void processData_gdt() {

		// Same flow as processData_tt, applied to the gdt queue and the "gdt" store key.
		List<HashMap<String, Object>> cachedLogs = new ArrayList<>();
		if(TTRetryReportDataSpUtils.getReportDataToList_gdt(context)!=null
				&&TTRetryReportDataSpUtils.getReportDataToList_gdt(context).size()>0)
		{
			if (TTRetryReportDataSpUtils.getReportDataToList_gdt(context).size() >= 1) {

				for (int i = 0; i < TTRetryReportDataSpUtils.getReportDataToList_gdt(context).size(); i++)
				{
					cachedLogs.add(TTRetryReportDataSpUtils.getReportDataToList_gdt(context).get(i));
				}
			}
			Log.d(GDT_TAG,"待查日志轮询列表条数----"+cachedLogs.size());
			if (cachedLogs.size() > 0)
			{
				//清理掉大于一周的
				cleanOldLogs_gdt(context, cachedLogs);
				if (cachedLogs.isEmpty())
				{
					gdt_isProcessing.set(false);
					return;
				}

				HashMap<String, Object> log = cachedLogs.get(0);
				final String time=log.get("timeKey").toString();

				int retry_count=0;
				try
				{
					retry_count=Integer.parseInt(log.get("retry_count").toString());
					Log.d(GDT_TAG,"重试次数---"+retry_count+"id=="+time);
				}
				catch (Exception e){
					retry_count=0;//异常次数
					Log.d(GDT_TAG,"次数异常---"+retry_count+"id=="+time);
					gdt_isProcessing.set(false);
					return;
				}
				// Ten-attempt limit as in the tt queue; entries at 10 are removed without being
				// sent.
				if(retry_count<10)
				{
					long now_time=System.currentTimeMillis();
					if(now_time-Long.parseLong(time)<=30*1000)
					{
						Log.d(GDT_TAG,"相差时间少于30秒的---id=="+(now_time-Long.parseLong(time)));
						gdt_isProcessing.set(false);
						return;
					}
					retry_count++;
					log.put("retry_count",retry_count);
					// Persists the raised retry count under the entry's timeKey before sending.
					TTRetryReportDataSpUtils.putReportDataToList("gdt",context,new JSONObject(log).toString(),time,String.valueOf(retry_count));

					try {
							//上报广点通日志
						requestManager.saveGuangGaoActionLog(log, new RequestCallBack() {
							@Override
							public void success(String result){
								// Success is the body "200" only; other bodies leave the entry
								// queued.
								if(result.equals("200"))
								{
									Log.d(GDT_TAG,"上报成功---"+time);
									TTRetryReportDataSpUtils.removeReportData("gdt",context,time);
								}
								gdt_isProcessing.set(false);
							}

							@Override
							public void failed(String info, IOException e) {
								Log.d(GDT_TAG,"上报失败---"+time);
								gdt_isProcessing.set(false);
							}
						},false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						gdt_isProcessing.set(false);
					}

				}
				else {
					TTRetryReportDataSpUtils.removeReportData("gdt",context,time);
					gdt_isProcessing.set(false);
				}

			}

		}
		else
		{
			Log.d(GDT_TAG,"没有待处理日志");
			gdt_isProcessing.set(false);
		}
	}

	//处理需要重试上报的数据
	private void processData_ks() {

		// Same flow as processData_tt, applied to the ks queue and the "ks" store key.
		List<HashMap<String, Object>> cachedLogs = new ArrayList<>();
		if(TTRetryReportDataSpUtils.getReportDataToList_ks(context)!=null
				&&TTRetryReportDataSpUtils.getReportDataToList_ks(context).size()>0)
		{
			if (TTRetryReportDataSpUtils.getReportDataToList_ks(context).size() >= 1) {

				for (int i = 0; i < TTRetryReportDataSpUtils.getReportDataToList_ks(context).size(); i++)
				{
					cachedLogs.add(TTRetryReportDataSpUtils.getReportDataToList_ks(context).get(i));
				}
			}
			Log.d(KS_TAG,"待查日志轮询列表条数----"+cachedLogs.size());
			if (cachedLogs.size() > 0)
			{
				//清理掉大于一周的
				cleanOldLogs_ks(context, cachedLogs);
				if (cachedLogs.isEmpty())
				{
					ks_isProcessing.set(false);
					return;
				}

				HashMap<String, Object> log = cachedLogs.get(0);
				final String time=log.get("timeKey").toString();

				int retry_count=0;
				try
				{
					retry_count=Integer.parseInt(log.get("retry_count").toString());
					Log.d(KS_TAG,"重试次数---"+retry_count+"id=="+time);
				}
				catch (Exception e){
					retry_count=0;//异常次数
					Log.d(KS_TAG,"次数异常---"+retry_count+"id=="+time);
					ks_isProcessing.set(false);
					return;
				}
				// Ten-attempt limit as in the tt queue; entries at 10 are removed without being
				// sent.
				if(retry_count<10)
				{
					long now_time=System.currentTimeMillis();
					if(now_time-Long.parseLong(time)<=30*1000)
					{
						Log.d(KS_TAG,"相差时间少于30秒的---id=="+(now_time-Long.parseLong(time)));
						ks_isProcessing.set(false);
						return;
					}
					retry_count++;
					log.put("retry_count",retry_count);
					// Persists the raised retry count under the entry's timeKey before sending.
					TTRetryReportDataSpUtils.putReportDataToList("ks",context,new JSONObject(log).toString(),time,String.valueOf(retry_count));

					try {
						//上报快手日志
						requestManager.saveGuangGaoActionLog(log, new RequestCallBack() {
							@Override
							public void success(String result){
								// Success is the body "200" only; other bodies leave the entry
								// queued.
								if(result.equals("200"))
								{
									Log.d(KS_TAG,"上报成功---"+time);
									TTRetryReportDataSpUtils.removeReportData("ks",context,time);
								}
								ks_isProcessing.set(false);
							}

							@Override
							public void failed(String info, IOException e) {
								Log.d(KS_TAG,"上报失败---"+time);
								ks_isProcessing.set(false);
							}
						},false);
					}
					catch (Exception e)
					{
						e.printStackTrace();
						ks_isProcessing.set(false);
					}

				}
				else {
					TTRetryReportDataSpUtils.removeReportData("ks",context,time);
					ks_isProcessing.set(false);
				}

			}

		}
		else
		{
			Log.d(KS_TAG,"没有待处理日志");
			ks_isProcessing.set(false);
		}
	}

	//判断是否大于一周
	private boolean cleanOldLogs_tt(Context context, List<HashMap<String, Object>> cachedLogs) {

		if(cachedLogs!=null&&cachedLogs.size()>0)
		{
			// The i-- after remove keeps the index on the element that slid into the removed slot,
			// so no entry is skipped.
			for(int i=0;i<cachedLogs.size();i++)
			{
				Log.d(TT_TAG,"tt-time-=="+cachedLogs.get(i).get("timeKey"));
				long lastTime = Long.parseLong(cachedLogs.get(i).get("timeKey").toString());
				Log.d(TT_TAG,"tt-time差值-=="+(System.currentTimeMillis() - lastTime));
				// Seven days is 604,800,000 ms, which still fits in an int, so the product does
				// not overflow.
				if(System.currentTimeMillis() - lastTime > 7 * 24 * 60 * 60 * 1000) {
					// Removes it from the store and from the caller's cachedLogs list.
					TTRetryReportDataSpUtils.removeReportData("tt",context,cachedLogs.remove(i--).get("timeKey").toString());
				}
				else
				{
					Log.d(TT_TAG,"tt-不大于7天");
				}
			}
		}

		// Always true; callers ignore the result and rely on the list being changed in place.
		return true;
	}

	//判断是否大于一周
	private boolean cleanOldLogs_gdt(Context context, List<HashMap<String, Object>> cachedLogs) {

		if(cachedLogs!=null&&cachedLogs.size()>0)
		{
			for(int i=0;i<cachedLogs.size();i++)
			{
				Log.d(GDT_TAG,"gdt-time-=="+cachedLogs.get(i).get("timeKey"));
				long lastTime = Long.parseLong(cachedLogs.get(i).get("timeKey").toString());
				Log.d(GDT_TAG,"gdt-time差值-=="+(System.currentTimeMillis() - lastTime));
				if(System.currentTimeMillis() - lastTime > 7 * 24 * 60 * 60 * 1000) {
					// Removes the expired entry from cachedLogs and from the "gdt" store in one
					// step.
					TTRetryReportDataSpUtils.removeReportData("gdt",context,cachedLogs.remove(i--).get("timeKey").toString());
				}
				else
				{
					Log.d(GDT_TAG,"gdt-不大于7天");
				}
			}
		}

		return true;
	}

	//判断是否大于一周
	private boolean cleanOldLogs_ks(Context context, List<HashMap<String, Object>> cachedLogs) {

		if(cachedLogs!=null&&cachedLogs.size()>0)
		{
			for(int i=0;i<cachedLogs.size();i++)
			{
				Log.d(KS_TAG,"ks-time-=="+cachedLogs.get(i).get("timeKey"));
				long lastTime = Long.parseLong(cachedLogs.get(i).get("timeKey").toString());
				Log.d(KS_TAG,"ks-time差值-=="+(System.currentTimeMillis() - lastTime));
				if(System.currentTimeMillis() - lastTime > 7 * 24 * 60 * 60 * 1000) {
					// Removes the expired entry from cachedLogs and from the "ks" store in one
					// step.
					TTRetryReportDataSpUtils.removeReportData("ks",context,cachedLogs.remove(i--).get("timeKey").toString());
				}
				else
				{
					Log.d(KS_TAG,"ks-不大于7天");
				}
			}
		}

		return true;
	}

	/**
	 * Returns null, so clients cannot bind; the service runs only when started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
			return null;
	}
	
	@Override
	public void onStart(Intent intent,int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public void onCreate() {
		 context = this;
         // 加载properties文件
         prop = OutilTool.readPropertites(this,OutilString.CONFIG_FILE);
		// New gates are made on every create, since the static fields outlive a single service
		// instance.
		tt_isProcessing = new AtomicBoolean(false);
		gdt_isProcessing = new AtomicBoolean(false);
		ks_isProcessing = new AtomicBoolean(false);
		requestManager = new RequestManager(this);
		handler.postDelayed(onlineTimeTask,1000);  
		//创建定时轮询服务
		scheduledExecutorService_tt = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService_gdt = Executors.newSingleThreadScheduledExecutor();
		scheduledExecutorService_ks = Executors.newSingleThreadScheduledExecutor();
         // Only the value "1" turns the tt poller on. The executor is still created and later shut
         // down when it stays off.
         if(prop.get("isOpenTT").toString().trim().equals("1"))
		 {
			 // First tt run 10 s after create, then every 30 s at fixed rate: 10 s, 40 s, 70 s and
			 // so on.
			 scheduledExecutorService_tt.scheduleAtFixedRate(new Runnable()
			 {
				 @Override
				 public void run()
				 {
					 //判断是否有网络，如果没有网络，就不上报日志
					 if(NetworkUtils.isNetworkAvailable(context))
					 {
						 Log.d(TT_TAG,"有网络才上报日志");
						 reportData_TT();
					 }
					 else
					 {
						 Log.d(TT_TAG,"没有网络才上报日志");
					 }
				 }
			 }, 10 * 1000, TT_POLL_INTERVAL, TimeUnit.MILLISECONDS);
		 }
		 else
		 {
			 Log.d(TT_TAG,"不开启头条上报日志服务");
		 }
		 if(prop.get("isOpenGDT").toString().trim().equals("1"))
		 {
			 // gdt starts at 15 s and repeats every 35 s: 15 s, 50 s, 85 s and so on.
			 scheduledExecutorService_gdt.scheduleAtFixedRate(new Runnable()
			 {
				 @Override
				 public void run()
				 {
					 //判断是否有网络，如果没有网络，就不上报日志
					 if(NetworkUtils.isNetworkAvailable(context))
					 {
						 Log.d(GDT_TAG,"有网络才上报日志");
						 reportData_GDT();
					 }
					 else
					 {
						 Log.d(GDT_TAG,"没有网络不上报日志");
					 }
				 }
			 }, 15 * 1000, GDT_POLL_INTERVAL, TimeUnit.MILLISECONDS);
		 }
		 else
		 {
			 Log.d(GDT_TAG,"不开启广点通上报日志服务");
		 }

		 if(prop.get("isOpenKS").toString().trim().equals("1"))
		 {
			 // Starts after 10 seconds, then runs every 40 seconds.
			 scheduledExecutorService_ks.scheduleAtFixedRate(new Runnable()
			 {
				 @Override
				 public void run()
				 {
					 //判断是否有网络，如果没有网络，就不上报日志
					 if(NetworkUtils.isNetworkAvailable(context))
					 {
						 Log.d(KS_TAG,"有网络才上报日志");
						 reportData_KS();
					 }
					 else
					 {
						 Log.d(KS_TAG,"没有网络才上报日志");
					 }
				 }
			 }, 10 * 1000, KS_POLL_INTERVAL, TimeUnit.MILLISECONDS);
		 }
		 else
		 {
			 Log.d(KS_TAG,"不开启快手上报日志服务");
		 }
		 // The real-name report is scheduled only when ZsPlatform.is_service is true at create
		 // time.
		 if(ZsPlatform.is_service)
		 {
			 handler.postDelayed(realNameTimeTask, ZsPlatform.Cycletime * millisPerSecond);
		 }
		super.onCreate();
	}
	//上报广点通的方法[调用]---》定时任务
	private void reportData_GDT() {
		// AtomicBoolean的目的保证同一时间只有一个线程在处理数据
		if (gdt_isProcessing.compareAndSet(false, true))
		{
			// 处理需要重试上报的数据
			processData_gdt();
		}
		else
		{
			// Reached while an earlier gdt entry's request has not yet called back, so this tick
			// sends nothing.
			Log.d(GDT_TAG,"当前日志正在处理中");
		}
	}
	//上报头条的方法[调用]---》定时任务
	private void reportData_TT() {
		// AtomicBoolean的目的保证同一时间只有一个线程在处理数据
		if (tt_isProcessing.compareAndSet(false, true)) {
			// 处理需要重试上报的数据
			processData_tt();
		}
		else
		{
			// Reached while an earlier tt entry's request has not yet called back, so this tick
			// sends nothing.
			Log.d(TT_TAG,"当前日志正在处理中");
		}
	}

	//上报快手的方法[调用]---》定时任务
	private void reportData_KS() {
		// AtomicBoolean的目的保证同一时间只有一个线程在处理数据
		if (ks_isProcessing.compareAndSet(false, true)) {
			// 处理需要重试上报的数据
			processData_ks();
		}
		else
		{
			// Reached while an earlier ks entry's request has not yet called back, so this tick
			// sends nothing.
			Log.d(KS_TAG,"当前日志正在处理中");
		}
	}
	
	/**
	 * Stops both handler loops and the three pollers. shutdown lets a running tick finish but
	 * starts no new ones.
	 */
	@Override
	public void onDestroy() {
		handler.removeCallbacks(onlineTimeTask);
		handler.removeCallbacks(realNameTimeTask);
		//关闭定时轮询的
		scheduledExecutorService_tt.shutdown();
		scheduledExecutorService_gdt.shutdown();
		scheduledExecutorService_ks.shutdown();
		// Opens the shared gates; onCreate replaces them anyway on the next start.
		tt_isProcessing.set(false);
		gdt_isProcessing.set(false);
		ks_isProcessing.set(false);
		super.onDestroy();
	}
	
	/**
	 * Posts one notification that opens the activity named in the app's manifest meta-data. On
	 * Android 8.0 and later it first creates a channel whose id is notifyId as a string.
	 */
	public void createNotificationChannel(Context context,int notifyId,String contentTitle,String contentText)
    {
        NotificationManager notificationManager =(NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);

        //获取当前apk的activity名字
        String  activityName= "";
		try {
			// The activity's full class name is read from the application meta-data key
			// "tg_nofitication", spelled as it stands.
			activityName = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("tg_nofitication");

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("zssdk_m", "请在aplication配置你的activity的全路径");
		}
        //将启动的activity设置成活动的activity
        Class   activityClass = null;
        try {
			activityClass = Class.forName(activityName);
		} catch (ClassNotFoundException e) {
			Log.e("zssdk_m", "没有找到相关的activity");
			e.printStackTrace();
		}
        Intent intent = new Intent(ZS_tongji_onlie_server.this, activityClass);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
        // updates it.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            // notifyId is used only as the channel id; the posted notification always uses id
            // 1024.
            String channelId = String.valueOf(notifyId);
            String channelName = "channelName";
            String channelDescription ="channelDescription";
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableVibration(true);

            //当设备处于锁屏状态，通知不在锁屏界面上显示
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            notificationManager.createNotificationChannel(notificationChannel);

            builder =  new Notification.Builder(context);
            builder.setContentIntent(pendingIntent);
            builder.setChannelId(channelId);//Android8.0以上需要这个才可以，channelId通知渠道的ID
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setAutoCancel(true);
            // The 8.0+ branch uses the drawable "tg_notification_logo", while the older branch
            // uses "notification_logo"; both are looked up by name at runtime.
            builder.setSmallIcon(OutilTool.getIdByName("tg_notification_logo", "drawable", context.getPackageName(),context)).build();
        }
        else
            {
            // SDK < Build.VERSION_CODES.O
            builder = new Notification.Builder(context);
            // Before Android 8.0 there are no channels, so sound, vibration and lights come from
            // DEFAULT_ALL.
            builder.setAutoCancel(true)
                    .setContentIntent(pendingIntent)
                    .setContentText(contentText)
                    .setContentTitle(contentTitle)
                    .setSmallIcon(OutilTool.getIdByName("notification_logo", "drawable", context.getPackageName(),context))
                    .setDefaults(Notification.DEFAULT_ALL);
        }
        // The fixed id 1024 means each call replaces the previous notification instead of adding
        // another.
        notificationManager.notify(1024, builder.getNotification());
    }
	
}
