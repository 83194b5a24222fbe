// Stand-in for the Pangle SDK's environment info: whether the app is debuggable and USB debugging is on.
package com.bytedance.sdk.openadsdk.core.environment;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.provider.Settings;

import org.json.JSONObject;

public class EnvironmentInfo {
    public static JSONObject getInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("debuggable", (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            info.put("adb", Settings.Global.getInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 0) == 1);
        } catch (Exception ignored) {
        }
        return info;
    }
}
