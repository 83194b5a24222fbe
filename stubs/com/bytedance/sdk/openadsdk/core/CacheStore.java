// Stand-in for the Pangle SDK's key-value store: a SharedPreferences file.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

public class CacheStore {
    private final SharedPreferences prefs;

    private CacheStore(Context context) {
        prefs = context.getSharedPreferences("tt_sdk_cache", Context.MODE_PRIVATE);
    }

    public static CacheStore get(Context context) {
        return new CacheStore(context);
    }

    public String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }
}
