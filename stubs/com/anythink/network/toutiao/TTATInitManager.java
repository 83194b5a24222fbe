// Stand-in for the AnyThink (TopOn) Pangle (toutiao) adapter: keeps the app's Pangle settings.
package com.anythink.network.toutiao;

import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.core.AdSdkSettings;

public class TTATInitManager {
    private static TTATInitManager sInstance;
    private boolean openDirectDownload;

    public static synchronized TTATInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new TTATInitManager();
        }
        return sInstance;
    }

    public void setIsOpenDirectDownload(boolean openDirectDownload) {
        this.openDirectDownload = openDirectDownload;
    }

    public void setTtCustomController(TTCustomController ttCustomController) {
        // handed to the Pangle settings, which DeviceUtils reads for its privacy checks
        AdSdkSettings.customController = ttCustomController;
    }
}
