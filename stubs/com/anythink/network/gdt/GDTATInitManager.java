// Stand-in for the AnyThink (TopOn) GDT adapter: keeps the app's GDT privacy controller.
package com.anythink.network.gdt;

public class GDTATInitManager {
    private static GDTATInitManager sInstance;
    private GDTATCustomController customController;

    public static synchronized GDTATInitManager getInstance() {
        if (sInstance == null) {
            sInstance = new GDTATInitManager();
        }
        return sInstance;
    }

    public void setGDTATCustomController(GDTATCustomController customController) {
        this.customController = customController;
    }
}
