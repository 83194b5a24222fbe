// Stand-in for the Pangle SDK's context: hands out the app context and the SDK's own config callback, which this app does not set.
package com.bytedance.sdk.openadsdk.core;

import android.content.Context;

import com.bytedance.sdk.openadsdk.core.config.ConfigCallback;

public class SdkContext {
    private static ConfigCallback configCallback;

    public static Context getContext() {
        return AppContextHolder.getContext();
    }

    public static ConfigCallback getConfigCallback() {
        return configCallback;
    }
}
