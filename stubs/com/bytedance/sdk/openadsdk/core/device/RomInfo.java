// Stand-in for the Pangle SDK's ROM info: the build's display id.
package com.bytedance.sdk.openadsdk.core.device;

import android.os.Build;

public class RomInfo {
    public static String getRomInfo() {
        return Build.DISPLAY;
    }
}
