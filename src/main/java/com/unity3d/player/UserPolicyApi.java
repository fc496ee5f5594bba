/*
 * Routes lookups of device identifiers, telephony, network, sensor, process and package data
 * through one static facade that finds its own application context and hands it to ServiceUtils,
 * NetUtils, ProcessUtils or AppPackageUtils. The context is resolved by reflection on every call
 * rather than stored, so no state is shared and no setup call is needed. When no application can
 * be found, each context-based method returns a neutral value instead of throwing: null, 0, an
 * empty list, or a silent no-op for listen, with getPackageInfo the one that throws. A few methods
 * also convert a helper's string result into numeric or byte form.
 */
package com.unity3d.player;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.location.Location;
import android.provider.Settings;
import android.telephony.PhoneStateListener;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

public final class UserPolicyApi {

    private UserPolicyApi() {
    }

    /**
     * Asks ActivityThread.currentApplication for the running Application by reflection; any
     * failure, or a result that is not an Application, yields null instead of an exception.
     */
    private static Application currentApplication() {
        Application application = null;
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method method = cls.getDeclaredMethod("currentApplication");
            Object result = method.invoke(null);
            if (result instanceof Application) {
                application = (Application) result;
            }
        } catch (Throwable e) {
            // no application available, fall through with null
        }
        return application;
    }

    /**
     * Resolved anew on each call, so calls made before the application exists get null and later
     * calls can still succeed.
     */
    private static Context getContext() {
        Application app = currentApplication();
        if (app != null) {
            return app.getApplicationContext();
        } else {
            return null;
        }
    }

    public static String getDeviceId() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return ServiceUtils.getDeviceId(context);
    }

    /**
     * Slot 0 selects the first device ID; any other index, including negative values or 2, selects
     * the second.
     */
    public static String getDeviceId(int slotIndex) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        if (slotIndex == 0) {
            return ServiceUtils.getDeviceId(context);
        }
        return ServiceUtils.getSecondDeviceId(context);
    }

    public static String getImei() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return ServiceUtils.getIMEI(context);
    }

    public static String getImei(int slotIndex) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        // Same slot rule as getDeviceId: only 0 maps to the first IMEI, every other index to the
        // second.
        if (slotIndex == 0) {
            return ServiceUtils.getIMEI(context);
        }
        return ServiceUtils.getSecondIMEI(context);
    }

    public static String getSubscriberId() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return ServiceUtils.getSubscriberId(context);
    }

    public static String getSimSerialNumber() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return ServiceUtils.getSimSerialNumber(context);
    }

    public static String getSimOperator() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return ServiceUtils.getSimOperator(context);
    }

    public static String getSimOperatorName() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return ServiceUtils.getSimOperatorName(context);
    }

    public static String getNetworkOperator() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return ServiceUtils.getNetworkOperator(context);
    }

    public static String getNetworkOperatorName() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return ServiceUtils.getNetworkOperatorName(context);
    }

    public static String getSimCountryIso() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return ServiceUtils.getSimCountryIso(context);
    }

    /**
     * Registers the listener for the given event mask through ServiceUtils; with no context it
     * returns without registering and the caller is not told.
     */
    public static void listen(PhoneStateListener listener, int events) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        ServiceUtils.listen(context, listener, events);
    }

    public static String getString(ContentResolver resolver, String name) {
        // Only the Android ID name is diverted to ServiceUtils, using the resolved application
        // context instead of the given resolver; every other name reads Settings.Secure through
        // the caller's resolver, with failures printed and turned into null.
        if (name != null && name.equals(Settings.Secure.ANDROID_ID)) {
            Context context = getContext();
            if (context == null) {
                return null;
            }
            return ServiceUtils.getAndroidId(context);
        } else {
            try {
                return Settings.Secure.getString(resolver, name);
            } catch (Throwable e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static String getMacAddress() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return NetUtils.getMacAddress(context);
    }

    public static int getIpAddress() {
        Context context = getContext();
        if (context == null) {
            return 0;
        }
        String ipAddress = NetUtils.getIpAddress(context);
        if (ipAddress == null) {
            return 0;
        }
        int result = 0;
        try {
            String[] ips = ipAddress.split("\\.");
            for (int i = 0; i < ips.length; i++) {
                int ip = Integer.parseInt(ips[i]);
                // Masking keeps only the low 8 bits of each part, so an out-of-range part such as
                // 256 contributes 0.
                result += ((ip & 0xFF) << (i * 8));
            }
        } catch (Throwable e) {
            // A non-numeric part stops the loop here, and the octets already added stay in result,
            // which is still returned.
            e.printStackTrace();
        }
        return result;
    }

    public static String getBSSID() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return NetUtils.getBSSID(context);
    }

    public static String getSSID() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return NetUtils.getSSID(context);
    }

    /**
     * Parses a colon-separated hex string such as "0a:1b:ff" into bytes {10, 27, -1}; the byte
     * cast wraps values over 127 to negatives. Needs no context.
     */
    public static byte[] getHardwareAddress() {
        String address = NetUtils.getHardwareAddress();
        if (address == null) {
            return null;
        }
        byte[] result = null;
        try {
            String[] addressTab = address.split(":");
            result = new byte[addressTab.length];
            for (int i = 0; i < addressTab.length; i++) {
                result[i] = (byte) Integer.parseInt(addressTab[i], 16);
            }
        } catch (Exception e) {
            // On a bad segment the array is still returned, with that entry and all after it left
            // as 0.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Passes straight through to NetUtils with no context check.
     */
    public static Enumeration<InetAddress> getInetAddresses() {
        return NetUtils.getInetAddresses();
    }

    public static List<Sensor> getSensorList(int type) {
        Context context = getContext();
        if (context == null) {
            return Collections.emptyList();
        }
        List<Sensor> sensors = ServiceUtils.getSensorList(context, type);
        // A null list from the helper becomes an empty one, so this method never returns null;
        // getDefaultSensor below has no such guard.
        return sensors != null ? sensors : Collections.emptyList();
    }

    public static Sensor getDefaultSensor(int type) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return ServiceUtils.getDefaultSensor(context, type);
    }

    public static Sensor getDefaultSensor(int type, boolean wakeUp) {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        return ServiceUtils.getDefaultSensor(context, type, wakeUp);
    }

    /**
     * With no context an empty list is returned; otherwise the ProcessUtils result is passed on
     * unchanged.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        Context context = getContext();
        if (context == null) {
            return Collections.emptyList();
        }
        return ProcessUtils.getRunningAppProcessInfos(context);
    }

    public static List<ActivityManager.RunningTaskInfo> getRunningTasks(int maxNum) {
        Context context = getContext();
        if (context == null) {
            return Collections.emptyList();
        }
        return ProcessUtils.getRunningTasks(context, maxNum);
    }

    public static List<PackageInfo> getInstalledPackages(int flags) {
        Context context = getContext();
        if (context == null) {
            return Collections.emptyList();
        }

        // The flags are handed to AppPackageUtils as given; only the missing-context case is
        // answered here.
        return AppPackageUtils.getPackageInfos(context, flags);
    }

    public static List<ApplicationInfo> getInstalledApplications(int flags) {
        Context context = getContext();
        if (context == null) {
            return Collections.emptyList();
        }

        return AppPackageUtils.getApplicationInfos(context, flags);
    }

    /**
     * Throws NameNotFoundException for a null name and when no application context is found, so
     * callers such as ToolHelper treat both exactly like an app that is not installed.
     */
    public static PackageInfo getPackageInfo(String packageName, int flags) throws PackageManager.NameNotFoundException {
        Context context = getContext();
        if (context == null || packageName == null) {
            throw new PackageManager.NameNotFoundException();
        } else {
            return AppPackageUtils.getPackageInfo(context, packageName, flags);
        }
    }

    /**
     * Returns null for a missing context or name, otherwise whatever intent AppPackageUtils gives.
     */
    public static Intent getLaunchIntentForPackage(String packageName) {
        Context context = getContext();
        if (context == null || packageName == null) {
            return null;
        } else {
            return AppPackageUtils.getLaunchIntentForPackage(context, packageName);
        }
    }

    /**
     * A null provider or missing context returns null without consulting ServiceUtils.
     */
    public static Location getLastKnownLocation(String provider) {
        Context context = getContext();
        if (context == null || provider == null) {
            return null;
        } else {
            return ServiceUtils.getLastKnownLocation(context, provider);
        }
    }
}
