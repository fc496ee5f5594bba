/*
 * Keeps the last-marked time for each string key in a static map that lasts as long as the
 * process, so callers can test whether a key was marked within a given age.
 */
package com.unity3d.player;

import java.util.HashMap;

public class TimeMarkKV {
    private static final HashMap<String, Long> timeCache = new HashMap<>();

    public static long getTime(String key) {
        if (timeCache.containsKey(key)) {
            Long t = timeCache.get(key);
            if (t != null) {
                return t;
            }
        }
        return 0L;
    }

    public static void markTime(String key) {
        timeCache.put(key, System.currentTimeMillis());
    }

    public static boolean isCached(String key, long maxAgeMillis) {
        long last = getTime(key);
        // A key that was never marked reads as 0, so it counts as expired for any realistic age.
        // Example: marked 5000 ms ago with maxAgeMillis 10000 gives true.
        return System.currentTimeMillis() - last < maxAgeMillis;
    }
}
