// Stand-in for the Pangle SDK's tools: package, process, ROM and user agent of this app, and the config server's address
// (system property pangle.config.host, by default the backend stand-in on this machine).
package com.bytedance.sdk.openadsdk.core.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.bytedance.sdk.openadsdk.core.AppContextHolder;
import com.bytedance.sdk.openadsdk.core.device.RomInfo;

public class ToolUtils {
    public static String getPackageName() {
        return AppContextHolder.getContext().getPackageName();
    }

    public static String getBroadcastPermission() {
        return getPackageName() + ".permission.AD_SDK_BROADCAST";
    }

    public static boolean isMainProcess() {
        ActivityManager am = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.pid == Process.myPid()) {
                return getPackageName().equals(info.processName);
            }
        }
        return true;
    }

    public static String getRomInfo() {
        return RomInfo.getRomInfo();
    }

    public static String buildUrl(String path) {
        return System.getProperty("pangle.config.host", "http://127.0.0.1:18080") + "/api/ad/union/sdk/settings/" + path;
    }

    public static String getUserAgent() {
        return System.getProperty("http.agent", "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL);
    }
}
