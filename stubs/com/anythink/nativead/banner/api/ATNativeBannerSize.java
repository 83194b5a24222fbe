// Stand-in for the AnyThink (TopOn) SDK: native banner sizes.
package com.anythink.nativead.banner.api;

public enum ATNativeBannerSize {
    BANNER_SIZE_AUTO
}
