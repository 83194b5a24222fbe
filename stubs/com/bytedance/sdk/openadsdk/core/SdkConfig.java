// Stand-in for the Pangle SDK's config: the user (app) id the ad network was set up with.
package com.bytedance.sdk.openadsdk.core;

public class SdkConfig {
    private static final SdkConfig instance = new SdkConfig();
    private volatile String userId;

    public static SdkConfig getInstance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
