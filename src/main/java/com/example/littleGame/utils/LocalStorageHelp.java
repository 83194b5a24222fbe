/*
 * Maps a web-style localStorage API onto a SharedPreferences file chosen by appId and userId.
 * Writes use apply, so new values are visible in memory at once while the disk write happens
 * asynchronously.
 */
package com.example.littleGame.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * 按 appId + userId 区分的本地存储（localStorage），保存在 SharedPreferences 中
 */
public class LocalStorageHelp {
    private SharedPreferences mPreferences;

    private LocalStorageHelp(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static LocalStorageHelp getInstance(Context context, String appId, String userId) {
        if (context == null) {
            return null;
        }
        // Example: appId "100000" and userId "0" use the preferences file localStorage_100000_0.
        // Callers must handle the null returned for a null context.
        return new LocalStorageHelp(context.getSharedPreferences("localStorage_" + appId + "_" + userId, Context.MODE_PRIVATE));
    }

    public void setItem(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    // 不存在时返回 null
    public String getItem(String key) {
        return mPreferences.getString(key, null);
    }

    public void removeItem(String key) {
        mPreferences.edit().remove(key).apply();
    }

    public void clear() {
        mPreferences.edit().clear().apply();
    }

    // 按键名排序后的第 index 个键，超出范围返回 null
    public String getKey(int index) {
        // Keys are copied into a TreeSet to get a stable string order, because getAll has none.
        // index must be non-negative; with keys b and a, index 0 returns a and index 2 returns
        // null.
        List<String> keys = new ArrayList<>(new TreeSet<>(mPreferences.getAll().keySet()));
        return index < keys.size() ? keys.get(index) : null;
    }

    public int getLength() {
        return mPreferences.getAll().size();
    }
}
