/*
 * Each public getter wraps one system-service call in a lambda and passes it to cached with a key.
 * The key is the method name, plus the type or provider for sensor and location queries, so
 * different arguments get separate entries. cached is synchronized on the class, so the map and
 * the time marks are handled by one thread at a time, and NetUtils goes through the same map and
 * lock. Several getters check the SDK level to choose between the getImei and getDeviceId
 * overloads.
 */
package com.unity3d.player;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * UserPolicyApi 背后的系统服务查询（TelephonyManager、ANDROID_ID、传感器、定位）。
 * 每个结果缓存十分钟（与 ProcessUtils 相同），缓存时间由 TimeMarkKV 按 key 记录；
 * 空结果（null、空串、空列表）不缓存，下次调用重新查询；查询异常返回 null。
 */
public class ServiceUtils {
    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    static final long CACHE_TIME = 10 * 60 * 1000;

    /**
     * Holds the entries for every key of this class and of NetUtils; an entry is served only while
     * TimeMarkKV still reports its key as fresh.
     */
    static final HashMap<String, Object> sCache = new HashMap<>();

    /**
     * A query may throw anything; cached catches Throwable, so a failing query only turns into a
     * null result.
     */
    interface Query<T> {
        T query() throws Exception;
    }

    /**
     * A hit needs both a stored non-null value and a fresh time mark; if either is missing, the
     * query runs again. E.g. a value stored at time 0 is returned until TimeMarkKV.isCached(key,
     * 600000) turns false, then it is removed and queried afresh.
     */
    @SuppressWarnings("unchecked")
    static synchronized <T> T cached(String key, Query<T> query) {
        Object value = sCache.get(key);
        if (value != null && TimeMarkKV.isCached(key, CACHE_TIME)) {
            return (T) value;
        }
        // Dropping the stale entry first means that a query which throws or comes back empty
        // leaves nothing behind, so an expired value is never reused.
        sCache.remove(key);
        try {
            T result = query.query();
            // Empty results still reach the caller but are neither stored nor time-marked;
            // "".equals matches only an empty String, whatever the result type.
            boolean empty = result == null || "".equals(result)
                    || (result instanceof Collection && ((Collection<?>) result).isEmpty());
            if (!empty) {
                sCache.put(key, result);
                TimeMarkKV.markTime(key);
            }
            return result;
        } catch (Throwable e) {
            // Catching Throwable also covers the SecurityException that telephony and location
            // calls throw when the needed permission is missing.
            e.printStackTrace();
            return null;
        }
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static SensorManager sensors(Context context) {
        return (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static String getDeviceId(Context context) {
        return cached("getDeviceId", () -> telephony(context).getDeviceId());
    }

    public static String getSecondDeviceId(Context context) {
        // Below API 23 the slot-1 call is skipped and null is returned; null is not cached, so
        // every call on such devices queries again.
        return cached("getSecondDeviceId", () -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? telephony(context).getDeviceId(1) : null);
    }

    public static String getIMEI(Context context) {
        // API 26 and up uses getImei, while older devices fall back to getDeviceId; both results
        // are stored under the getIMEI key.
        return cached("getIMEI", () -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? telephony(context).getImei() : telephony(context).getDeviceId());
    }

    public static String getSecondIMEI(Context context) {
        // Below API 26 this calls getSecondDeviceId, which enters cached again; the nested call
        // works because Java monitors are reentrant for the thread already holding the class lock.
        return cached("getSecondIMEI", () -> Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? telephony(context).getImei(1) : getSecondDeviceId(context));
    }

    public static String getSubscriberId(Context context) {
        return cached("getSubscriberId", () -> telephony(context).getSubscriberId());
    }

    public static String getSimSerialNumber(Context context) {
        return cached("getSimSerialNumber", () -> telephony(context).getSimSerialNumber());
    }

    public static String getSimOperator(Context context) {
        return cached("getSimOperator", () -> telephony(context).getSimOperator());
    }

    public static String getSimOperatorName(Context context) {
        return cached("getSimOperatorName", () -> telephony(context).getSimOperatorName());
    }

    public static String getNetworkOperator(Context context) {
        return cached("getNetworkOperator", () -> telephony(context).getNetworkOperator());
    }

    public static String getNetworkOperatorName(Context context) {
        return cached("getNetworkOperatorName", () -> telephony(context).getNetworkOperatorName());
    }

    public static String getSimCountryIso(Context context) {
        return cached("getSimCountryIso", () -> telephony(context).getSimCountryIso());
    }

    /**
     * 注册监听不是查询，不缓存。
     */
    public static void listen(Context context, PhoneStateListener listener, int events) {
        try {
            telephony(context).listen(listener, events);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static String getAndroidId(Context context) {
        return cached("getAndroidId",
                () -> Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    /**
     * 调用方拿到的是副本，修改返回的列表不影响缓存。
     */
    public static List<Sensor> getSensorList(Context context, int type) {
        // The list is copied before it is cached; an empty list is returned but not cached.
        List<Sensor> list = cached("getSensorList_" + type, () -> {
            List<Sensor> res = sensors(context).getSensorList(type);
            return res != null ? new ArrayList<>(res) : null;
        });
        return list != null ? new ArrayList<>(list) : null;
    }

    public static Sensor getDefaultSensor(Context context, int type) {
        return cached("getDefaultSensor_" + type, () -> sensors(context).getDefaultSensor(type));
    }

    public static Sensor getDefaultSensor(Context context, int type, boolean wakeUp) {
        // The wakeUp flag is part of the key, so e.g. type 1 with true uses
        // "getDefaultSensor_1_true", an entry apart from the two-argument overload's
        // "getDefaultSensor_1".
        return cached("getDefaultSensor_" + type + "_" + wakeUp, () -> sensors(context).getDefaultSensor(type, wakeUp));
    }

    public static Location getLastKnownLocation(Context context, String provider) {
        // When there is no fix yet the location is null, which is not cached, so the next call
        // asks LocationManager again.
        return cached("getLastKnownLocation_" + provider, () -> {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.getLastKnownLocation(provider);
        });
    }
}
