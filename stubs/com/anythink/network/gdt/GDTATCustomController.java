// Stand-in for the AnyThink (TopOn) GDT adapter: the app's privacy answers for GDT (Tencent ads).
package com.anythink.network.gdt;

public abstract class GDTATCustomController {
    public abstract boolean getAgreePrivacyStrategy();

    public abstract boolean getAllowLocation();
}
