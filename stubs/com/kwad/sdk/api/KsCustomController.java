// Stand-in for the Kuaishou (kwad) ad SDK: the app's answers on what the SDK may read.
package com.kwad.sdk.api;

public abstract class KsCustomController {
    public abstract boolean canReadInstalledPackages();

    public abstract boolean canReadLocation();

    public abstract boolean canUseNetworkState();

    public abstract boolean canUsePhoneState();
}
