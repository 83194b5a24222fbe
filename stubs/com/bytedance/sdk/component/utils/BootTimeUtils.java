// Stand-in for the Pangle SDK's boot time helper: when the device last started, in milliseconds since the epoch.
package com.bytedance.sdk.component.utils;

import android.os.SystemClock;

public class BootTimeUtils {
    public static long getBootTime() {
        return System.currentTimeMillis() - SystemClock.elapsedRealtime();
    }
}
