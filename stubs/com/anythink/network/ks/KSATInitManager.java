// Stand-in for the AnyThink (TopOn) Kuaishou adapter: keeps the app's Kuaishou privacy controller.
package com.anythink.network.ks;

public class KSATInitManager {
    private static KSATInitManager sInstance;
    private KSATCustomController customController;

    public static synchronized KSATInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new KSATInitManager();
        }
        return sInstance;
    }

    public void setKSATCustomController(KSATCustomController customController) {
        this.customController = customController;
    }
}
