/*
 * Detects an HTTP proxy set through JVM system properties, or a VPN on the active network. When
 * asked, it blocks the app with a dialog the user cannot cancel, whose only button finishes the
 * task's activities. Each detector catches its own exceptions and reports false on failure, and
 * check ORs the two. PrivacyPolicyActivity calls check with showDialog true at launch.
 */
package com.unity3d.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

/**
 * SecurityGuard: Android WiFi代理与VPN检测工具类
 */
public final class SecurityGuard {

  private SecurityGuard() {}

  // 用于检测WiFi代理的辅助方法
  private static boolean isWifiProxy(Context context) {
    boolean isProxy = false;
    try {
      String proxyAddress = System.getProperty("http.proxyHost");
      String portStr = System.getProperty("http.proxyPort");
      // A missing port becomes -1. A non-numeric port throws, is caught, and counts as no proxy.
      // Example: a host with port 8080 gives true, and a host with no port gives false.
      int proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
      isProxy = !TextUtils.isEmpty(proxyAddress) && proxyPort != -1;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return isProxy;
  }
  // 检测是否启用VPN（可能与代理混用）
  private static boolean isVpnActive(Context context) {
    try {
      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm == null) {
        return false;
      }
      // Only the current default network is checked, so a VPN on any other network is not seen.
      Network active = cm.getActiveNetwork();
      if (active == null) {
        return false;
      }
      NetworkCapabilities nc = cm.getNetworkCapabilities(active);
      if (nc == null) {
        return false;
      }
      // TRANSPORT_VPN == 4
      return nc.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
    } catch (Exception e) { e.printStackTrace(); }
    return false;
  }

  public static final String WARNING_MESSAGE = "检测到您正在使用网络代理，为了您的账户安全，请关闭代理后再使用";

  /**
   * 检测是否启用了Wifi代理或VPN。若启用且showDialog为true：弹窗提示，点击后结束App（finishAffinity）。
   * @param activity 需要传入Activity用于弹窗与finish
   * @param showDialog 是否触发弹窗
   * @return 是否检测到启用代理或VPN
   */
  public static boolean check(final Activity activity, boolean showDialog) {
    boolean wifiProxySetting = isWifiProxy(activity);
    boolean vpnSetting = isVpnActive(activity);
    // Both detectors always run, and either one is enough for a hit.
    boolean hit = wifiProxySetting || vpnSetting;

    if (!hit) {
      return false;
    }

    // With showDialog false, the caller gets only the boolean and must act on it itself.
    if (showDialog) {
      new AlertDialog.Builder(activity, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert)
          .setTitle("温馨提示")
          .setMessage(WARNING_MESSAGE)
          .setCancelable(false)
          .setPositiveButton("退出应用", (dialog, which) -> {
            // finishAffinity finishes this activity and the ones below it in the task that share
            // its affinity.
            activity.finishAffinity();
          })
          .show();
    }

    return true;
  }
}
