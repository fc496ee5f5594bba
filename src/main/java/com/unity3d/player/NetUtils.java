/*
 * Answers network questions through ServiceUtils.cached, so each result is stored under its
 * method's name and reused while the cache is fresh. The Wi-Fi getters read a WifiInfo from
 * WifiManager each time the cache misses. The interface getters walk every NetworkInterface. Any
 * exception inside a query is caught by cached and comes back as null.
 */
package com.unity3d.player;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * UserPolicyApi 背后的网络查询（WifiManager/WifiInfo、NetworkInterface），缓存规则同 ServiceUtils。
 */
public class NetUtils {

    /**
     * Goes through the application context, and a new WifiInfo is read on each cache miss, so a
     * query sees the connection as it is at that moment.
     */
    private static WifiInfo wifiInfo(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo();
    }

    public static String getMacAddress(Context context) {
        return ServiceUtils.cached("getMacAddress", () -> wifiInfo(context).getMacAddress());
    }

    /**
     * WifiInfo 的 int 地址低字节在前，例如 0x0100A8C0 得到 "192.168.0.1"；0（未连接）返回 null。
     */
    public static String getIpAddress(Context context) {
        return ServiceUtils.cached("getIpAddress", () -> {
            int ip = wifiInfo(context).getIpAddress();
            if (ip == 0) {
                return null;
            }
            return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
        });
    }

    public static String getBSSID(Context context) {
        return ServiceUtils.cached("getBSSID", () -> wifiInfo(context).getBSSID());
    }

    public static String getSSID(Context context) {
        return ServiceUtils.cached("getSSID", () -> wifiInfo(context).getSSID());
    }

    /**
     * 网卡 MAC，格式 "aa:bb:cc:dd:ee:ff"；优先 wlan0，否则取第一个有硬件地址的网卡，没有则为 null。
     */
    public static String getHardwareAddress() {
        return ServiceUtils.cached("getHardwareAddress", () -> {
            String first = null;
            // Any exception while listing interfaces or reading an address is caught by cached,
            // and the method returns null.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = ni.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Masking yields the byte as an int from 0 to 255, e.g. byte -1 becomes 255
                    // and prints as "ff".
                    sb.append(String.format("%02x", b & 0xFF));
                }
                // wlan0 is returned at once even if other interfaces came before it; otherwise the
                // first formatted address is kept as the fallback.
                if ("wlan0".equals(ni.getName())) {
                    return sb.toString();
                }
                if (first == null) {
                    first = sb.toString();
                }
            }
            return first;
        });
    }

    /**
     * 所有网卡的地址；查询失败时为空。
     */
    public static Enumeration<InetAddress> getInetAddresses() {
        List<InetAddress> list = ServiceUtils.cached("getInetAddresses", () -> {
            List<InetAddress> res = new ArrayList<>();
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                res.addAll(Collections.list(ni.getInetAddresses()));
            }
            return res;
        });
        // Copying the cached list means the caller walks a list the cache never hands out
        // directly; a failed query gives null, which becomes an empty enumeration.
        return Collections.enumeration(list != null ? new ArrayList<>(list) : new ArrayList<>());
    }
}
