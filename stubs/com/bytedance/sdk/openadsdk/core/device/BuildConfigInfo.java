// Stand-in for the Pangle SDK's build info: the type of the system build (user, userdebug, eng).
package com.bytedance.sdk.openadsdk.core.device;

import android.os.Build;

class BuildConfigInfo {
    static final String value = Build.TYPE;
}
