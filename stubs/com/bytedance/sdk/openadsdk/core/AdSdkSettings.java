// Stand-in for the Pangle SDK's settings: the app's TTCustomController (null until one is set: then everything is allowed).
package com.bytedance.sdk.openadsdk.core;

import com.bytedance.sdk.openadsdk.TTCustomController;

public class AdSdkSettings {
    public static TTCustomController customController;

    public TTCustomController getCustomController() {
        return customController;
    }
}
