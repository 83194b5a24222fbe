// Stand-in for the Pangle SDK's cache: values kept in memory with the time they were stored.
package com.bytedance.sdk.openadsdk.core;

import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class AdCacheManager {
    private static final Map<String, String> values = new HashMap<>();
    private static final Map<String, Long> times = new HashMap<>();
    private static final AdSdkSettings settings = new AdSdkSettings();

    // the value, if it was stored less than maxAge ms ago
    public static synchronized String getCached(String key, long maxAge) {
        Long time = times.get(key);
        if (time == null || SystemClock.elapsedRealtime() - time > maxAge) {
            return null;
        }
        return values.get(key);
    }

    public static synchronized void putCached(String key, String value) {
        values.put(key, value);
        times.put(key, SystemClock.elapsedRealtime());
    }

    public static AdSdkSettings getSettings() {
        return settings;
    }
}
