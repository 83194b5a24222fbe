// Stand-in for the Pangle SDK's ad config holder: the ad config info it reports (nothing is configured in this app).
package com.bytedance.sdk.openadsdk.core;

import org.json.JSONObject;

public class AdConfigHolder {
    private static final AdConfigHolder instance = new AdConfigHolder();
    private final JSONObject configInfo = new JSONObject();

    public static AdConfigHolder getInstance() {
        return instance;
    }

    public JSONObject getConfigInfo() {
        return configInfo;
    }
}
