// Stand-in for the AnyThink (TopOn) SDK: native banner settings.
package com.anythink.nativead.banner.api;

public class ATNativeBannerConfig {
    public ATNativeBannerSize bannerSize;
}
