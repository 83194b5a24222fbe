// Stand-in for the AnyThink (TopOn) SDK: SDK set-up. It records what the app sets; no network is reached.
package com.anythink.core.api;

import android.content.Context;
import android.util.Log;

import java.util.Arrays;
import java.util.Map;

public class ATSDK {
    private static final String TAG = "anythink";
    private static String sAppId;
    private static String sAppKey;

    public static void deniedUploadDeviceInfo(String... keys) {
        Log.d(TAG, "deniedUploadDeviceInfo: " + Arrays.toString(keys));
    }

    public static void setGDPRUploadDataLevel(Context context, int level) {
        Log.d(TAG, "setGDPRUploadDataLevel: " + level);
    }

    public static void initCustomMap(Map<String, Object> customMap) {
        Log.d(TAG, "initCustomMap: " + customMap);
    }

    /**
     * Only stores the ids and logs them in this stub; the real SDK's init also starts the SDK's
     * own initialisation of its ad networks.
     */
    public static void init(Context context, String appId, String appKey) {
        sAppId = appId;
        sAppKey = appKey;
        Log.d(TAG, "init: appId " + appId + " appKey " + appKey);
    }

    // 网络（穿山甲等）随 SDK 初始化
    public static boolean isInited() {
        return sAppId != null && sAppKey != null;
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.d(TAG, "setNetworkLogDebug: " + debug);
    }

    public static void setAdLogoVisible(boolean visible) {
        Log.d(TAG, "setAdLogoVisible: " + visible);
    }

    public static void integrationChecking(Context context) {
        Log.d(TAG, "integrationChecking: appId " + sAppId + (isInited() ? " inited" : " not inited"));
    }
}
