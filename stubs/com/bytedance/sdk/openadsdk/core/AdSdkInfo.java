// Stand-in for the Pangle SDK's version info.
package com.bytedance.sdk.openadsdk.core;

public class AdSdkInfo {
    public static final String SDK_VERSION = "3.9.0.2";

    // 3.9.0.2 -> 3902
    public static int getVersionCode() {
        return Integer.parseInt(SDK_VERSION.replace(".", ""));
    }
}
