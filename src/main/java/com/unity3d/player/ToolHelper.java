/*
 * Gathers device and app details for the caller and opens outside screens. Version lookups and the
 * Facebook install check go through UserPolicyApi.getPackageInfo, whose NameNotFoundException
 * doubles as the not-installed signal. The CPU and memory probes read a system property and /proc
 * files, and fall back to Build.HARDWARE or -1 instead of throwing. The notification methods act
 * on UnityPlayer.currentActivity, so an activity must be current, while the launch methods use the
 * context passed in to start intents or send a WeChat open SDK request.
 */
package com.unity3d.player;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ToolHelper {

    /**
     * Returns the app's versionName, or an empty string when no activity is current or the lookup
     * throws, including the NameNotFoundException raised when UserPolicyApi finds no application
     * context.
     */
    public static String getVersionName() {
        try {
            if (UnityPlayer.currentActivity != null) {
                return UserPolicyApi.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Builds a link for the page pageName. A deep link is returned only when the Facebook app
     * is installed; builds at version code 3002850 or above get the facewebmodal form, and older
     * builds get the page form.
     */
    public static String getFacebookPageURL(Context context, String pageName) {
        String facebookUrl = "https://www.facebook.com/" + pageName;
        PackageManager packageManager = context.getPackageManager();
        try {
            // UserPolicyApi.getPackageInfo also throws NameNotFoundException when no application
            // context is found, so that case falls through to the plain web URL too.
            int versionCode = UserPolicyApi.getPackageInfo("com.facebook.katana", 0).versionCode;
            if (versionCode >= 3002850) {
                return "fb://facewebmodal/f?href=" + facebookUrl;
            } else {
                return "fb://page/" + facebookUrl;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //normal web url
            return facebookUrl;
        }
    }

    /**
     * 打开facebook
     */
    public static void openFaceBook(Context context, String pageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String facebookUrl = getFacebookPageURL(context, pageName);
        intent.setData(Uri.parse(facebookUrl));
        context.startActivity(intent);
    }

    /**
     * 获取cpu型号
     */
    public static String getCpuName() {
        String lastLine = "";
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getDeclaredMethod("get", String.class, String.class);
            // The receiver argument is ignored because get is static; the empty default makes an
            // unset property fall through to the /proc/cpuinfo read.
            String model = (String) method.invoke(clazz, "ro.soc.model", "");
            if (!TextUtils.isEmpty(model)) {
                return model;
            }
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            BufferedReader reader = new BufferedReader(fr);
            String line;
            // Only the last line is kept, so a Hardware entry anywhere but the end of the file is
            // ignored.
            while ((line = reader.readLine()) != null) {
                lastLine = line;
            }
            reader.close();
            if (lastLine.contains("Hardware")) {
                // Splits once on a colon plus the whitespace after it, so "Hardware\t: Foo SoC"
                // gives "Foo SoC"; the limit of 2 keeps spaces inside the value.
                return lastLine.split(":\\s+", 2)[1];
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Last resort when the property is empty and cpuinfo cannot be read or does not end with a
        // Hardware line.
        return Build.HARDWARE;
    }

    /**
     * 获取内存信息（总内存、可用内存、应用占用内存）
     */
    public static String getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        long usedMemSize = getProcessRealMemory();
        // totalMem and availMem come from ActivityManager in bytes; usedMemory is this process's
        // resident size in bytes, or -1 when VmRSS could not be read.
        return String.format("{\"maxMemory\":%d,\"availMemory\":%d,\"usedMemory\":%d}"
                , memoryInfo.totalMem, memoryInfo.availMem, usedMemSize);
    }

    /**
     * Reads this process's /proc status file and converts the first line containing VmRSS from
     * kilobytes to bytes; a read or parse failure, or no such line, yields -1.
     */
    public static long getProcessRealMemory() {
        String path = "/proc/" + android.os.Process.myPid() + "/status";
        BufferedReader bufferedReader = null;
        try {
            FileInputStream fis = new FileInputStream(path);
            InputStreamReader isr = new InputStreamReader(fis, "UTF-8");
            bufferedReader = new BufferedReader(isr);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (TextUtils.isEmpty(line)) {
                    continue;
                }
                if (line.contains("VmRSS")) {
                    String[] split = line.split(":");
                    // For "VmRSS:    123456 kB" the part after the colon trims to "123456 kB", its
                    // first token is 123456, and multiplying by 1024L in long arithmetic gives
                    // 126418944 bytes.
                    return Math.abs(Integer.parseInt(split[1].trim().split(" ")[0].replace("-", ""))) * 1024L;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    // Runs on the early return from the loop as well; closing the outer reader
                    // also closes the wrapped stream.
                    bufferedReader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return -1;
    }

    /**
     * 请求通知权限
     */
    public static void requestNotificationPermission() {
        // Acts on whichever activity is current at call time rather than on a passed context.
        NotificationPermissionHelper.requestNotificationPermissionIfNeeded(UnityPlayer.currentActivity);
    }

    /**
     * 判断是否有通知权限
     */
    public static boolean hasNotificationPermission() {
        return NotificationPermissionHelper.hasNotificationPermission(UnityPlayer.currentActivity);
    }

    /**
     * 打开权限页面
     */
    public static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI picks this app's own details page among the settings screens.
        intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivity(intent);
    }

    public static void launchMiniGame(Context context, String wxAppId, String originName, String targetUrl) {
        // A new API object bound to wxAppId is created on each launch.
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(context, wxAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originName; // 填小游戏原始id
        req.path = targetUrl; // 拉起小程序页面的可带参路径，不填默认拉起小程序首页
        // Always targets the released mini program build, not a trial or development one.
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        iwxapi.sendReq(req);
    }
}
