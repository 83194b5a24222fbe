/*
 * Returns false for each of the four permission queries. This tells the KsCustomController caller
 * not to read installed packages, location, network state or phone state.
 */
package com.calsanex.libs.ads;

import com.kwad.sdk.api.KsCustomController;

class YYWLKsCustomController extends KsCustomController {

    @Override
    public boolean canReadInstalledPackages() {
        return false;
    }

    @Override
    public boolean canReadLocation() {
        return false;
    }

    @Override
    public boolean canUseNetworkState() {
        return false;
    }

    @Override
    public boolean canUsePhoneState() {
        return false;
    }

}
