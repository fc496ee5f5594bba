/*
 * Caches ActivityManager results for running app processes and running tasks for ten minutes each,
 * in static lists shared by all callers. Each getter returns a new copy, so a caller can change
 * the result without touching the cache. An empty cache counts as stale, so an empty or failed
 * query is retried on the next call instead of being cached.
 */
package com.unity3d.player;

import android.app.ActivityManager;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class ProcessUtils {
  /**
   * 10 * 60 * 1000 = 600000 ms, or ten minutes.
   */
  private static final long CACHE_TIME = 10 * 60 * 1000;

  private static List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfos = new ArrayList<>();
  private static long lastTime = 0;

  public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcessInfos(Context appContext) {
    // Example: after a fetch at t=0, a call at 599999 ms gets the cached copy and a call at 600000
    // ms queries again.
    if(runningAppProcessInfos.size()> 0 && System.currentTimeMillis() - lastTime < CACHE_TIME) {
      return new ArrayList<>(runningAppProcessInfos);
    }

    try {
      // The cache is cleared before the query. If the query throws, the cache stays empty and
      // lastTime is not updated.
      runningAppProcessInfos.clear();
      ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningAppProcessInfo> res = am.getRunningAppProcesses();
      if(res != null) {
        runningAppProcessInfos.addAll(res);
      }
      lastTime = System.currentTimeMillis();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new ArrayList<>(runningAppProcessInfos);
  }

  private static List<ActivityManager.RunningTaskInfo> sRunningTaskInfos = new ArrayList<>();
  private static long sGetRunningTasksLastTime = 0;

  public static List<ActivityManager.RunningTaskInfo> getRunningTasks(Context appContext, int maxNum) {
    // While cached, the stored list is returned whatever maxNum is, so a larger maxNum within ten
    // minutes still gets the earlier, shorter list.
    if(sRunningTaskInfos.size()> 0 && System.currentTimeMillis() - sGetRunningTasksLastTime < CACHE_TIME) {
      return new ArrayList<>(sRunningTaskInfos);
    }

    try {
      sRunningTaskInfos.clear();
      ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
      List<ActivityManager.RunningTaskInfo> res = am.getRunningTasks(maxNum);
      if(res != null) {
        sRunningTaskInfos.addAll(res);
      }
      sGetRunningTasksLastTime = System.currentTimeMillis();
    } catch (Exception e) {
      e.printStackTrace();
    }
    return new ArrayList<>(sRunningTaskInfos);
  }
}
