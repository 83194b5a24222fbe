// Stand-in for the AnyThink (TopOn) Kuaishou adapter: the app's privacy answers for Kuaishou ads.
package com.anythink.network.ks;

import com.kwad.sdk.api.KsCustomController;

public abstract class KSATCustomController {
    public abstract KsCustomController getKsCustomeController();

    public abstract boolean getCanReadICCID();

    public abstract boolean getCanReadMacAddress();

    public abstract boolean getCanReadNearbyWifiList();
}
