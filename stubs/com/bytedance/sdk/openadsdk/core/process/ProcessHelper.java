// Stand-in for the Pangle SDK's process helper: whether the app runs in more than one process.
package com.bytedance.sdk.openadsdk.core.process;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.bytedance.sdk.openadsdk.core.AppContextHolder;

public class ProcessHelper {
    public static boolean isMultiProcess() {
        ActivityManager am = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        int count = 0;
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.uid == Process.myUid()) {
                count++;
            }
        }
        return count > 1;
    }
}
