// Stand-in for the AnyThink (TopOn) SDK: native banner callbacks.
package com.anythink.nativead.banner.api;

import com.anythink.core.api.ATAdInfo;

public interface ATNativeBannerListener {
    void onAdLoaded();

    void onAdError(String errorMsg);

    void onAdClick(ATAdInfo atAdInfo);

    void onAutoRefresh(ATAdInfo atAdInfo);

    void onAutoRefreshFail(String errorMsg);

    void onAdClose();

    void onAdShow(ATAdInfo atAdInfo);
}
