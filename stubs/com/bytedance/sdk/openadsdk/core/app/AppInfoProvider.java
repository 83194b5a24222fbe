// Stand-in for the Pangle SDK's app info: the app's package, version name and version code from PackageManager.
package com.bytedance.sdk.openadsdk.core.app;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bytedance.sdk.openadsdk.core.AppContextHolder;

import org.json.JSONObject;

public class AppInfoProvider {
    public static JSONObject getAppInfo() {
        JSONObject info = new JSONObject();
        try {
            Context context = AppContextHolder.getContext();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("package_name", pi.packageName);
            info.put("version_name", pi.versionName);
            info.put("version_code", pi.versionCode);
        } catch (Exception ignored) {
        }
        return info;
    }
}
