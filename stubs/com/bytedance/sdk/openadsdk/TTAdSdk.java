// Stand-in for the Pangle (bytedance openadsdk) SDK entry: Pangle is started by the AnyThink SDK's init.
package com.bytedance.sdk.openadsdk;

import com.anythink.core.api.ATSDK;

public class TTAdSdk {
    /**
     * This stub reports AnyThink's init, whereas Pangle reports whether Pangle's own start
     * succeeded.
     */
    public static boolean isInitSuccess() {
        return ATSDK.isInited();
    }
}
