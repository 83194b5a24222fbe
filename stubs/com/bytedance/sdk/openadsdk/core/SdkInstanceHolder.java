// Stand-in for the Pangle SDK's instance holder: the SDK instance's process and pid.
package com.bytedance.sdk.openadsdk.core;

import android.os.Process;

import org.json.JSONObject;

public class SdkInstanceHolder {
    private static final SdkInstanceHolder instance = new SdkInstanceHolder();

    public static SdkInstanceHolder getInstance() {
        return instance;
    }

    public JSONObject getInstanceInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("pid", Process.myPid());
            info.put("uid", Process.myUid());
        } catch (Exception ignored) {
        }
        return info;
    }
}
