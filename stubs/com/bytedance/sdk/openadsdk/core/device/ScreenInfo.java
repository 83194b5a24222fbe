// Stand-in for the Pangle SDK's screen info: the display size in pixels.
package com.bytedance.sdk.openadsdk.core.device;

import android.content.Context;

class ScreenInfo {
    static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
