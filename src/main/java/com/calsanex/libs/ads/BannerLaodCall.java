/*
 * Callback that receives the banner ad once it has either finished loading or failed.
 */
package com.calsanex.libs.ads;

/**
 *  横幅广告加载结果回调
 */
public interface BannerLaodCall {
    void loadOk(BaseBannerAd mAd);

    void loadErr(BaseBannerAd mAd);
}
